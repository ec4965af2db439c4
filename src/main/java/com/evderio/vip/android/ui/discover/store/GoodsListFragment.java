/*
 * Shows a searchable, tabbed list of goods. Once the inherited list views are set up, the goods
 * types are fetched once and turned into a row of header tabs, and the selected tab's key becomes
 * the type sent with every search request. onRequest supplies the query for each page, and the
 * anonymous adapter turns each row map into a Goods and binds it. A tap hands that Goods to a
 * detail screen through DataManager. The fields type and curindex are shared by setTypes, the tab
 * click handlers and onRequest, so switching tabs resets paging and reloads with the new type.
 */
package com.evderio.vip.android.ui.discover.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.annotation.Action;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.ui.mine.wallet.HistoryFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.widget.MyActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * Reuses the inherited list, paging and search input, and adds type filtering plus its own row
 * layout.
 */
@Action("mall_list")
public class GoodsListFragment extends HistoryFragment {

    /**
     * Container for the header tabs; each tab view is tagged with its type key so it can be found
     * again by findViewWithTag.
     */
    private LinearLayout mItemsView;
    /**
     * Key of the selected goods type, sent with every search; it stays 0 until setTypes selects a
     * tab.
     */
    private int type;
    /**
     * Position of the selected tab in the map's iteration order, so the first entry is selected
     * initially.
     */
    private int curindex = 0;

    @Override
    public String actionBarRightItemTitle() {
        return "搜索";
    }

    @Override
    public boolean showInputToListViewHeader() {
        return false;
    }

    @Override
    public boolean showInputToActionBar() {
        return true;
    }

