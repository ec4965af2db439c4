/*
 * Shows one shop order and offers the actions its status allows. A GoodsOrder handed over through
 * the shared DataManager seeds the screen. A chain of requests then runs through loadData, each
 * picked by the requestType field: order details first, then the shop, then parcel tracking once
 * the order has shipped. The order-detail reply fills the views through initData and rebuilds the
 * status buttons through initButtons. Cancelling or confirming receipt sends its own request and,
 * on success, restarts the chain from the order details.
 */
package com.evderio.vip.android.ui.discover.store;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.ExpressInfo;
import com.evderio.vip.android.beans.ExpressInfoContent;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.beans.Shop;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.QueryExpressFromKuaidi100;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Taps on the goods name, picture, copy button and express row all arrive at onClick and are told
 * apart by view id, while each status button gets its own anonymous listener.
 */
public class OrderDetailFragment extends ActionBarFragment implements View.OnClickListener {
    private static final String TAG = OrderDetailFragment.class.getSimpleName();
    /**
     * The order being shown; it is replaced by the server's copy when the detail reply arrives, so
     * later requests and buttons use the fresh status.
     */
    private GoodsOrder mGoodsOrder;
    private Shop mShop;
    /**
     * Layout params shared by every status button; initButtons builds them before any addButton
     * call, which reads them.
     */
    private LinearLayout.LayoutParams lps;
    /**
     * The cancel and confirm dialogs are built on the first tap and reused afterwards, so their
     * texts are fixed when first built.
     */
    private AlertDialog mCancelDialog;
    private AlertDialog mConfirmDialog;
    /**
     * Defaults to 0, so the first loadData from initViews fetches the order details. Each reply
     * step sets it before calling loadData again, and the request copies it into Message.what.
     */
    private int requestType; //申请方式：0-订单详情；1-商铺信息；2-物流信息 ；3-取消订单；4-确认收货
    /**
     * Pixel sizes read from resources in initButtons and used by addButton for text size, padding
     * and stroke width.
     */
    private int dp10;
    private int dp14;
    private int dp5;
    private int px1;
    private int textColor;
    /**
     * Bound in initData. The time and info views are looked up only when status is above 2, which
     * covers the same orders (status 3 and up) for which the tracking request is made, so the
     * tracking reply can use them.
     */
    private ImageView mExpressStatus;
    private TextView mExpressTime;
    private TextView mExpressInfo;
    /**
     * The last parsed tracking result; it is also pushed into DataManager under its class name.
     */
    private ExpressInfo expressInfo;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("订单详情");
        return inflater.inflate(R.layout.fragment_orders_item_detail, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Takes the order pushed into DataManager under the GoodsOrder class name. Before the
        // detail reply replaces it, only its id is used, for the first request.
        mGoodsOrder = (GoodsOrder) DataManager.getInstance().get(GoodsOrder.class.getName());
        // requestType is still 0 here, so this call fetches the order details.
        loadData();
    }

    /**
     * Fills the static parts of the screen from mGoodsOrder and runs only after the detail reply,
     * so it shows server data. The line subtotal is price times quantity, e.g. 12.5 x 3 gives 37.5
     * before DECIMAL_FORMAT. The total shows the order's own amount and is not computed here.
     */
    private void initData() {
        mExpressStatus = (ImageView) contentView.findViewById(R.id.order_detail_express_status_imageview);
        // Only at status above 2 is the express row shown and its time and info views bound; for
        // lower statuses those fields stay unset.
        if (mGoodsOrder.getStatus() > 2) {
            //处理物流信息
            contentView.findViewById(R.id.order_detail_express).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.order_detail_express_line).setVisibility(View.VISIBLE);
            mExpressTime = (TextView) contentView.findViewById(R.id.order_detail_express_time);
            mExpressInfo = (TextView) contentView.findViewById(R.id.order_detail_express_info);
        }

