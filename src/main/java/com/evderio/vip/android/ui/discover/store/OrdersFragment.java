/*
 * Lists the user's goods orders page by page through the goods web service, filtered by the search
 * text and by one of five status tabs, and builds action buttons for each row from that order's
 * status. A tab click sets status and calls loadData, which defers to the inherited loadData while
 * requestType is 0. The cancel and confirm-receipt buttons store the row's id in orderid, and an
 * accepted dialog sets requestType to 2 or 3 before calling loadData, so the same method sends
 * that request instead and reloads the list on success. The other buttons, and the row itself,
 * push the order or a Goods holding its gid into DataManager under the class name, then open a
 * fragment in SubActivity.
 */
package com.evderio.vip.android.ui.discover.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.ExpressInfo;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.ui.mine.wallet.HistoryFragment;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class OrdersFragment extends HistoryFragment {
    /**
     * Tab view ids in display order. A tab's position in this array is its index, and chooseItem
     * also uses that index as the status filter, so orders_list_header_titles must supply a title
     * for each of these five entries.
     */
    private static final int[] ids = new int[]{R.id.order_status_all, R.id.order_status_pending_payment, R.id.order_status_waiting_deliveryy, R.id.order_status_receiving_goods, R.id.order_status_pending_evaluation};
    /**
     * Index of the highlighted tab. It starts at 0, so the first tab is highlighted and status 0
     * is requested on the first load.
     */
    private int curindex = 0;

    /**
     * Status filter that onRequest sends. After any tab click it equals curindex; for example,
     * tapping the third tab sets both to 2.
     */
    private int status = 0;
    /**
     * Rows asked for per page, passed to listGoodsOrder together with the inherited page counter.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Highlight color for the selected tab and for the status text of any order whose status is
     * not -1.
     */
    private int textColor;
    /**
     * Pixel sizes resolved once in initViews and reused by addButton for every button's text size,
     * padding and border width.
     */
    private int dp10;
    private int dp14;
    private int dp5;
    private int px1;
    /**
     * A single LayoutParams shared by every button addButton creates; its 5dp side margins keep
     * the buttons in a row apart.
     */
    private LinearLayout.LayoutParams lps;
    /**
     * Built on the first cancel tap and then reused for every row's cancel button.
     */
    private AlertDialog mCancelDialog;
    /**
     * Id of the order whose cancel or confirm button was tapped last. loadData reads it when
     * requestType is 2 or 3, so it has to be set before the dialog is shown.
     */
    private long orderid;
    /**
     * Has the same lifecycle as mCancelDialog, but serves confirm-receipt.
     */
    private AlertDialog mConfirmDialog;

    @Override
    public boolean showDate() {
        return false;
    }

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, so the inherited fragment decides where the
        // view is placed.
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void initViews(View contentView) {
        // Runs the inherited setup before the search box and list are customized below.
        super.initViews(contentView);

        setTitle("我的订单");
        mSearchView.setHint("输入商品名称可以筛选");

        // Orders are separated by a 10dp band in the background color.
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dp_10));

        // Adds a divider along the bottom of the search bar container; its height of 1 is raw
        // pixels, not dp.
        FrameLayout.LayoutParams line_lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line_lps.gravity = Gravity.BOTTOM;
        View line = new View(getContext());
        line.setLayoutParams(line_lps);
        line.setBackgroundColor(getResources().getColor(R.color.colorDevider2));
        searchView.addView(line);

        // textColor has to be read before chooseItem, which paints the current tab with it. If it
        // were still the default 0, the selected tab's text would get a fully transparent color.
        textColor = getResources().getColor(R.color.color_lightred);
        chooseItem();
        // Resolved after chooseItem because only addButton uses these sizes.
        dp10 = getResources().getDimensionPixelSize(R.dimen.dp_10);
        dp14 = getResources().getDimensionPixelSize(R.dimen.dp_14);
        dp5 = getResources().getDimensionPixelSize(R.dimen.dp_5);
        px1 = getResources().getDimensionPixelSize(R.dimen.px_1);
        lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.leftMargin = dp5;
        lps.rightMargin = dp5;
    }

    /**
     * Labels the tabs from a comma-separated string resource, highlights curindex, and gives each
     * tab a listener that moves the highlight and reloads with the new status. The resource must
     * split into at least ids.length parts, or titles[i] throws.
     */
    private void chooseItem() {
        String[] titles = getString(R.string.orders_list_header_titles).split(",");
        for (int i = 0; i < ids.length; i++) {
            View view = contentView.findViewById(ids[i]);
            // Each tab view is expected to hold a child tagged "text" and one tagged "line"; the
            // line is the underline shown only under the selected tab.
            TextView tv = (TextView) view.findViewWithTag("text");
            tv.setText(titles[i]);
            if (curindex == i) {
                tv.setTextColor(textColor);
                view.findViewWithTag("line").setVisibility(View.VISIBLE);
            }
            // Copies i into a final local so the anonymous listener can capture it.
            final int j = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing, so it never causes a
                    // reload.
                    if (j != curindex) {
                        // Returns the previously selected tab to gray with its underline hidden,
                        // then highlights the tapped one.
                        View view = contentView.findViewById(ids[curindex]);
                        view.findViewWithTag("line").setVisibility(View.INVISIBLE);
                        ((TextView) view.findViewWithTag("text")).setTextColor(Color.parseColor("#666666"));
                        v.findViewWithTag("line").setVisibility(View.VISIBLE);
                        ((TextView) v.findViewWithTag("text")).setTextColor(textColor);
                        curindex = j;
                        // The tab index doubles as the status filter that onRequest reads when the
                        // list reloads.
                        status = curindex;
                        loadData();
                    }
                }
            });
        }
    }

    /**
     * Chooses what loadData does: 2 cancels orderid, 3 confirms receipt of orderid, and any other
     * value loads the order list. The dialog callbacks set it, and the reply handler resets it to
     * 0.
     */
    private int requestType;

    @Override
    protected void loadData() {
        if (requestType != 2 && requestType != 3)
            super.loadData();
        else {
            // The first listener calls the web service and sends the reply, or the exception, as a
            // Message through the handler it is given. The second listener inspects a Message's
            // what and obj.
            runOnUiThread(new OnHttpRequestListener() {
                @Override
                public void onHttpRequest(Handler handler) {
                    Message message = handler.obtainMessage();
                    try {
                        switch (requestType) {
                            case 2:
                                // Uses orderid as set by the button of the row that was tapped.
                                message.obj = getWebServiceGoods().goodsOrderCancel("YOUR_SECURITY_CODE", orderid);
                                break;
                            case 3: // 确认收货
                                // Unlike the cancel call, confirmation also sends userid.
                                message.obj = getWebServiceGoods().confirmGoodsOrder("YOUR_SECURITY_CODE", userid, orderid);
                                break;
                        }
                    } catch (Exception ex) {
                        // A what of -1 marks failure, so the response side skips parsing obj,
                        // which then holds the exception rather than a reply string.
                        message.obj = ex;
                        message.what = -1;
                    }
                    handler.sendMessage(message);
                }
            }, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(Message msg) {
                    // requestType goes back to 0 on every reply, so the next loadData, even from a
                    // tab click after a failure, lists the orders instead of repeating the cancel
                    // or confirm.
                    if (msg.what != -1) {
                        // Written fully qualified because android.os.Message is imported under the
                        // same simple name.
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        if (message != null) {
                            switch (requestType) {
                                case 2:// 取消
                                    // When the reply is not a success, nothing is shown and the
                                    // list is not reloaded; only the reset at the end of this
                                    // method runs.
                                    if (responseSuccess(message)) {
                                        alert("取消成功。");
                                        // Reset before the reload so that loadData takes the list
                                        // branch instead of sending the cancel again.
                                        requestType = 0;
                                        loadData();
                                    }
                                    break;
                                case 3:
                                    if (responseSuccess(message)) {
                                        alert("已确认收货。");
                                        requestType = 0;
                                        loadData();
                                    }
                                    break;
                            }
                        }
                    }
                    requestType = 0;
                }
            });
        }
    }

    @Override
    public void handleOnItemClick(View parent, Object item) {
    }

    @Override
    protected String onRequest() {
        return getWebServiceGoods().listGoodsOrder("YOUR_SECURITY_CODE", userid, page, PAGE_SIZE, mSearchView.getText().toString(), null, status);
    }

    @Override
    protected MyBaseAdapter getAdapter() {
        // Builds an adapter that recycles rows through OrdersHolder and rebuilds each row's
        // contents and buttons from the bound order map.
        return new MyBaseAdapter(getActivity()) {
            // Background for every row's main picture; created on the first bind and then shared
            // by all rows.
            private GradientDrawable drawable;

            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // A new row is inflated only when no recycled view is offered. The holder is
                // stored as the view's tag, so later binds skip the findViewById lookups.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_orders_item, null, false);
                    convertView.setTag(new OrdersHolder(convertView));
                }
                return (OrdersHolder) convertView.getTag();
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
                if (holder != null) {
                    final OrdersHolder viewHolder = (OrdersHolder) holder;
                    // The row map becomes a GoodsOrder by a JSON round trip: JSONUtils.toJson
                    // serializes it, then JSONUtils.toBean parses it into the bean.
                    final GoodsOrder order = JSONUtils.toBean(JSONUtils.toJson(data), GoodsOrder.class);

                    // A blank or missing shop name shows a fixed fallback label.
                    if (order.getShopName() != null && order.getShopName().trim().length() > 0)
                        viewHolder.shopnameView.setText(order.getShopName());
                    else
                        viewHolder.shopnameView.setText("其他店铺");
                    // Clears any tint a recycled row still carries from the fallback logo below,
                    // so a loaded logo shows in its own colors.
                    viewHolder.shoplogoView.setColorFilter(Color.TRANSPARENT);
                    if (order.getLogoPath() != null && order.getLogoPath().trim().length() > 0)
                        ImageLoader.getInstance().displayImage(order.getLogoPath(), viewHolder.shoplogoView);
                    else {
                        viewHolder.shoplogoView.setColorFilter(getResources().getColor(R.color.colorAccent));
                        viewHolder.shoplogoView.setImageResource(R.mipmap.ic_shop);
                    }
                    // Status -1 shows the first STATUS label in gray. Any other status indexes
                    // STATUS directly and must be within its range; for example, status 4 shows
                    // STATUS[4] in textColor.
                    if (order.getStatus() == -1) {
                        viewHolder.statusView.setText(GoodsOrder.STATUS[0]);
                        viewHolder.statusView.setTextColor(Color.parseColor("#666666"));
                    } else {
                        viewHolder.statusView.setText(GoodsOrder.STATUS[order.getStatus()]);
                        viewHolder.statusView.setTextColor(textColor);
                    }
                    if (order.getMainpic() != null) {
                        ImageLoader.getInstance().displayImage(order.getMainpic(), viewHolder.mainPicView);
                    }
                    if (drawable == null) {
                        drawable = new GradientDrawable();
                        drawable.setColor(getResources().getColor(R.color.colorDevider2));
                    }
                    viewHolder.mainPicView.setBackground(drawable);
                    viewHolder.nameView.setText(order.getName());

                    // propView is hidden again when the property is empty, because a recycled row
                    // may still show it.
                    if (order.getProp() != null && order.getProp().length() > 0) {
                        viewHolder.propView.setText(order.getProp());
                        viewHolder.propView.setVisibility(View.VISIBLE);
                    } else
                        viewHolder.propView.setVisibility(View.GONE);
                    // A quantity of 3, for example, gives "共3个商品".
                    viewHolder.quantityView.setText(String.format("共%d个商品", order.getQuantity()));
                    // The freight row shows only when the integer part of the freight is above
                    // zero. A freight of 12.5 is shown through DECIMAL_FORMAT, while 0.5 truncates
                    // to 0 and hides the row.
                    if (order.getFreight() != null && order.getFreight().intValue() > 0) {
                        viewHolder.freightLayout.setVisibility(View.VISIBLE);
                        viewHolder.freightView.setText(DECIMAL_FORMAT.format(order.getFreight()));
                    } else
                        viewHolder.freightLayout.setVisibility(View.GONE);
                    viewHolder.moneyView.setText(DECIMAL_FORMAT.format(order.getAmount()));

                    // Buttons are rebuilt on every bind, so those left over from a recycled row
                    // are removed first.
                    viewHolder.btnsView.removeAllViews();
                    // Buttons by status: -1 and 5 get rebuy; 1 gets cancel; 2 and 3 get confirm
                    // receipt, refund and logistics; 4 gets review and rebuy; any other status
                    // gets none. addButton inserts at index 0, so the last button added comes
                    // first; for status 2 the row reads "查看物流", "申请退款", "确认收货".
                    switch (order.getStatus()) {
                        case -1:
                        case 5:
                            addButton(viewHolder, "再次购买", Color.RED).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens GoodsDetailFragment through SubActivity, passing a
                                    // Goods that holds only the order's gid, stored in DataManager
                                    // under the Goods class name.
                                    Goods goods = new Goods();
                                    goods.setId(order.getGid());
                                    DataManager.getInstance().push(Goods.class.getName(), goods);
                                    Intent intent = new Intent();
                                    intent.setClassName(getActivity(), SubActivity.class.getName());
                                    intent.putExtra("FRAGMENT_", new GoodsDetailFragment());
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 1:
                            addButton(viewHolder, "取消订单", Color.DKGRAY).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // orderid is stored before the dialog opens because the shared
                                    // dialog callback cannot tell which row was tapped.
                                    orderid = order.getId();
                                    if (mCancelDialog == null) {
                                        mCancelDialog = AlertDialogFactory.createAlertDialog(getActivity(), "取消订单", "您确认要取消订单吗？", "不取消", "确认取消", new AlertDialogFactory.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View v, int choose) {
                                                // Choice 1 sends the cancel; any other choice only
                                                // closes the dialog.
                                                if (choose == 1) {
                                                    requestType = 2;
                                                    loadData();
                                                }
                                                mCancelDialog.dismiss();
                                            }
                                        });
                                        // The dismiss listener undoes the window dimming whichever
                                        // way the dialog is closed.
                                        mCancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                resetWindowDimmed();
                                            }
                                        });
                                    }
                                    // Shows and dims only when the dialog is not already showing,
                                    // so a second tap does not dim the window twice.
                                    if (!mCancelDialog.isShowing()) {
                                        mCancelDialog.show();
                                        setWindowDimmed();
                                    }
                                }
                            });
                            break;
                        case 2:
                        case 3:
                            addButton(viewHolder, "确认收货", Color.RED).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderid = order.getId();
                                    // Built on each tap from this row's product name.
                                    String confirmText = "请确认是否已经收到货物【" + order.getName() + "】？";
                                    if (mConfirmDialog == null) {
                                        // The dialog is created only once; its message is set
                                        // below to the product name of the row tapped.
                                        mConfirmDialog = AlertDialogFactory.createAlertDialog(getActivity(), "确认收货", confirmText, "取消", "确认收到了", new AlertDialogFactory.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View v, int choose) {
                                                // Choice 1 sends the confirmation with the stored
                                                // orderid; any other choice only closes the dialog.
                                                if (choose == 1) {
                                                    requestType = 3;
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
                                    ((TextView) mConfirmDialog.findViewById(R.id.message)).setText(confirmText);
                                    if (!mConfirmDialog.isShowing()) {
                                        mConfirmDialog.show();
                                        setWindowDimmed();
                                    }
                                }
                            });
                            addButton(viewHolder, "申请退款", Color.BLACK).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The refund button only shows a short toast.
                                    Toast.makeText(mContext, "功能暂不可用。", Toast.LENGTH_SHORT).show();
                                }
                            });
                            addButton(viewHolder, "查看物流", Color.BLACK).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the whole order and removes any stored ExpressInfo,
                                    // so DataManager holds no ExpressInfo from an earlier lookup
                                    // when OrderExpressFragment opens.
                                    DataManager.getInstance().push(GoodsOrder.class.getName(), order);
                                    DataManager.getInstance().remove(ExpressInfo.class.getName());
                                    Intent intent = new Intent();
                                    intent.setClassName(getActivity(), SubActivity.class.getName());
                                    intent.putExtra("FRAGMENT_", new OrderExpressFragment());
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 4:
                            addButton(viewHolder, "评价晒单", Color.RED).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the order through DataManager, then opens
                                    // OrderPraiseFragment with the inherited startIntent.
                                    DataManager.getInstance().push(GoodsOrder.class.getName(), order);
                                    startIntent(new OrderPraiseFragment());
                                }
                            });
                            addButton(viewHolder, "再次购买", Color.BLACK).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Goods goods = new Goods();
                                    goods.setId(order.getGid());
                                    DataManager.getInstance().push(Goods.class.getName(), goods);
                                    Intent intent = new Intent();
                                    intent.setClassName(getActivity(), SubActivity.class.getName());
                                    intent.putExtra("FRAGMENT_", new GoodsDetailFragment());
                                    startActivity(intent);
                                }
                            });
                            break;
                    }

                    // A tap anywhere on the row pushes both a Goods carrying the order's gid and
                    // the order itself, then opens OrderDetailFragment.
                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Goods goods = new Goods();
                            goods.setId(order.getGid());
                            DataManager.getInstance().push(Goods.class.getName(), goods);
                            DataManager.getInstance().push(GoodsOrder.class.getName(), order);
                            Intent target = new Intent();
                            target.setClass(getActivity(), SubActivity.class);
                            target.putExtra("FRAGMENT_", new OrderDetailFragment());
                            startActivity(target);
                        }
                    });
                }
            }

            // Creates an outlined text button in the given color, inserts it at the start of
            // btnsView, and returns it so the caller can attach a click listener.
            private TextView addButton(OrdersHolder viewHolder, String title, int color) {
                TextView btn = new TextView(mContext);
                btn.setText(title);
                btn.setLayoutParams(lps);
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(10F);
                // dp14 is already in pixels, so the text size is set in raw pixel units.
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp14);
                // The border is two pixels wide (px1 twice) with a corner radius of 10 pixels.
                gd.setStroke(px1 + px1, color);
                btn.setBackground(gd);
                btn.setPadding(dp10, dp5, dp10, dp5);
                btn.setTextColor(color);
                viewHolder.btnsView.addView(btn, 0);
                return btn;
            }

            // Looks up a row's subviews once per inflated view and keeps them for every later
            // bind.
            class OrdersHolder extends ViewHolder {
                private TextView shopnameView;
                private ImageView shoplogoView;
                private TextView statusView;

                private ImageView mainPicView;
                private TextView propView;
                private TextView nameView;

                private TextView moneyView;
                private TextView quantityView;
                private LinearLayout btnsView;
                private View rootView;
                private TextView freightView;
                private LinearLayout freightLayout;

                public OrdersHolder(View rootView) {
                    super(rootView);
                    // Kept so bindViewHolder can put the detail-opening click listener on the
                    // whole row.
                    this.rootView = rootView;
                    shopnameView = (TextView) rootView.findViewById(R.id.order_item_shopname);
                    shoplogoView = (ImageView) rootView.findViewById(R.id.order_item_shoplogo);
                    statusView = (TextView) rootView.findViewById(R.id.order_item_status);

                    mainPicView = (ImageView) rootView.findViewById(R.id.order_item_mianpic);
                    propView = (TextView) rootView.findViewById(R.id.order_item_prop);
                    nameView = (TextView) rootView.findViewById(R.id.order_item_name);

                    moneyView = (TextView) rootView.findViewById(R.id.order_item_money);
                    quantityView = (TextView) rootView.findViewById(R.id.order_item_quantity);
                    btnsView = (LinearLayout) rootView.findViewById(R.id.order_item_btns);
                    freightView = (TextView) rootView.findViewById(R.id.order_item_freight);
                    freightLayout = (LinearLayout) rootView.findViewById(R.id.order_item_freight_layout);
                }
            }
        };
    }
}