    @Override
    public boolean showDate() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods, container, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        mItemsView = (LinearLayout) contentView.findViewById(R.id.goods_header_items);

        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // A blank or whitespace-only query does not start a search.
                if(mSearchView.getText().toString().trim().length() > 0){
                    onClickSearch();
                }
            }
        });

        // The request callback fetches the type map and sends it with what 2, or sends the
        // exception with what -1; the response callback handles only 2, so a failed fetch adds no
        // tabs.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    message.obj = getWebServiceGoods().getGoodsTypes("YOUR_APP_KEY");
                    message.what = 2;
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                switch (msg.what) {
                    case 2: {
                        // Unchecked cast; the request callback stores whatever getGoodsTypes
                        // returned as the message object.
                        Map<Integer, String> types = (Map<Integer, String>) msg.obj;
                        setTypes(types);
                    }
                }
            }
        });
    }


    @Override
    protected MyBaseAdapter getAdapter() {
        // The options and drawables below are created lazily on the first bind and then shared by
        // every row of this adapter.
        return new MyBaseAdapter(getActivity()) {
            private DisplayImageOptions options;
            private GradientDrawable drawable;
            private GradientDrawable picBackground;
            private int color;

            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a view is inflated and given its holder only when none is
                // passed in, and later calls read the holder back from the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_goods_item, null, false);
                    convertView.setTag(new GoodsItemHolder(convertView));
                }

                return (GoodsItemHolder) convertView.getTag();
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
                if (holder != null) {
                    GoodsItemHolder viewHolder = (GoodsItemHolder) holder;

                    // The row map is turned into a Goods by serialising it to JSON and parsing it
                    // back.
                    final Goods goods = JSONUtils.toBean(JSONUtils.toJson(data), Goods.class);
                    if(drawable == null){
                        color = mContext.getResources().getColor(R.color.color_lightred);
                        drawable = new GradientDrawable();
                        drawable.setCornerRadius(10);
                        drawable.setStroke(2,color);
                    }
                    // Goods with shop id 1 show the bordered shop badge, and their name is
                    // prefixed with the name view's tag; other goods hide the badge, so a recycled
                    // row never keeps it.
                    if(goods.getShopId() == 1){
                        viewHolder.shopView.setBackground(drawable);
                        viewHolder.shopView.setVisibility(View.VISIBLE);

                        viewHolder.nameView.setText(viewHolder.nameView.getTag() + goods.getName());
                    }else{
                        viewHolder.shopView.setVisibility(View.GONE);

                        viewHolder.nameView.setText(goods.getName());
                    }

                    // One shared option set: the same logo is shown while loading, for an empty
                    // URI and on failure, and images are cached in memory and on disk as RGB_565.
                    if(options == null){
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.ic_logo_shopping)
                                .showImageForEmptyUri(R.mipmap.ic_logo_shopping)
                                .showImageOnFail(R.mipmap.ic_logo_shopping)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .build();
                    }
                    if(picBackground == null){
                        picBackground = new GradientDrawable();
                        picBackground.setColor(getResources().getColor(R.color.colorDevider2));
                    }
                    // The placeholder background keeps a grey fill behind images that are still
                    // loading or transparent.
                    ImageLoader.getInstance().displayImage(goods.getMainpic(),viewHolder.mainPicView,options);
                    viewHolder.mainPicView.setBackground(picBackground);

                    viewHolder.priceView.setText(DECIMAL_FORMAT.format(goods.getPrice()));
                    // With 5 reviews at 96, the text reads the count and then the percentage; with
                    // no reviews it falls back to the fixed no-reviews text.
                    if(goods.getPraise() > 0){
                        viewHolder.praiseView.setText(goods.getPraise() + "条评价  " + goods.getPercent() + "%好评");
                    }else{
                        viewHolder.praiseView.setText("暂无评价");
                    }

                    // The listener is replaced on every bind so that a recycled row opens the
                    // goods it now shows, not the one it was first bound to.
                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleOnItemClick(v,goods);
                        }
                    });
                }
            }

            class GoodsItemHolder extends ViewHolder {
                private View rootView;
                private ImageView mainPicView;
                private TextView shopView,nameView,priceView,praiseView;

                public GoodsItemHolder(View rootView) {
                    super(rootView);
                    this.rootView = rootView;
                    mainPicView = (ImageView) rootView.findViewById(R.id.goods_item_mainpic);
                    nameView = (TextView) rootView.findViewById(R.id.goods_item_name);
                    shopView = (TextView) rootView.findViewById(R.id.goods_item_shop);
                    priceView = (TextView) rootView.findViewById(R.id.goods_item_price);
                    praiseView = (TextView) rootView.findViewById(R.id.goods_item_praise);
                }
            }

        }
                ;
    }

    @Override
    protected String onRequest() {
        // Asks for 30 items per page, using the inherited page number, the current search text (or
        // null before the search view exists) and the selected type.
        return getWebServiceGoods().searchGoods("YOUR_APP_KEY", page, 30, mSearchView != null && mSearchView.getText() != null ? mSearchView.getText().toString() : null, type);
    }

    /**
     * 显示商品详情
     *
     * @param parent
     * @param o      Goods
     */
    @Override
    public void handleOnItemClick(View parent, Object o) {
        // The Goods is stored under its class name so that later screens can read it;
        // OrderConfirmFragment reads the same key.
        DataManager.getInstance().push(Goods.class.getName(), o);
        Intent intent = new Intent();
        intent.setClassName(getActivity(), SubActivity.class.getName());
        intent.putExtra("FRAGMENT_", new GoodsDetailFragment());
        startActivity(intent);
    }

    /**
     * Builds one tab per entry in the map's iteration order and selects the one at curindex, which
     * also sets type to that entry's key.
     */
    public void setTypes(final Map<Integer, String> types) {
        final int textColor = getResources().getColor(R.color.color_lightred);
        final int unselectedTextColor = Color.parseColor("#666666");
        int i = 0;
        for (final Map.Entry<Integer,String> en : types.entrySet()){
            final View view = getLayoutInflater().inflate(R.layout.fragment_goods_header_item,null,false);
            // Integer keys are boxed, so findViewWithTag(type) in the click handler matches this
            // tag by equality.
            view.setTag(en.getKey());
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(en.getValue());
            if(i == curindex){
                type = en.getKey();
                textView.setTextColor(textColor);
                view.findViewById(R.id.lineView).setVisibility(View.VISIBLE);
            }
            // Final copy of the loop index, so the handler can record which position became
            // selected.
            final int j = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old tab is found by the current type before type is updated, so this
                    // lookup must run before the type assignment below.
                    View lastView = mItemsView.findViewWithTag(type);
                    ((TextView)lastView.findViewById(R.id.textView)).setTextColor(unselectedTextColor);
                    lastView.findViewById(R.id.lineView).setVisibility(View.INVISIBLE);

                    // The tapped tab is highlighted only after the old one is cleared, so tapping
                    // the selected tab leaves it highlighted.
                    view.findViewById(R.id.lineView).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.textView)).setTextColor(textColor);

                    curindex = j;
                    type = en.getKey();

                    // Paging restarts at page 1, the list scrolls to the top and the load-complete
                    // flag is cleared, so the new type's results can page in from the start.
                    page = 1;
                    mListView.setSelection(0);
                    mRefreshView.setLoadComplete(false);
                    loadData();
                }
            });
            mItemsView.addView(view);
            i++;
        }
        // The divider under the tabs appears only after the tabs have been added.
        getContentView().findViewById(R.id.goods_header_items_line).setVisibility(View.VISIBLE);
    }
}
