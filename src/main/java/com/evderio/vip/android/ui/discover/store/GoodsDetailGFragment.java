/*
 * Runs the first page of a goods detail pager: name, price, freight, stock, reviews and a strip of
 * photos, then spec, quantity and buying. Goods and photos may be handed in before the views
 * exist, and initViews replays what was stored. Every server call goes through loadData, which
 * reads the shared requestType to pick the call and to route the reply. The spec popup is built
 * from the first spec reply; item clicks fill selected, showProp matches the product, and confirm
 * builds the order and then fetches the default address before the confirmation page opens.
 */
package com.evderio.vip.android.ui.discover.store;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsDesc;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.beans.GoodsProp;
import com.evderio.vip.android.beans.GoodsPropClass;
import com.evderio.vip.android.beans.GoodsPropClassItem;
import com.evderio.vip.android.beans.GoodsPropInfo;
import com.evderio.vip.android.beans.Shop;
import com.evderio.vip.android.beans.UserAddress;
import com.evderio.vip.android.ui.FreebackFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.GoodsUtils;
import com.evderio.vip.utils.GoodsUtils2;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.PopupWindowFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * First page of the goods detail: photos, name, price and the spec chooser. Buying builds the
 * GoodsOrder from the chosen spec and opens OrderConfirmFragment with the default address.
 */
public class GoodsDetailGFragment extends ActionBarFragment implements View.OnClickListener {

    private ViewPager mViewPager;
    private Goods mGoods;
    private GoodsDesc mGoodsDesc;
    private GoodsPropInfo mPropInfo;
    private GoodsUtils mGoodsUtils;
    /**
     * Null until the first spec reply builds the popup; onClick uses this to choose between
     * fetching the spec info and just showing the popup again.
     */
    private PopupWindow mPropDialog;
    /**
     * The view last tapped to open the popup; the popup is shown at the bottom of the window that
     * holds it.
     */
    private View mAnchor;
    /**
     * Chosen item id of each spec group, 0 while the group has none.
     */
    private final int[] selected = new int[3];
    /**
     * The product matched to the full choice, or null while a group is unchosen or the goods have
     * no specs; price and stock then fall back to mGoods.
     */
    private GoodsProp mProp;
    /**
     * Spec text from the last match; it is kept when mProp goes back to null, so confirm uses it
     * only while mProp is set.
     */
    private String mPropText;
    /**
     * Photo of the last clicked item that has one by name in mGoodsDesc; it becomes the order's
     * picture instead of the main picture.
     */
    private String mPropPhoto;
    /**
     * Kept at 1 or more by the minus button and clamped to the current stock by showProp; it
     * survives closing and reopening the popup.
     */
    private int quantity = 1;
    /**
     * Built by confirm and pushed to DataManager when the default-address reply arrives.
     */
    private GoodsOrder mGoodsOrder;
    /**
     * 0 loads the spec info, 1 the default address before the order is confirmed, 2 the shop.
     */
    private int requestType;