        ((TextView) contentView.findViewById(R.id.order_detail_addr_name)).setText(mGoodsOrder.getRecname());
        ((TextView) contentView.findViewById(R.id.order_detail_addr_mobile)).setText(mGoodsOrder.getRecphone());
        ((TextView) contentView.findViewById(R.id.order_detail_addr)).setText(mGoodsOrder.getRecaddr());
        TextView nameView = (TextView) contentView.findViewById(R.id.order_detail_name);
        nameView.setText(mGoodsOrder.getName());
        nameView.setOnClickListener(this);
        // The express row gets its listener even while hidden, but it can only be tapped once it
        // is shown for shipped orders.
        contentView.findViewById(R.id.order_detail_express).setOnClickListener(this);

        ((TextView) contentView.findViewById(R.id.order_detail_freight)).setText(DECIMAL_FORMAT.format(mGoodsOrder.getFreight()));
        ((TextView) contentView.findViewById(R.id.order_detail_id)).setText(String.valueOf(mGoodsOrder.getId()));
        ((TextView) contentView.findViewById(R.id.order_detail_createtime)).setText(DATE_FORMAT.format(mGoodsOrder.getCreateTime()));
        // Payment time is shown from status 2 up, and only when the order carries one.
        if (mGoodsOrder.getStatus() >= 2 && mGoodsOrder.getPaytime() != null) {
            contentView.findViewById(R.id.order_detail_id_pay_info_line).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.order_detail_paytime).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.order_detail_paytime_text)).setText(DATE_FORMAT.format(mGoodsOrder.getPaytime()));
        } else if (mGoodsOrder.getStatus() == -1) {
        }


        // The property line stays hidden when prop is null or empty.
        if (mGoodsOrder.getProp() != null && mGoodsOrder.getProp().length() > 0) {
            TextView propView = (TextView) contentView.findViewById(R.id.order_detail_prop);
            propView.setVisibility(View.VISIBLE);
            propView.setText(mGoodsOrder.getProp());
        }


        ((TextView) contentView.findViewById(R.id.order_detail_price)).setText(DECIMAL_FORMAT.format(mGoodsOrder.getPrice()));
        ((TextView) contentView.findViewById(R.id.order_detail_quantity)).setText("x" + mGoodsOrder.getQuantity());
        ((TextView) contentView.findViewById(R.id.order_detail_q_price)).setText(DECIMAL_FORMAT.format(mGoodsOrder.getPrice() * mGoodsOrder.getQuantity()));
        ((TextView) contentView.findViewById(R.id.order_detail_total_price)).setText(DECIMAL_FORMAT.format(mGoodsOrder.getAmount()));

        // Tapping the picture, like tapping the name, opens the goods detail through onClick.
        ImageView mainpicView = (ImageView) contentView.findViewById(R.id.order_detail_mainpic);
        ImageLoader.getInstance().displayImage(mGoodsOrder.getMainpic(), mainpicView);
        mainpicView.setOnClickListener(this);

        // Rounded 1 px outline in the divider colour, used as the copy button's background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(6.0f);
        drawable.setStroke(1, getResources().getColor(R.color.colorDevider2));

        // Plain divider-coloured fill set as the main picture view's background.
        GradientDrawable picBackground = new GradientDrawable();
        picBackground.setColor(getResources().getColor(R.color.colorDevider2));
        contentView.findViewById(R.id.order_detail_mainpic).setBackground(picBackground);

        View copyBtn = contentView.findViewById(R.id.order_detail_id_copy_btn);
        copyBtn.setOnClickListener(this);
        copyBtn.setBackground(drawable);
    }

    /**
     * Rebuilds the action buttons for the current status. It runs after every detail reply,
     * including the reload after a cancel or confirm, so it first removes the old buttons to avoid
     * duplicates. Statuses without a case label below, such as 0, get no buttons.
     */
    private void initButtons() {
        LinearLayout btnsView = (LinearLayout) contentView.findViewById(R.id.order_detail_btns);
        btnsView.removeAllViews();
        // These sizes and lps must be set before addButton is called, because it reads them.
        dp10 = getResources().getDimensionPixelSize(R.dimen.dp_10);
        dp14 = getResources().getDimensionPixelSize(R.dimen.dp_14);
        dp5 = getResources().getDimensionPixelSize(R.dimen.dp_5);
        px1 = getResources().getDimensionPixelSize(R.dimen.px_1);

        lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.leftMargin = dp5;
        lps.rightMargin = dp5;

        // Going by the case comments, -1 cancelled and 5 closed offer buy again, 1 awaiting
        // payment offers cancel, 2 and 3 offer confirm, refund and tracking, and 4 offers review
        // and buy again.
        switch (mGoodsOrder.getStatus()) {
            case -1: //已取消
            case 5: //已关闭
                TextView openBtn = addButton(btnsView, "再次购买", Color.RED);
                openBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a Goods carrying only the ordered goods id and pushes it under
                        // the Goods class name before opening GoodsDetailFragment in SubActivity.
                        Goods goods = new Goods();
                        goods.setId(mGoodsOrder.getGid());
                        DataManager.getInstance().push(Goods.class.getName(), goods);
                        Intent intent = new Intent();
                        intent.setClassName(getActivity(), SubActivity.class.getName());
                        intent.putExtra("FRAGMENT_", new GoodsDetailFragment());
                        startActivity(intent);
                    }
                });
                break;
            case 1:  //待付款
                TextView cancelBtn = addButton(btnsView, "取消订单", Color.DKGRAY);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Created lazily, so the dialog and its listeners are built once per
                        // fragment instance.
                        if (mCancelDialog == null) {
                            mCancelDialog = AlertDialogFactory.createAlertDialog(getActivity(), "取消订单",
                                    "您确认要取消订单吗？", "不取消", "确认取消", new AlertDialogFactory.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int index) {
                                            // Index 1 is the second choice, "确认取消", which sends
                                            // cancel request 3. Index 0 only closes the dialog.
                                            if (index == 1) {
                                                //确定取消
                                                requestType = 3;
                                                loadData();
                                            }
                                            mCancelDialog.dismiss();
                                        }
                                    });
                            // Dimming is undone on every dismissal, whether it comes from a choice
                            // or from any other way the dialog closes.
                            mCancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    resetWindowDimmed();
                                }
                            });
                        }
                        // Guards against showing the dialog and dimming the window twice on quick
                        // repeated taps.
                        if (!mCancelDialog.isShowing()) {
                            mCancelDialog.show();
                            setWindowDimmed();
                        }
                    }
                });
                break;
            case 2:
            case 3:
                TextView confirmBtn = addButton(btnsView, "确认收货", Color.RED);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mConfirmDialog == null) {
                            // The goods name is written into the message once, when the dialog is
                            // first built.
                            mConfirmDialog = AlertDialogFactory.createAlertDialog(getActivity(), "确认收货",
                                    "请确认是否已经收到货物【" + mGoodsOrder.getName() + "】？", "取消", "确认收到了", new AlertDialogFactory.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int index) {
                                            // Index 1, "确认收到了", sends confirm-receipt request 4;
                                            // the other choice only closes the dialog.
                                            if (index == 1) {
                                                //确认收货
                                                requestType = 4;
                                                loadData();
                                            }
                                            mConfirmDialog.dismiss();
                                        }
                                    });
                            mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    resetWindowDimmed();
                                }
                            });
                        }
                        if (!mConfirmDialog.isShowing()) {
                            mConfirmDialog.show();
                            setWindowDimmed();
                        }
                    }
                });
                // Refund only shows a toast and sends no request.
                TextView returnBtn = addButton(btnsView, "申请退款", Color.BLACK);
                returnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), "功能暂不可用。", Toast.LENGTH_SHORT).show();
                    }
                });
                // Because addButton inserts at index 0, these appear in reverse order of adding:
                // tracking, then refund, then confirm.
                TextView expressBtn = addButton(btnsView, "查看物流", Color.BLACK);
                expressBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pushes the current order into DataManager under its class name before
                        // opening the express screen.
                        DataManager.getInstance().push(GoodsOrder.class.getName(), mGoodsOrder);
                        Intent intent = new Intent();
                        intent.setClassName(getActivity(), SubActivity.class.getName());
                        intent.putExtra("FRAGMENT_", new OrderExpressFragment());
                        startActivity(intent);
                    }
                });
                break;
            case 4:
                TextView praiseBtn = addButton(btnsView, "评价晒单", Color.RED);
                praiseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Review opens through startIntent rather than a hand-built SubActivity
                        // intent.
                        startIntent(new OrderPraiseFragment());
                    }
                });
                TextView openBtn2 = addButton(btnsView, "再次购买", Color.BLACK);
                openBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Goods goods = new Goods();
                        goods.setId(mGoodsOrder.getGid());
                        DataManager.getInstance().push(Goods.class.getName(), goods);
                        Intent intent = new Intent();
                        intent.setClassName(getActivity(), SubActivity.class.getName());
                        intent.putExtra("FRAGMENT_", new GoodsDetailFragment());
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Creates an outlined text button in the given colour and inserts it at the front of btnsView.
     * The stroke is px1 + px1, twice the px_1 dimension; where px_1 resolves to 1 px, the outline
     * is 2 px. The text size treats dp14 as raw pixels because the unit is COMPLEX_UNIT_PX, which
     * matches getDimensionPixelSize.
     */
    private TextView addButton(LinearLayout btnsView, String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setLayoutParams(lps);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp14);
        gd.setStroke(px1 + px1, color);
        button.setBackground(gd);
        button.setPadding(dp10, dp5, dp10, dp5);
        button.setTextColor(color);
        // Index 0 places each new button before the ones added earlier.
        btnsView.addView(button, 0);
        return button;
    }

    /**
     * Sends the request picked by requestType and handles its reply. The first listener makes the
     * call and posts the result through the handler, and the second reads that Message back.
     * Replies chain further calls by setting requestType and calling loadData again: 0 leads to 1,
     * and for orders at status 3 and up, to 2.
     */
    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // Records which request this was, so the reply switch matches it even if
                // requestType has changed before the reply is read.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceGoods().getGoodsOrder("YOUR_SERVICE_KEY", mGoodsOrder.getId());
                            break;
                        case 1:
                            message.obj = getWebServiceGoods().getShopInfo("YOUR_SERVICE_KEY", mGoodsOrder.getShopId());
                            break;
                        case 2:
                            // Without a tracking number, this returns without sending any message,
                            // so no reply handler runs and the chain stops.
                            if (mGoodsOrder.getTracknum() != null) {
                                message.obj = QueryExpressFromKuaidi100.query(mGoodsOrder.getTracknum());
                            } else {
                                return;
                            }
                            break;
                        case 3:
                            message.obj = getWebServiceGoods().goodsOrderCancel("YOUR_SERVICE_KEY", mGoodsOrder.getId());
                            break;
                        case 4:
                            message.obj = getWebServiceGoods().confirmGoodsOrder("YOUR_SERVICE_KEY", userid, mGoodsOrder.getId());
                            break;
                    }
                } catch (Exception e) {
                    // Any exception is marked -1, outside the request codes 0 to 4.
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // Failed requests are dropped here with no toast or retry, leaving the screen
                // unchanged.
                if (msg.what != -1) {
                    // Parses the reply into the app's Message wrapper. The tracking reply is read
                    // again from msg.obj in its own case.
                    com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                    switch (msg.what) {
                        //订单详情
                        case 0:
                            // A refused or unreadable reply leaves the screen as it is.
                            if (message == null || message.getData() == null) {
                                showToast(message);
                                break;
                            }
                            // Replaces the handed-over order with the server's copy before filling
                            // the views, so status, views and buttons all follow the server.
                            mGoodsOrder = JSONUtils.toBean(message.getData().toString(), GoodsOrder.class);
                            initData();
                            // Starts the shop request. initButtons runs right after this call
                            // returns and reads the fresh mGoodsOrder.
                            requestType = 1;
                            loadData();
                            initButtons();
                            break;
                        //getShopInfo
                        case 1:
                            // An order of no shop is refused shop info and keeps the default name.
                            if (message != null && message.getData() != null) {
                                // Converts the data back to JSON text and then into a Shop.
                                mShop = JSONUtils.toBean(JSONUtils.toJson(message.getData()), Shop.class);
                                TextView nameView = (TextView) getContentView().findViewById(R.id.order_detail_shopname);
                                if (mShop.getLogoPath() != null && mShop.getLogoPath().length() > 0) {
                                    ImageView logoView = (ImageView) getContentView().findViewById(R.id.order_detail_shoplogo);
                                    // Swaps the view's colour filter for a transparent one so the
                                    // loaded logo shows untinted.
                                    logoView.setColorFilter(Color.TRANSPARENT);
                                    ImageLoader.getInstance().displayImage(mShop.getLogoPath(), logoView);
                                }
                                if (mShop.getName() != null && mShop.getName().length() > 0) {
                                    nameView.setText(mShop.getName());
                                }
                            }

                            // Runs whether or not shop info arrived, so tracking still loads for
                            // an order whose shop request was refused.
                            if (mGoodsOrder.getStatus() >= 3) {
                                //发货后才读取物流信息。
                                requestType = 2;
                                loadData();
                            }
                            break;
                        case 2:
                            // Parsed straight from the raw reply text rather than from the
                            // getMessage result; a null result is still pushed into DataManager.
                            expressInfo = JSONUtils.toBean(msg.obj.toString(), ExpressInfo.class);
                            DataManager.getInstance().push(ExpressInfo.class.getName(), expressInfo);
                            Log.i(TAG, String.valueOf(expressInfo));
                            if (expressInfo != null) {
                                // Only the first tracking entry is shown, with its time. With no
                                // entries, a fixed no-result text appears and the time view keeps
                                // its earlier visibility.
                                if (expressInfo.getData() != null && expressInfo.getData().size() >= 1 && expressInfo.getData().get(0) != null) {
                                    ExpressInfoContent eic = expressInfo.getData().get(0);
                                    mExpressInfo.setText(eic.getContext());
                                    mExpressTime.setText(eic.getTime());
                                    mExpressTime.setVisibility(View.VISIBLE);
                                } else {
                                    mExpressInfo.setText("物流单暂无结果");
                                }

                                // Only states "3" and "5" change the icon. Every other state, or
                                // none while the number has no result yet, keeps the default image.
                                switch (String.valueOf(expressInfo.getState())) {
                                    case "3":
                                        //已签收
                                        mExpressStatus.setImageResource(R.mipmap.ic_received);
                                        mExpressStatus.setColorFilter(Color.TRANSPARENT);
                                        break;
                                    case "5":
                                        //派件中
                                        mExpressStatus.setImageResource(R.mipmap.ic_dispatch);
                                        mExpressStatus.setColorFilter(Color.TRANSPARENT);
                                        break;
                                }
                            }
                            break;
                        //取消订单
                        case 3:
                            // A refused cancel leaves the screen as it is. On success the chain
                            // restarts at 0, which also rebuilds the buttons for the new status.
                            if (message != null && responseSuccess(message)) {
                                //取消成功后，刷新页面
                                alert("取消成功。");
                                requestType = 0;
                                loadData();
                            }
                            break;
                        //确认收货
                        case 4:
                            // Works like cancel: it reloads from request 0 only when the server
                            // reports success.
                            if (message != null && responseSuccess(message)) {
                                alert("已确认收货。");
                                requestType = 0;
                                loadData();
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_name:
            case R.id.order_detail_mainpic:
                //进详情
                Goods goods = new Goods();
                // Only the goods id is set, pushed under the Goods class name before
                // GoodsDetailFragment opens.
                goods.setId(mGoodsOrder.getGid());
                DataManager.getInstance().push(Goods.class.getName(), goods);
                Intent intent = new Intent();
                intent.setClassName(getActivity(), SubActivity.class.getName());
                intent.putExtra("FRAGMENT_", new GoodsDetailFragment());
                startActivity(intent);
                break;
            case R.id.order_detail_id_copy_btn:
                ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the order id as plain text with a null label, then confirms with an
                // alert.
                manager.setPrimaryClip(ClipData.newPlainText(null, String.valueOf(mGoodsOrder.getId())));
                alert("已复制到粘贴板");
                break;
            case R.id.order_detail_express:
                Intent intent2 = new Intent();
                intent2.setClassName(getActivity(), SubActivity.class.getName());
                intent2.putExtra("FRAGMENT_", new OrderExpressFragment());
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
