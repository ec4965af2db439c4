/*
 * Shows the review page of a goods detail pager: a paged list of reviews, plus a panel of counts
 * whose four tabs filter that list. The list request comes from onRequest, and the adapter binds
 * each row through setDataForPraiseRow. loadData runs the base list load and also fetches the
 * totals, which showPraisePanel writes into the panel. Tapping a panel tab stores its index in
 * praiseType, resets paging and calls loadData again. setGoods must be called before any request,
 * since both requests read the id of mGoods, and setViewPage must be called before the back key is
 * pressed.
 */
package com.evderio.vip.android.ui.discover.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsPraise;
import com.evderio.vip.android.ui.mine.wallet.HistoryFragment;
import com.evderio.vip.utils.JSONUtils;

import java.util.Map;

public class GoodsDetailEFragment extends HistoryFragment implements View.OnClickListener {

    private static final String TAG = GoodsDetailEFragment.class.getSimpleName();

    private Goods mGoods;

    public void setGoods(Goods g) {
        mGoods = g;
    }

    /**
     * These hooks are read by the base class; this page turns off the date display, the list
     * header input and its own action bar, because the host screen already shows a bar with the
     * tabs.
     */
    @Override
    public boolean showDate() {
        return false;
    }

    private ViewPager mViewPager;
    /**
     * Set the first time this page becomes visible, so the base initViews runs only once.
     */
    private boolean isloaded;
    private Integer praiseType;
    /**
     * Index into the panel's id array of the highlighted tab; it starts at 0, the all tab, and is
     * read on the next tap to reset that tab's colours.
     */
    private int currentPraiseIndex;
    /**
     * Pixel sizes for the heart icons in a review row: dp20 is their width and height, dp2 the
     * margin on each side.
     */
    private int dp2;
    private int dp20;
    /**
     * Default and highlighted colours for a panel tab's text and number.
     */
    private int textColor;
    private int selectedTextColor;

    @Override
    public boolean showInputToListViewHeader() {
        return false;
    }