    @Override
    public boolean showActionBar() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_detail_g, container, false);
    }

    @Override
    public void initViews(View contentView) {
        contentView.findViewById(R.id.goods_detail_g_prop).setOnClickListener(this);
        contentView.findViewById(R.id.goods_detail_g_desc).setOnClickListener(this);
        contentView.findViewById(R.id.goods_detail_g_praise).setOnClickListener(this);
        // The data may have arrived before this page was built.
        if (mGoods != null) initGoodsData(mGoods);
        if (mGoodsDesc != null) initPhotoData(mGoodsDesc);
    }

    /**
     * Must be called by the owning pager before the desc or praise rows are tapped, since those
     * taps switch this pager to pages 1 and 2.
     */
    protected void setViewPage(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void initGoodsData(Goods goods) {
        // Stored before the view check so initViews can replay it once the page exists; with no
        // view or null goods nothing is drawn.
        mGoods = goods;
        if (contentView == null || goods == null) return;
        ((TextView) contentView.findViewById(R.id.goods_detail_g_name)).setText(goods.getName());
        ((TextView) contentView.findViewById(R.id.goods_detail_g_price)).setText(DECIMAL_FORMAT.format(goods.getPrice()));
        ((TextView) contentView.findViewById(R.id.goods_detail_g_info)).setText("运费 " + DECIMAL_FORMAT.format(goods.getFreight()) + "    库存 " + goods.getStock());
        ((TextView) contentView.findViewById(R.id.goods_detail_g_praise)).setText(goods.getPraise() > 0
                ? goods.getPraise() + "条评价  " + goods.getPercent() + "%好评" : "暂无评价");
    }

    public void initPhotoData(GoodsDesc goodsDesc) {
        mGoodsDesc = goodsDesc;
        // Stored first for the same replay; with no view or no photo list the strip is left as it
        // was.
        if (contentView == null || goodsDesc == null || goodsDesc.getAphotos() == null) return;
        LinearLayout photosView = (LinearLayout) contentView.findViewById(R.id.goods_detail_g_photos);
        // Cleared first so a second call replaces the photos instead of appending to them.
        photosView.removeAllViews();
        // Each photo is as wide as the screen, so three photos on a 1080-pixel-wide screen make a
        // 3240-pixel strip.
        int width = getResources().getDisplayMetrics().widthPixels;
        for (String photo : goodsDesc.getAphotos()) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // ImageLoader fills each view when its image arrives, so the strip is laid out before
            // the pictures show.
            ImageLoader.getInstance().displayImage(photo, imageView);
            photosView.addView(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_detail_g_desc:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.goods_detail_g_praise:
                mViewPager.setCurrentItem(2, true);
                break;
            case R.id.goods_detail_service_man2:
                startIntent(new FreebackFragment());
                break;
            case R.id.goods_detail_telphone:
                // The shop's phone is fetched, then dialled.
                if (mGoods == null) break;
                // loadData reads requestType when the request runs and tags the reply with it, so
                // it is set right before each call.
                requestType = 2;
                loadData();
                break;
            case R.id.goods_detail_purchase:
            case R.id.goods_detail_g_prop:
                // The spec info is fetched on the first open; the popup is kept after that.
                if (mGoods == null) break;
                mAnchor = v;
                if (mPropDialog == null) {
                    requestType = 0;
                    loadData();
                } else {
                    showPropDialog();
                }
                break;
            case R.id.goods_prop_minus:
                // Stops at 1; showProp then redraws the count.
                if (quantity > 1) quantity--;
                showProp();
                break;
            case R.id.goods_prop_plus:
                // With no matched product there is no cap here; showProp then clamps to the goods'
                // stock, so with stock 5 a tap at 5 goes to 6 and back to 5.
                if (mProp == null || quantity < mProp.getStock()) quantity++;
                showProp();
                break;
            case R.id.goods_prop_confirm:
                confirm();
                break;
        }
    }

    /**
     * The request listener puts the server reply, or the thrown exception, into a Message from the
     * handler; the response listener gets that Message back and dispatches on its what.
     */
    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // Copies the request type so the reply reaches the branch for the call that made
                // it.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceGoods().getGoodsPropInfo("YOUR_API_KEY", mGoods.getId());
                            break;
                        case 1:
                            message.obj = getWebServiceGoods().getDefaultAddress("YOUR_API_KEY", userid);
                            break;
                        case 2:
                            message.obj = getWebServiceGoods().getShopInfo("YOUR_API_KEY", mGoods.getShopId());
                            break;
                    }
                } catch (Exception e) {
                    // -1 marks a failure; the response side hands the exception to catchException
                    // and parses nothing.
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                if (msg.what == -1) {
                    catchException(msg.obj);
                    return;
                }
                // Parses the reply text; each branch checks for a null result and for state -1
                // before using the data.
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                switch (msg.what) {
                    case 0:
                        // On success the popup is built and shown; on failure mPropDialog stays
                        // null, so the next tap fetches again.
                        if (message != null && message.getState() != -1) {
                            mPropInfo = JSONUtils.toBean(message.getData().toString(), GoodsPropInfo.class);
                            initPropDialog();
                            showPropDialog();
                        } else {
                            showToast(message);
                        }
                        break;
                    case 1:
                        // Without a default address the confirmation screen asks for one.
                        UserAddress address = null;
                        if (message != null && message.getState() != -1 && message.getData() != null) {
                            address = JSONUtils.toBean(message.getData().toString(), UserAddress.class);
                        }
                        // The four values are pushed under their class names for
                        // OrderConfirmFragment; the address may be null.
                        DataManager.getInstance().push(Goods.class.getName(), mGoods);
                        DataManager.getInstance().push(GoodsDesc.class.getName(), mGoodsDesc);
                        DataManager.getInstance().push(GoodsOrder.class.getName(), mGoodsOrder);
                        DataManager.getInstance().push(UserAddress.class.getName(), address);
                        // Closing the popup runs its dismiss listener, which clears the window
                        // dimming before the next page opens.
                        mPropDialog.dismiss();
                        startIntent(new OrderConfirmFragment());
                        break;
                    case 2:
                        // The data goes back through JSON to become a Shop; an error state or null
                        // parse leaves shop null and shows the toast.
                        Shop shop = message == null || message.getState() == -1 ? null
                                : JSONUtils.toBean(JSONUtils.toJson(message.getData()), Shop.class);
                        if (shop != null && shop.getMobile() != null) {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getMobile())));
                        } else {
                            showToast(message);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Builds the popup content: for each spec group a title and a row of item views wired to
     * onClickItem with the group index, then the minus, plus and confirm buttons and the main
     * picture, then the popup itself.
     */
    private void initPropDialog() {
        // Items start enabled only when some product with them has stock.
        GoodsUtils2.getInstance(mPropInfo).disabledPropItem2();
        mGoodsUtils = new GoodsUtils(mPropInfo);
        View view = getLayoutInflater().inflate(R.layout.fragment_goods_detail_prop, null, false);
        LinearLayout classesView = (LinearLayout) view.findViewById(R.id.goods_prop_classes);
        // One spacing unit; titles get twice it above and once below, items twice it left and
        // right and once top and bottom.
        int dp5 = getResources().getDimensionPixelSize(R.dimen.dp_5);
        List<GoodsPropClass> propcls = mPropInfo.getPropcls();
        for (int r = 0; r < propcls.size(); r++) {
            TextView titleView = new TextView(getContext());
            titleView.setText(propcls.get(r).getName());
            titleView.setPadding(0, dp5 * 2, 0, dp5);
            classesView.addView(titleView);
            LinearLayout itemsView = new LinearLayout(getContext());
            classesView.addView(itemsView);
            for (final GoodsPropClassItem item : propcls.get(r).getItems()) {
                // GoodsUtils finds an item's view by the item's id.
                TextView itemView = new TextView(getContext());
                itemView.setId(item.getId());
                itemView.setText(item.getName());
                itemView.setPadding(dp5 * 2, dp5, dp5 * 2, dp5);
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lps.rightMargin = dp5 * 2;
                itemView.setLayoutParams(lps);
                // Each item starts greyed or plain by its enable flag, and none is marked chosen.
                styleItem(itemView, item.isEnable(), false);
                // Copied into a final local so each listener knows its group's index.
                final int row = r;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem(row, item);
                    }
                });
                itemsView.addView(itemView);
            }
        }
        view.findViewById(R.id.goods_prop_minus).setOnClickListener(this);
        view.findViewById(R.id.goods_prop_plus).setOnClickListener(this);
        view.findViewById(R.id.goods_prop_confirm).setOnClickListener(this);
        ImageLoader.getInstance().displayImage(mGoods.getMainpic(), (ImageView) view.findViewById(R.id.goods_prop_pic));

        mPropDialog = PopupWindowFactory.createMatchWidth(getActivity());
        mPropDialog.setContentView(view);
        mPropDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming that showPropDialog sets, however the popup is closed.
                resetWindowDimmed();
            }
        });
        // Fills price, stock and quantity before the first show; with nothing chosen these are the
        // goods' own values.
        showProp();
    }

    /**
     * Needs mPropDialog and mAnchor set, which the purchase and spec taps do before calling it.
     */
    private void showPropDialog() {
        mPropDialog.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
        setWindowDimmed();
    }

    private void styleItem(View view, boolean enable, boolean chosen) {
        // Chosen wins over enabled: a chosen item takes color_lightred, else an enabled one
        // colorDefaultText, else colorDevider2; border and text share the color.
        int color = getResources().getColor(chosen ? R.color.color_lightred : enable ? R.color.colorDefaultText : R.color.colorDevider2);
        GradientDrawable drawable = new GradientDrawable();
        // Corner radius and stroke width are given in raw pixels, not dp.
        drawable.setCornerRadius(5);
        drawable.setStroke(2, color);
        view.setBackground(drawable);
        ((TextView) view).setTextColor(color);
        // A disabled item takes no clicks, so it cannot enter selected.
        view.setEnabled(enable);
    }

    private void onClickItem(int row, GoodsPropClassItem item) {
        View view = mPropDialog.getContentView();
        // Overwrites the group's choice, so tapping another item in the same group replaces it.
        selected[row] = item.getId();
        // Every item of the group is restyled so only the new choice is marked.
        for (GoodsPropClassItem it : mPropInfo.getPropcls().get(row).getItems()) {
            styleItem(view.findViewById(it.getId()), it.isEnable(), it.getId() == selected[row]);
        }
        // The linked group's items follow the stock of the products with this item.
        int other = mPropInfo.getPropcls().size() == row + 1 ? 0 : row + 1;
        // GoodsUtils gets the clicked item's id, its group, the popup view and the linked group's
        // current choice, 0 when none, and restyles the linked group's item views through their
        // ids.
        mGoodsUtils.onClickPropClassItem(item.getId(), row, view, selected[other]);
        // Looks up a photo by the item's name; when there is none the previous picture stays.
        String photo = mGoodsDesc == null ? null : mGoodsDesc.getPhotoByName(item.getName());
        if (photo != null) {
            mPropPhoto = photo;
            ImageLoader.getInstance().displayImage(photo, (ImageView) view.findViewById(R.id.goods_prop_pic));
        }
        showProp();
    }

    /**
     * Matches the product once every group has a choice, and shows its price and stock.
     */
    private void showProp() {
        View view = mPropDialog.getContentView();
        // Cleared first, so the product falls back to the goods whenever a group is unchosen.
        mProp = null;
        boolean chosen = true;
        for (int r = 0; r < mPropInfo.getPropcls().size(); r++) {
            // Only existing groups are checked; slots past the group count stay 0.
            if (selected[r] == 0) chosen = false;
        }
        // Goods without specs are bought as they are.
        if (chosen && !mPropInfo.getPropcls().isEmpty()) {
            // Takes all three slots, 0 for groups that do not exist, and returns the text for the
            // chosen label, the product and its spec text, in that order.
            Object[] datas = mGoodsUtils.findProp(selected[0], selected[1], selected[2]);
            mProp = (GoodsProp) datas[1];
            mPropText = (String) datas[2];
            ((TextView) view.findViewById(R.id.goods_prop_desc)).setText("已选：" + datas[0]);
        }
        int stock = mProp != null ? mProp.getStock() : mGoods.getStock();
        // Clamps to stock but never below 1: quantity 4 with stock 2 becomes 2, and with stock 0
        // it becomes 1.
        if (quantity > stock) quantity = Math.max(stock, 1);
        // A matched product may have no price of its own, in which case the goods' price is used.
        double price = mProp != null && mProp.getPrice() != null ? mProp.getPrice() : mGoods.getPrice();
        ((TextView) view.findViewById(R.id.goods_prop_price)).setText(DECIMAL_FORMAT.format(price));
        ((TextView) view.findViewById(R.id.goods_prop_stock)).setText("库存" + stock + "件");
        ((TextView) view.findViewById(R.id.goods_prop_quantity)).setText(String.valueOf(quantity));
    }

    private void confirm() {
        // The matched product's stock; with no groups the goods' stock; otherwise 0, since a group
        // is still unchosen. With two groups and one choice made this gives 0 and the toast.
        int stock = mProp != null ? mProp.getStock() : mPropInfo.getPropcls().isEmpty() ? mGoods.getStock() : 0;
        if (stock <= 0) {
            Toast.makeText(getContext(), "请选择有货的规格", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new order is built on each confirm, so an earlier one is replaced.
        mGoodsOrder = new GoodsOrder();
        mGoodsOrder.setGid(mGoods.getId());
        mGoodsOrder.setPropid(mProp == null ? null : mProp.getId());
        mGoodsOrder.setShopId(mGoods.getShopId());
        mGoodsOrder.setName(mGoods.getName());
        mGoodsOrder.setProp(mProp == null ? null : mPropText);
        mGoodsOrder.setMainpic(mPropPhoto != null ? mPropPhoto : mGoods.getMainpic());
        mGoodsOrder.setPrice(mProp != null && mProp.getPrice() != null ? mProp.getPrice() : mGoods.getPrice());
        mGoodsOrder.setQuantity(quantity);
        mGoodsOrder.setFreight(mGoods.getFreight());
        // The order is only handed on when the address reply arrives, in branch 1 of loadData.
        requestType = 1;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed here so the popup is not left showing after the page is gone.
        if (mPropDialog != null && mPropDialog.isShowing()) {
            mPropDialog.dismiss();
        }
    }
}
