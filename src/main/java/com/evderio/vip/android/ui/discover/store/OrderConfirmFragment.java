/*
 * Confirms and pays for one goods order in two server steps. initData reads the Goods and
 * GoodsOrder left in DataManager, fills in the summary and computes the amount. onResume picks up
 * any address chosen on the address screen, and submit is enabled only when an address is set.
 * Submit sends requestType 1 to create the order; its reply replaces mGoodsOrder and opens a
 * password keyboard, and a completed password sends requestType 2 to pay. requestType and isSubmit
 * are shared by the click handlers and by loadData's two callbacks, so requestType must be set
 * before each loadData call.
 */
package com.evderio.vip.android.ui.discover.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsDesc;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.beans.UserAddress;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.android.ui.mine.AddressFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Handles clicks for both the address-switch image and the submit button.
 */
public class OrderConfirmFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = OrderConfirmFragment.class.getSimpleName();
    private GoodsOrder mGoodsOrder;
    private UserAddress mUserAddress;
    private Goods mGoods;
    private GoodsDesc mGoodsDesc;
    private PasswordKeyboard mPasswordKeyboard;
    /**
     * Chooses what loadData sends: 1 creates the order and 2 pays for it; any other value sends no
     * request.
     */
    private int requestType;
    /**
     * Password typed into the keyboard, kept so the payment request can encrypt it.
     */
    private String mPwdText;
    private View mSubmitView;
    /**
     * Last view clicked, used as the anchor when the password keyboard is shown.
     */
    private View mAnchor;
    /**
     * Set when an order request is sent and cleared on any reply or error, so repeated taps on
     * submit send only one request.
     */
    private boolean isSubmit;
    private EditText mRemarkView;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("确认订单");
        return inflater.inflate(R.layout.fragment_goods_confirm_order, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        mSubmitView = contentView.findViewById(R.id.confirm_order_submit);
        mSubmitView.setOnClickListener(this);

        // At this point requestType is still 0, so loadData sends a message with no object, and
        // the response callback ignores it.
        initData();

        loadData();
    }

    /**
     * 初始化控件状态
     */
    private void initData() {
        // Values are read with get, not removed, so they stay in DataManager for other screens.
        mGoods = (Goods) DataManager.getInstance().get(Goods.class.getName());
        mGoodsDesc = (GoodsDesc) DataManager.getInstance().get(GoodsDesc.class.getName());
        mGoodsOrder = (GoodsOrder) DataManager.getInstance().get(GoodsOrder.class.getName());

        contentView.findViewById(R.id.switchAddrImageView).setOnClickListener(this);

        if(mGoods != null){
            ((TextView)contentView.findViewById(R.id.confirm_order_name)).setText(mGoods.getName());
            ((TextView)contentView.findViewById(R.id.confirm_order_freight)).setText(DECIMAL_FORMAT.format(mGoods.getFreight()));
        }

        // The properties line is shown only when an order is present; the line-total and amount
        // code after this block dereferences both mGoodsOrder and mGoods without a check.
        if(mGoodsOrder != null){
            TextView propView = (TextView)contentView.findViewById(R.id.confirm_order_props);
            propView.setVisibility(View.VISIBLE);
            propView.setText(mGoodsOrder.getProp());
            ((TextView)contentView.findViewById(R.id.confirm_order_price)).setText(DECIMAL_FORMAT.format(mGoodsOrder.getPrice()));
            ((TextView)contentView.findViewById(R.id.confirm_order_quantity)).setText("x" + mGoodsOrder.getQuantity());
        }

        ((TextView)contentView.findViewById(R.id.confirm_order_q_price)).setText(DECIMAL_FORMAT.format(mGoodsOrder.getPrice().doubleValue() * mGoodsOrder.getQuantity().intValue()));
        // 计算金额需要加上运费

        mGoodsOrder.setAmount(mGoodsOrder.getPrice().doubleValue() * mGoodsOrder.getQuantity() + mGoods.getFreight());
        // Example: price 12.50, quantity 2, freight 6.50 gives a line total of 25.00 and an amount
        // of 31.50.
        mGoodsOrder.setPaytype(1);


        ((TextView)contentView.findViewById(R.id.confirm_order_total_price)).setText(DECIMAL_FORMAT.format(mGoodsOrder.getAmount()));

        // The product picture comes from the order, not from the Goods.
        ImageView mainpicView = (ImageView)contentView.findViewById(R.id.confirm_order_mainpic);
        ImageLoader.getInstance().displayImage(mGoodsOrder.getMainpic(),mainpicView);

        // The remark is read when submit is tapped, not here.
        mRemarkView = (EditText) contentView.findViewById(R.id.confirm_order_remark);

    }

    /**
     * 设置地址，显示用户信息
     */
    private void setAddress() {
        // remove() takes the address out of DataManager, so a later onResume with no new address
        // pushed keeps the address already chosen.
        UserAddress address = (UserAddress) DataManager.getInstance().remove(UserAddress.class.getName());
        // A missing new address keeps the previous choice, which may still be null on the first
        // resume.
        if (address != null) mUserAddress = address;

        // 无地址时禁用提交按钮
        if(mUserAddress == null || mUserAddress.getAddress() == null){
            // Submit is disabled and drawn with the disabled background until an address is set.
            mSubmitView.setEnabled(false);
            mSubmitView.setBackground(getDisableGradientDrawable());
        }else{
            // The no-address prompt is hidden once an address exists.
            contentView.findViewById(R.id.confirm_order_no_addr).setVisibility(View.GONE);

            StringBuffer sb = new StringBuffer();
            // Province, city, county and street are joined with no separator; the result is both
            // shown and stored as the order's receiving address.
            sb.append(mUserAddress.getProvince()).append(mUserAddress.getCity()).append(mUserAddress.getCounty()).append(mUserAddress.getAddress());

            ((TextView)contentView.findViewById(R.id.confirm_order_addr_name)).setText(mUserAddress.getReceiver());
            ((TextView)contentView.findViewById(R.id.confirm_order_addr_mobile)).setText(mUserAddress.getMobile());

            if(sb != null) {
                mGoodsOrder.setRecaddr(sb.toString());
                ((TextView)contentView.findViewById(R.id.confirm_order_addr)).setText(sb.toString());
            }
            // 收件人
            mGoodsOrder.setRecname(mUserAddress.getReceiver());
            mGoodsOrder.setRecphone(mUserAddress.getMobile());

            // Re-enabling is needed because an earlier resume without an address may have disabled
            // submit.
            mSubmitView.setEnabled(true);
            mSubmitView.setBackgroundColor(getResources().getColor(R.color.color_lightred));
        }
    }

    @Override
    public void onResume() {
        // Runs after returning from AddressFragment, so a newly pushed address is applied here.
        super.onResume();

        setAddress();
    }

    private void loadData() {

        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what carries the request type so the response branch matches the request; an
                // exception overrides it with -1.
                message.what = requestType;
                try {
                    String json;
                    switch (requestType) {
                        case 1: {
                            json = JSONUtils.toJson(mGoodsOrder);
                            // The whole order, including remark, address and amount, is sent as
                            // JSON together with its goods and property ids.
                            message.obj = getWebServiceGoods().generateGoodsOrder("YOUR_APP_KEY", userid, mGoodsOrder.getGid(), mGoodsOrder.getPropid(),json);
                            break;
                        }
                        case 2: {
                            // Payment uses the server-assigned order id from the creation reply
                            // and the password encrypted by getEncryptPublicKey.
                            message.obj = getWebServiceGoods().goodsOrderPayment("YOUR_APP_KEY", userid, mGoodsOrder.getId(), getEncryptPublicKey(mPwdText));
                            break;
                        }
                    }
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A missing message object, for example from the initial call with requestType 0,
                // is ignored.
                if (msg != null && msg.obj != null) {
                    com.evderio.vip.utils.Message message;
                    switch (msg.what) {
                        case 1: {
                            message = getMessage(msg.obj.toString());
                            if (message != null && message.getState() != -1) {
                                // The server's order replaces the local one, so the payment
                                // request uses the id it returns.
                                mGoodsOrder = JSONUtils.toBean(message.getData().toString(), GoodsOrder.class);
                                // isSubmit is cleared on every reply, so submit can be sent again.
                                isSubmit = false;
                                if(mGoodsOrder != null){
                                    // The keyboard opens anchored to the clicked view, which is
                                    // the submit button.
                                    mPasswordKeyboard.show(mAnchor);
                                }
                            } else {
                                isSubmit = false;
                                showToast(message);
                            }
                            break;
                        }
                        case 2: {
                            // Ends the loading state that onInputComplete started before the
                            // payment request.
                            mPasswordKeyboard.toggleLoading();

                            message = getMessage(msg.obj.toString());
                            if (message != null) {
                                // State -1 leaves the keyboard open so it can show the error, for
                                // example a wrong password; any other state counts as paid, and
                                // hiding the keyboard opens the orders list through its dismiss
                                // listener.
                                if(message.getState() == -1){
                                    mPasswordKeyboard.analyzeResponse(message);
                                }else{
                                    mPasswordKeyboard.hide();
                                    // Success closes this screen after the keyboard has been
                                    // hidden.
                                    finish();
                                }
                            }
                            break;
                        }
                        case -1: {
                            // requestType still names the request that failed: a payment stops
                            // its loading state, and either can be sent again.
                            if (requestType == 2) {
                                mPasswordKeyboard.toggleLoading();
                            }
                            isSubmit = false;
                            catchException(msg.obj);
                            break;
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click records its view, including the address switch.
        mAnchor = v;
        switch (v.getId()){
            case R.id.switchAddrImageView:{
                Intent addrintent = new Intent();
                addrintent.setClassName(getActivity(), SubActivity.class.getName());
                addrintent.putExtra("FRAGMENT_", new AddressFragment());
                startActivity(addrintent);
                break;
            }
            case R.id.confirm_order_submit:{
                // A new keyboard and listeners are created on every submit tap, even when isSubmit
                // blocks the request.
                initKeyboard();
                if(!isSubmit){
                    isSubmit = true;
                    // The remark is copied into the order just before it is sent.
                    mGoodsOrder.setRemark(mRemarkView.getText().toString());
                    requestType = 1;
                    loadData();
                }
                break;
            }
        }
    }

    /**
     * 初始化输入框
     */
    private void initKeyboard() {
        // Creates and wires a fresh keyboard; this must finish before loadData's reply calls show
        // on it.
        mPasswordKeyboard = new PasswordKeyboard(getActivity());
        mPasswordKeyboard
                .setOnClickForgetPasswordListener(new PasswordKeyboard.OnClickForgetPasswordListener() {
                    @Override
                    public void onClickForgetPassowrd() {
                        // The keyboard is hidden before the password-recovery flow starts.
                        mPasswordKeyboard.hide();
                        forgetPasswd();
                    }
                })
                .setOnInputCompleteListener(new PasswordKeyboard.OnInputCompleteListener() {
                    @Override
                    public void onInputComplete(View contentView, String text) {
                        mPwdText = text;
                        // Loading starts before the payment request; the case 2 or -1 replies end
                        // it.
                        mPasswordKeyboard.toggleLoading();
                        requestType = 2;
                        loadData();
                    }
                })
                .initKeyboard();
        // Whenever the keyboard is dismissed, the orders list is opened.
        mPasswordKeyboard.setOnDismissListener(new PasswordKeyboard.OnDismissListener() {
            @Override
            public void onDismiss() {
                startIntent(new OrdersFragment());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any open keyboard when this screen is destroyed; the keyboard exists only after
        // submit has been tapped.
        if(mPasswordKeyboard != null){
            mPasswordKeyboard.hide();
        }
    }
}