    @Override
    public boolean showActionBar() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_detail_e, container, false);
    }

    @Override
    public void handleOnItemClick(View parent, Object o) {

    }

    /**
     * Only caches colours and sizes and does not call the base initViews; that runs later, in
     * setUserVisibleHint, once the page is first shown.
     */
    @Override
    public void initViews(View contentView) {
        textColor = getResources().getColor(R.color.colorDefaultText);
        selectedTextColor = getResources().getColor(R.color.color_lightred);
        dp20 = getResources().getDimensionPixelSize(R.dimen.dp_20);
        dp2 = getResources().getDimensionPixelSize(R.dimen.dp_2);
    }

    @Override
    protected String onRequest() {
        // The third argument is the praise filter; it stays null until a tab in the praise panel
        // is tapped, and then holds that tab's index (0 to 3). Each request asks for up to 30 rows
        // for the current page.
        return getWebServiceGoods().listGoodsEvaluation("YOUR_API_KEY", mGoods.getId(), praiseType, page, 30);
    }

    @Override
    protected MyBaseAdapter getAdapter() {
        return new MyBaseAdapter(getActivity()) {

            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // View recycling: a row is inflated and tagged with its holder only when no row is
                // passed in, so the holder can always be read back from the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_goods_praise_item_2, null, false);
                    convertView.setTag(new PraiseViewHolder(convertView));
                    Log.i(TAG, "convertView==null ... create");
                }
                return (PraiseViewHolder) convertView.getTag();
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
                if (holder != null) {
                    PraiseViewHolder viewHolder = (PraiseViewHolder) holder;
                    // The row map is turned into JSON and back into a GoodsPraise bean so that its
                    // typed getters can be used.
                    GoodsPraise gp = JSONUtils.toBean(JSONUtils.toJson(data), GoodsPraise.class);
                    setDataForPraiseRow(gp, viewHolder.getRootView());
                    // Both branches set visibility because rows are recycled; without the GONE
                    // branch, a row with no props would keep the previous row's text.
                    if (gp.getProps() != null && gp.getProps().length() > 0) {
                        viewHolder.mPropView.setText(gp.getProps());
                        viewHolder.mPropView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mPropView.setVisibility(View.GONE);
                    }
                }
            }

            class PraiseViewHolder extends ViewHolder {
                private TextView mPropView;

                public PraiseViewHolder(View rootView) {
                    super(rootView);
                    mPropView = (TextView) rootView.findViewById(R.id.goods_praise_item_prop);
                }
            }
        };
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Alongside the list request made by super.loadData, onHttpRequest fetches the totals and
        // passes the reply, or the exception with what set to -1, through the handler to
        // onHttpResponse.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = new Message();
                try {
                    message.obj = getWebServiceGoods().totalEvaluationGoods("YOUR_API_KEY", mGoods.getId());
                    message.what = 0;
                } catch (Exception e) {
                    message.obj = e;
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // The body is parsed before the switch, so an exception in msg.obj is parsed as
                // well; only what == 0 with data is acted on.
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());

                switch (msg.what) {
                    case 0:
                        Log.i(TAG, msg.obj.toString());
                        if (message != null && message.getData() != null) {
                            Map<String, Integer> totals = (Map<String, Integer>) message.getData();
                            showPraisePanel(totals);
                        }
                        break;
                }

            }
        });
    }

    private void showPraisePanel(final Map<String, Integer> totals) {
        // All three keys must be present, because each one is unboxed to an int.
        int g = totals.get("G");
        int m = totals.get("M");
        int b = totals.get("B");
        int total = g + m + b;
        // The first slot is the sum: totals G=8, M=2, B=1 give values {11, 8, 2, 1}, written into
        // the all, g, m and b tabs in that order.
        int[] values = new int[]{total, g, m, b};
        final int[] ids = new int[]{R.id.goods_parise_all, R.id.goods_parise_g, R.id.goods_parise_m, R.id.goods_parise_b};
        for (int i = 0; i < ids.length; i++) {
            final View view = getContentView().findViewById(ids[i]);
            // Each tab view holds child TextViews tagged "num" and "text"; only the number is set
            // here.
            TextView numView = (TextView) view.findViewWithTag("num");
            numView.setText(String.valueOf(values[i]));
            final int j = i;
            // The listener is set again each time the totals arrive; j fixes this tab's index for
            // the click.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous tab is looked up from currentPraiseIndex and reset before this
                    // one is highlighted, so tapping the highlighted tab again just resets and
                    // re-highlights it.
                    View lastView = getContentView().findViewById(ids[currentPraiseIndex]);
                    ((TextView) lastView.findViewWithTag("text")).setTextColor(textColor);
                    ((TextView) lastView.findViewWithTag("num")).setTextColor(textColor);
                    ((TextView) view.findViewWithTag("text")).setTextColor(selectedTextColor);
                    ((TextView) view.findViewWithTag("num")).setTextColor(selectedTextColor);
                    currentPraiseIndex = j;
                    // The index becomes the filter, so after any tap the all tab sends 0 rather
                    // than null.
                    praiseType = currentPraiseIndex;
                    // Resetting requestType and page makes the base load start again from the
                    // first page; loadData then also refetches the totals and rebuilds this panel.
                    requestType = 0;
                    page = 1;
                    loadData();
                }
            });
        }

    }

    //goods_praise_item
    private void setDataForPraiseRow(GoodsPraise gp, View parent) {
        LinearLayout loveView = (LinearLayout) parent.findViewById(R.id.goods_praise_item_love);
        TextView unameView = (TextView) parent.findViewById(R.id.goods_praise_item_uname);
        TextView textView = (TextView) parent.findViewById(R.id.goods_praise_item_text);
        TextView datetimeView = (TextView) parent.findViewById(R.id.goods_praise_item_datetime);
        // Masks the name down to its first and last characters: "alice" becomes "a*e", and a
        // one-letter name "a" becomes "a*a".
        unameView.setText(gp.getUname().charAt(0) + "*" + gp.getUname().charAt(gp.getUname().length() - 1));
        textView.setText(gp.getText());
        datetimeView.setText(DATE_FORMAT.format(gp.getRecdate()));
        // The heart count depends on positive: 3 stops at j==1 and gives one heart, 2 stops at
        // j==3 and gives three, and any other value gives five.
        int positive = gp.getPositive();
        // The row may be recycled, so old hearts are cleared before the new ones are added.
        loveView.removeAllViews();
        for (int j = 0; j < 5; j++) {
            if (positive == 3 && j == 1) break;
            if (positive == 2 && j == 3) break;
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.mipmap.ic_love2);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(dp20, dp20);
            lps.leftMargin = dp2;
            lps.rightMargin = dp2;
            imageView.setLayoutParams(lps);
            loveView.addView(imageView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lazy set-up: the base initViews runs the first time this page is shown, not when the
        // pager creates it.
        if(isVisibleToUser && !isloaded) {
            super.initViews(getContentView());
            isloaded = true;
        }
    }

    protected void setViewPage(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled: back moves the pager to its first page with
                // animation and is consumed, while other keys pass on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            mViewPager.setCurrentItem(0, true);
                            return true;
                    }
                }
                return false;
            }
        });
    }
}
