/*
 * Shows one source account, whose id is read from DataManager under this class's name, and lets
 * the user transfer its bonus, exchange it, or activate the account. loadData hands runOnUiThread
 * a request callback that fills a Message and sends it through the given Handler, and a response
 * callback that switches on msg.what: 0 fills the views through setDatas,
 * REQUEST_TYPE_ACTIVATE_ACCOUNT handles an activation reply, and -1 handles an exception. The
 * shared field requestType picks which request loadData sends; it is 0 unless password input has
 * just completed. Activation runs as activate click, then confirm dialog, then password keyboard,
 * then an activation request, and a successful reply queries the account again.
 */
package com.evderio.vip.android.ui.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.ExtraAccountDetail;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.android.ui.mine.wallet.ExchangeFragment;
import com.evderio.vip.android.ui.mine.wallet.TransferGoldFragment;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

import java.text.SimpleDateFormat;

/**
 * 来源账号详情
 */
public class ExtraDetailFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = ExtraDetailFragment.class.getSimpleName();

    /**
     * Used both as a requestType value and as message.what for activation; 0 means the account
     * query and -1 a thrown exception.
     */
    private static final int REQUEST_TYPE_ACTIVATE_ACCOUNT = 1;

    /**
     * Sent with both the query and the activation request, and pushed to DataManager before
     * opening the transfer or exchange screen.
     */
    private long aid;//当前账号的id

    private String name;
    /**
     * Built on the first activate click and reused afterwards, so its text keeps the quantity and
     * name from that moment.
     */
    private AlertDialog activationDialog;//账号激活对话框
    private TextView mTotalBonusTextView;
    private TextView mActivateTimeView;

    /**
     * Read by loadData on every call, including the one from onResume.
     */
    private int requestType;
    /**
     * Whole-number bonus from the last successful query; it decides whether the transfer and
     * exchange buttons are disabled.
     */
    private int availableBonus;//可用奖金
    private PasswordKeyboard mPasswordKeyboard;
    /**
     * Last password from the keyboard, passed through getEncryptPublicKey when the activation
     * request is built.
     */
    private String mPwdText;

    /**
     * Order count from the last query; it sets the activation fee in the dialog (times 69) and the
     * transfer threshold (times 60).
     */
    private int quantity;//定单数量

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_extra_item_detail, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // The caller must push the id under this class's name before the fragment opens.
        aid = Common.toLong(DataManager.getInstance().get(ExtraDetailFragment.class.getName()));

        setTitle(getString(R.string.account_extra_detail_title));

        //转金队按钮
        Button btnTransferWallet = (Button) contentView.findViewById(R.id.account_extra_transfer_wallet);
        btnTransferWallet.setOnClickListener(this);
        btnTransferWallet.setText(getString(R.string.transfer_wallet));

        //兑换云积币
        Button btnExchangeYjcoin = (Button) contentView.findViewById(R.id.account_extra_exchange_yjcoin);
        btnExchangeYjcoin.setOnClickListener(this);
        btnExchangeYjcoin.setText(getString(R.string.mine_wallet_exchange_yjcoin));

        //激活账户
        Button btnActivation = (Button) contentView.findViewById(R.id.account_extra_activate);
        btnActivation.setText(getString(R.string.activate));
        btnActivation.setOnClickListener(this);

        View totalBonusView = contentView.findViewById(R.id.detail_total_bonus);
        loadImageTitle(totalBonusView, R.mipmap.ic_bonus, getString(R.string.bonus_total));
        mTotalBonusTextView = (TextView) totalBonusView.findViewById(R.id.textView2);

        //激活日期
        View activateTimeView = contentView.findViewById(R.id.detail_activate_time);
        loadImageTitle(activateTimeView, R.mipmap.ic_activate2, "激活时间");
        mActivateTimeView = (TextView) activateTimeView.findViewById(R.id.textView2);

        //加载数据
        loadData();
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // Starts as requestType so the response switch handles the branch that was sent.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            // Query branch: asks the extra web service for this account's details
                            // with the current user id.
                            message.obj = getWebServiceExtra().getAccount(
                                    "YOUR_SERVICE_KEY",
                                    aid, userid);
                            break;
                        case REQUEST_TYPE_ACTIVATE_ACCOUNT:
                            message.what = REQUEST_TYPE_ACTIVATE_ACCOUNT;
                            message.obj = getWebServiceExtra().activateExtraAccount(
                                    "YOUR_SERVICE_KEY",
                                    userid, aid, getEncryptPublicKey(mPwdText));
                            break;
                    }
                } catch (Exception e) {
                    // Any exception becomes what -1 with the exception itself as obj, so the
                    // response side can pass it to catchException.
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A null message or null payload is dropped without changing any view.
                if (msg != null && msg.obj != null) {
                    // Parsed before the switch; in the -1 case the text parsed is the exception's
                    // toString.
                    com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                    Log.i(TAG, msg.obj.toString());
                    switch (msg.what) {
                        case -1://异常情况下的业务逻辑处理
                            catchException(msg.obj);
                            // An activation that threw gives the keypad back and returns to the
                            // account query.
                            if (requestType == REQUEST_TYPE_ACTIVATE_ACCOUNT) {
                                mPasswordKeyboard.toggleLoading();
                                requestType = 0;
                            }
                            break;

                        case 0://查询来源情况
                            // Only the SUCCESS state fills the views; any other state keeps the
                            // values already shown.
                            if (message.getState() == com.evderio.vip.utils.Message.SUCCESS) {
                                // The data object is turned into JSON and read back as an
                                // ExtraAccountDetail.
                                ExtraAccountDetail ead = JSONUtils.toBean(JSONUtils.toJson(message.getData()), ExtraAccountDetail.class);
                                setDatas(ead);
                            }
                            break;

                        case REQUEST_TYPE_ACTIVATE_ACCOUNT://激活账户情况
                            mPasswordKeyboard.toggleLoading();
                            // Any reply ends this activation: requestType goes back to 0, so a
                            // later load (such as on resume) queries the account.
                            requestType = 0;
                            message = getMessage(msg.obj.toString());
                            if (message == null) {
                                Toast.makeText(getContext(), "无法获取激活结果！", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // State -1 leaves the keyboard open so it can show the error. Any
                            // other state is taken as success: the account is queried again to
                            // refresh the view.
                            if (message.getState() == -1) {
                                mPasswordKeyboard.analyzeResponse(message);
                            } else {
                                mPasswordKeyboard.hide();
                                Log.i(TAG, msg.obj.toString());
                                loadData();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Writes one query result into the views and into name, availableBonus and quantity; a null
     * detail changes nothing.
     */
    private void setDatas(ExtraAccountDetail ead) {
        if (ead != null) {
            name = String.valueOf(ead.getName());

            availableBonus = Common.toInteger(ead.getBonus());

            //定单数
            TextView textView = (TextView) getContentView().findViewById(R.id.detail_quantity);
            textView.setText(String.valueOf(ead.getQuantity()));

            //可用奖金
            textView = (TextView) getContentView().findViewById(R.id.detail_bonus);
            textView.setText(ead.getBonus());

            //豆金
            textView = (TextView) getContentView().findViewById(R.id.detail_gold);
            // The gold row shows the integer form of the bonus, while the bonus row above shows
            // the server's text as given.
            textView.setText(Common.toString(availableBonus));

            //名称
            textView = (TextView) getContentView().findViewById(R.id.detail_uname);
            textView.setText(name);

            //定单数量
            quantity = ead.getQuantity();

            //总的奖金
            mTotalBonusTextView.setText(ead.getBcounter());

            //激活时间
            if (ead != null && ead.getActdate() != null) {
                mActivateTimeView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(ead.getActdate()));
            } else {
                mActivateTimeView.setText("未激活");
            }

            //1. 是否禁用
            int state = ead.getState();
            // State 1 shows the stop badge and state 2 the active badge plus the button checks;
            // any other state changes neither badge.
            switch (state) {
                case 1://禁用
                    getContentView().findViewById(R.id.detail_status_stop).setVisibility(View.VISIBLE);
                    getContentView().findViewById(R.id.detail_status_activate).setVisibility(View.GONE);
                    break;

                case 2://激活

                    getContentView().findViewById(R.id.detail_status_stop).setVisibility(View.GONE);
                    getContentView().findViewById(R.id.detail_status_activate).setVisibility(View.VISIBLE);

                    //2.1 转进休閑队按钮可用与否
                    if (availableBonus < quantity * 60) {
                        Button transferButton = (Button) getContentView().findViewById(R.id.account_extra_transfer_wallet);
                        transferButton.setEnabled(false);
                        transferButton.setTextColor(Color.parseColor("#CCCCCC"));
                    }

                    //2.2 兑换云积币按钮可用与否
                    if (availableBonus < 1) {//小于1不能兑换
                        Button exchangeButton = (Button) getContentView().findViewById(R.id.account_extra_exchange_yjcoin);
                        exchangeButton.setEnabled(false);
                        exchangeButton.setBackground(getBorderlessDisableGradientDrawable());
                    }
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The clicked button is disabled while its case runs and enabled again at the end of the
        // method.
        v.setEnabled(false);

        switch (v.getId()) {

            case R.id.account_extra_transfer_wallet://转金队钱包
                // Puts aid and a type value of 2 into DataManager before starting
                // TransferGoldFragment.
                DataManager.getInstance().push("aid", aid).push("requestType", 2);
                startIntent(new TransferGoldFragment());
                break;

            case R.id.account_extra_exchange_yjcoin://兑换云积币
                // Puts aid and an exchange type of 7 into DataManager before starting
                // ExchangeFragment.
                DataManager.getInstance().push("aid", aid).push("exchangeType", 7);
                startIntent(new ExchangeFragment());
                break;

            case R.id.account_extra_activate:
                // A new keyboard is built on every activate click, even when the dialog is reused;
                // the dialog reads the field when clicked, so it shows the newest keyboard.
                initKeyboard();
                if (activationDialog == null) {
                    activationDialog = AlertDialogFactory.createAlertDialog(
                            getContext(),
                            "账号激活",
                            String.format("激活账号需要扣除您账户中%d个豆种子，是否继续激活账户[%s]？", quantity * 69, name),
                            getString(R.string.button_cancel), getString(R.string.button_ok),
                            new AlertDialogFactory.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int index) {
                                    activationDialog.dismiss();

                                    //确定按钮：输入安全密码
                                    if (index == 1) {
                                        mPasswordKeyboard.show(v);
                                    }
                                }
                            });
                }
                // Avoids calling show on a dialog that is already showing when the button is
                // clicked again.
                if (activationDialog != null && !activationDialog.isShowing()) {
                    activationDialog.show();
                }
                break;
        }

        v.setEnabled(true);
    }


    /**
     * 初始化安全密码输入框
     */
    private void initKeyboard() {
        mPasswordKeyboard = new PasswordKeyboard(getActivity());
        mPasswordKeyboard.setOnClickForgetPasswordListener(new PasswordKeyboard.OnClickForgetPasswordListener() {
            @Override
            public void onClickForgetPassowrd() {
                // The keyboard is hidden before forgetPasswd runs.
                mPasswordKeyboard.hide();
                forgetPasswd();
            }
        }).setOnInputCompleteListener(new PasswordKeyboard.OnInputCompleteListener() {
            @Override
            public void onInputComplete(View contentView, String text) {
                mPwdText = text;
                // Set only now, so a cancelled or left activation is never sent on resume.
                requestType = REQUEST_TYPE_ACTIVATE_ACCOUNT;
                // Switches the keyboard to its loading state; the activation reply or exception in
                // loadData switches it back.
                mPasswordKeyboard.toggleLoading();
                loadData();
            }
        }).initKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard is built from the activity rather than this fragment's views, so it is
        // hidden here when one was created.
        if (mPasswordKeyboard != null) mPasswordKeyboard.hide();
    }
}
