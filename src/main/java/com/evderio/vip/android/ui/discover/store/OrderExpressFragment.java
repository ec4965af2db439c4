/*
 * Shows the shipping progress of one goods order. initViews reads the cached order and express
 * info from DataManager, shows the order id, then calls loadData. loadData first fetches the order
 * from the server (requestType 0). If no express info is cached, it sets requestType to 1 and
 * calls itself again to query tracking by the order's tracking number. initData binds the waybill
 * number, the company name and phone from ExpressService, a status label, and one timeline row per
 * tracking entry, and the copy button puts the order id on the clipboard.
 */
package com.evderio.vip.android.ui.discover.store;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.ExpressInfo;
import com.evderio.vip.android.beans.ExpressInfoContent;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.db.ExpressService;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.QueryExpressFromKuaidi100;

import java.util.List;

public class OrderExpressFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = OrderExpressFragment.class.getSimpleName();

    /**
     * Tracking data shown by initData. It starts as the DataManager copy and is replaced by the
     * parsed tracking reply; while it is null after the order reply, the tracking request is
     * triggered.
     */
    private ExpressInfo expressInfo;
    /**
     * Replaced by the server copy when the order reply arrives, so the tracking number used by the
     * second request comes from fresh data, not the cache.
     */
    private GoodsOrder mGoodsOrder;
    /**
     * Selects which request loadData sends: 0 (the int default) fetches the order, 1 queries
     * tracking. Only the order reply changes it, to 1, and nothing sets it back to 0.
     */
    private int requestType;

    private static final String[] TEXTS = {"订单已发货",
            "您的订单已跟进处理",
            "系统收到您提交的订单并确认订单"};

    /**
     * Indexed by the numeric state string of the express info, 0 to 6; for example state "3" shows
     * "已签收" and "5" shows "派件中".
     */
    private static final String[] STATUS = {
            "运输中",
            "已揽件",
            "疑难件",
            "已签收",
            "退签",
            "派件中",
            "退件中"};

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("物流跟踪");
        return inflater.inflate(R.layout.fragment_orders_item_express, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        // Sizes are in pixels: a 6px corner radius and a 1px border in the divider colour, used as
        // the copy button background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(6);
        drawable.setStroke(1, getResources().getColor(R.color.colorDevider2));

        View copyBtn = contentView.findViewById(R.id.order_detail_id_copy_btn);
        copyBtn.setOnClickListener(this);
        copyBtn.setBackground(drawable);

        // Both objects must already be stored in DataManager under their class names. mGoodsOrder
        // is dereferenced on the next line, while expressInfo may be null, which decides later
        // whether tracking is queried.
        expressInfo = (ExpressInfo) DataManager.getInstance().get(ExpressInfo.class.getName());
        mGoodsOrder  = (GoodsOrder) DataManager.getInstance().get(GoodsOrder.class.getName());
        ((TextView) contentView.findViewById(R.id.goods_order_id)).setText(String.valueOf(mGoodsOrder.getId()));

        // 加载数据
        loadData();
    }

    private void loadData() {
        // The request listener fills a Message and sends it through the given handler, and the
        // response listener receives it. The what codes are 0 for the order reply, 1 for the
        // tracking reply and -1 when the request threw, with the exception in obj.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    switch (requestType) {
                        case 0:
                            // goods order
                            message.obj = getWebServiceGoods().getGoodsOrder("YOUR_API_TOKEN", mGoodsOrder.getId());
                            message.what = 0;
                            break;
                        case 1:
                            if (mGoodsOrder.getTracknum() != null) {
                                // get express info
                                message.obj = QueryExpressFromKuaidi100.query(mGoodsOrder.getTracknum());
                                message.what = 1;
                            } else {
                                // With no tracking number no message is sent at all, so the screen
                                // keeps only the order id.
                                return;
                            }
                            break;
                    }
                } catch (Exception e) {
                    // The response switch has no case for -1, so a failed request binds nothing.
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                if (msg != null) {
                    // obj is parsed as the common reply wrapper before the switch on what,
                    // whichever request produced it.
                    com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                    switch (msg.what) {
                        case 0:
                            // A refused or unreadable reply leaves the screen as it is.
                            if (message == null || message.getData() == null) {
                                showToast(message);
                                break;
                            }
                            mGoodsOrder = JSONUtils.toBean(message.getData().toString(), GoodsOrder.class);
                            // 本地不存在物流信息，执行第二次请求
                            if (expressInfo == null) {
                                // requestType must be set before the call, so that the re-entrant
                                // loadData takes the tracking branch instead of fetching the order
                                // again.
                                requestType = 1;
                                loadData();
                            } else {
                                // 绑定物流信息
                                initData();
                            }
                            break;
                        case 1:
                            Log.i(TAG, msg.obj.toString());
                            // Unlike the order reply, the tracking reply text is parsed directly
                            // as ExpressInfo JSON, without the reply wrapper.
                            expressInfo = JSONUtils.toBean(msg.obj.toString(), ExpressInfo.class);
                            // 绑定物流信息
                            // An unreadable reply leaves expressInfo null, and nothing is bound.
                            if (expressInfo != null)
                                initData();
                            break;
                    }
                }
            }
        });
    }

    private void initData() {
        ((TextView) contentView.findViewById(R.id.goods_order_express_id)).setText(expressInfo.getNu());

        // The company code from the tracking data is resolved through ExpressService. An unknown
        // code, or a null name or phone, leaves that TextView as the layout has it.
        ExpressService expressService = new ExpressService(getContext());
        ExpressService.ExpressCompany expressCompany = expressService.findCompanyByCode(expressInfo.getCom());

        if (expressCompany != null) {
            if (expressCompany.getName() != null)
                ((TextView) contentView.findViewById(R.id.goods_order_express_company)).setText(expressCompany.getName());
            if (expressCompany.getContactTel() != null) {
                ((TextView) contentView.findViewById(R.id.goods_order_express_tel)).setText(expressCompany.getContactTel());
            }

        }

        try {
            // A non-numeric state such as "abc", or one outside 0 to 6 such as "9", throws; the
            // exception is swallowed and the status text stays unchanged.
            int state = Integer.parseInt(expressInfo.getState());
            ((TextView) contentView.findViewById(R.id.goods_order_express_status)).setText(STATUS[state]);
        } catch (Exception e) {}


        LinearLayout timelineView = (LinearLayout) contentView.findViewById(R.id.order_express_info_content);

        // Each ExpressInfoContent becomes one inflated row with its text and time, appended to the
        // timeline in list order.
        if (expressInfo != null && expressInfo.getData() != null) {
            List<ExpressInfoContent> datas = expressInfo.getData();
            for (int i = 0; i < datas.size(); i++) {
                ExpressInfoContent eic = datas.get(i);
                LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_orders_item_express_item, null, false);

                TextView textView = (TextView) itemView.findViewById(R.id.order_express_info_text);
                textView.setText(eic.getContext());

                TextView timeView = (TextView) itemView.findViewById(R.id.order_express_info_time);
                timeView.setText(eic.getTime());

                // Only the first entry in the list is highlighted: white connector line, black
                // text, and a point enlarged to dp_15, tinted pink and given a translucent round
                // background inset by dp_3.
                if (i == 0) {
                    itemView.findViewById(R.id.order_express_info_line).setBackgroundColor(Color.WHITE);
                    textView.setTextColor(Color.BLACK);

                    ImageView imageView = (ImageView) itemView.findViewById(R.id.order_express_info_point);
                    FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    int dp15 = getResources().getDimensionPixelSize(R.dimen.dp_15);
                    int dp3 = getResources().getDimensionPixelSize(R.dimen.dp_3);
                    lps.width = dp15;
                    lps.height = dp15;
                    imageView.setLayoutParams(lps);
                    imageView.setColorFilter(Color.parseColor("#FFFF4081"));

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor("#77FF4081"));
                    // The radius is half the side, using integer division (15px gives 7), so the
                    // square background draws as a circle.
                    drawable.setCornerRadius(dp15 / 2);
                    imageView.setPadding(dp3, dp3, dp3, dp3);
                    imageView.setBackground(drawable);
                }
                timelineView.addView(itemView);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_id_copy_btn:
                // 获取系统剪贴板
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                ClipData clipData = ClipData.newPlainText(null, String.valueOf(mGoodsOrder.getId()));
                // 把数据集设置（复制）到剪贴板
                clipboard.setPrimaryClip(clipData);
                alert("已复制到粘贴板");
                break;
        }
    }
}
