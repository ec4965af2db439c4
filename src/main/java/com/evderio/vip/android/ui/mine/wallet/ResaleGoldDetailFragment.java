/*
 * Shows one resale-gold record and lets the user cancel it while it is on sale or confirm it once
 * it has been subscribed. initViews chooses where the record comes from: a scanned QR link, an
 * object handed over through DataManager, or a stored id. initData renders a record that was
 * fetched or handed over. Every server call goes through loadData, and the shared requestType
 * field picks the call: 0 fetches, 1 cancels and 2 confirms with an encrypted password. Cancel and
 * confirm start from onClick dialogs, and confirm first opens a PasswordKeyboard whose completed
 * input sends the request.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.evderio.vip.android.activity.QRCodeCaptureActivity;
import com.evderio.vip.android.annotation.Action;
import com.evderio.vip.android.beans.UserResaleGold;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

@Action("resale_gold_detail")
public class ResaleGoldDetailFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = ResaleGoldDetailFragment.class.getSimpleName();
    /**
     * Detail rows in display order, matched by index to titles and to the values built in
     * initData. The third row shows the shopping-coin count and the fourth (record_pitax) shows
     * getExtra.
     */
    private static final int[] ids = new int[]{R.id.record_received, R.id.record_poundage, R.id.record_shoppingCoin, R.id.record_pitax, R.id.record_id, R.id.record_recaccount, R.id.record_applydate, R.id.record_saledate, R.id.record_agent, R.id.record_agent_mobile, R.id.record_result};
    /**
     * Chooses both the request that loadData sends and the message.what that its reply carries: 0
     * fetch (the default), 1 cancel, 2 confirm. It is set again before each cancel or confirm, so
     * the reply handler reads the value of the latest request.
     */
    private int requestType;
    private Uri uri;
    /**
     * Record id used only by the fetch request. It is set from the QR link or from DataManager
     * before loadData runs.
     */
    private long id;
    private String[] titles;
    private UserResaleGold mUserResaleGold;
    private AlertDialog mCancelDialog;
    private AlertDialog mConfirmDialog;
    private PasswordKeyboard mPasswordKeyboard;
    /**
     * Password typed on the keyboard. It is kept until the confirm request passes it through
     * getEncryptPublicKey.
     */
    private String mPwdText;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("金豆出售明细");
        return inflater.inflate(R.layout.fragment_mine_wallet_resale_gold_detail, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        // remove takes the scanned link out of DataManager, so it is handled only once. A link
        // needs both uid and id parameters. If its uid differs from the logged-in user, an error
        // is shown and nothing is loaded; for example, uid=7 while userid is 9.
        uri = (Uri) DataManager.getInstance().remove(QRCodeCaptureActivity.class.getName());
        if (uri != null && uri.getQueryParameter("uid") != null && uri.getQueryParameter("id") != null) {
            long uid = Common.toLong(uri.getQueryParameter("uid"));
            if (uid != userid) {
                Toast.makeText(getContext(), "无效的uid！", Toast.LENGTH_LONG).show();
            } else {
                id = Common.toLong(uri.getQueryParameter("id"));
                loadData();
            }
        } else {
            // When no link with both parameters exists, an object stored in DataManager is taken
            // first and shown without a network call. Otherwise the id stored under the class name
            // plus ".id" is read with get rather than remove, so it stays stored, and the record
            // is fetched.
            mUserResaleGold = (UserResaleGold) DataManager.getInstance().remove(UserResaleGold.class.getName());
            if (mUserResaleGold != null) {
                initData();
                requestType = 1;
            } else {
                id = Common.toLong(DataManager.getInstance().get(UserResaleGold.class.getName() + ".id"));
                loadData();
            }
        }
    }

    /**
     * Renders mUserResaleGold and does nothing while it is null. Unlike the withdrawal list,
     * missing values become "--", so every row stays visible.
     */
    private void initData() {
        if (mUserResaleGold != null) {
            if (titles == null) {
                titles = getString(R.string.resale_gold_record_item_detail_all).split(",");
            }

            String status = "";
            switch (mUserResaleGold.getStatus()) {
                case  -1:
                    status = "出售失败(用户撤销)";
                    break;
                case  0:
                    status = "出售中";
                    break;
                case  1:
                    status = "已认购，等待确认";
                    break;
                case  2:
                    status = "交易成功";
                    break;
            }

            // The account row shows only the last four characters; for example, an account ending
            // in 5678 shows 5678 inside the tail-number text.
            Object[] values = new Object[]{getMoneyString(mUserResaleGold.getReceived()),
                    getMoneyString(mUserResaleGold.getPoundage()),
                    Common.toInteger(mUserResaleGold.getSpcoin()),
                    getMoneyString(mUserResaleGold.getExtra()),
                    mUserResaleGold.getId(),
                    mUserResaleGold.getAccount() == null ? "--" : "尾号(" + mUserResaleGold.getAccount().substring(mUserResaleGold.getAccount().length() - 4) + ")",
                    mUserResaleGold.getApplyDate() == null ? "--" : DATE_FORMAT.format(mUserResaleGold.getApplyDate()),
                    mUserResaleGold.getSaleDate() == null ? "--" : DATE_FORMAT.format(mUserResaleGold.getSaleDate()),
                    mUserResaleGold.getAgentName() == null ? "--" : mUserResaleGold.getAgentName(),
                    mUserResaleGold.getAgentMobile() == null ? "--" : mUserResaleGold.getAgentMobile(),
                    status
            };
            for (int i = 0; i < ids.length; i++) {
                loadTitleValue(getContentView().findViewById(ids[i]), titles[i], String.valueOf(values[i]));
            }
            ((TextView) getContentView().findViewById(R.id.title_textView)).setText(titles[titles.length - 1]);

            TextView valueView = (TextView) getContentView().findViewById(R.id.value_textView);
            valueView.setText("-" + mUserResaleGold.getQuantity());
            // The quantity gets a minus sign. Its colour is red, black, blue or the accent colour
            // for statuses -1, 0, 1 and 2.
            switch (mUserResaleGold.getStatus()) {
                case -1:
                    valueView.setTextColor(Color.RED);
                    break;
                case 0:
                    valueView.setTextColor(Color.BLACK);
                    break;
                case  1:
                    valueView.setTextColor(Color.BLUE);
                    break;
                case  2:
                    valueView.setTextColor(getResources().getColor(R.color.colorAccent));
                            break;
            }

            // The operation bar is hidden first, so a re-render after a status change drops the
            // old buttons. Status 0 then shows cancel, status 1 shows confirm, and any other
            // status shows neither.
            getContentView().findViewById(R.id.resale_gold_oper).setVisibility(View.GONE);
            if (mUserResaleGold.getStatus() == 0) {
                getContentView().findViewById(R.id.resale_gold_oper).setVisibility(View.VISIBLE);
                Button cancelBtn = (Button) getContentView().findViewById(R.id.resale_gold_oper_cancel);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText("撤销");
                cancelBtn.setOnClickListener(this);
            } else if (mUserResaleGold.getStatus() == 1) {
                getContentView().findViewById(R.id.resale_gold_oper).setVisibility(View.VISIBLE);
                Button confirmBtn = (Button) getContentView().findViewById(R.id.resale_gold_oper_confirm);
                confirmBtn.setVisibility(View.VISIBLE);
                confirmBtn.setText("确认出售");
                confirmBtn.setOnClickListener(this);
            }
        }
    }

    private void loadData() {
        // The request listener builds a Message tagged with requestType and passes it to the
        // handler. The response listener then branches on msg.what.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                message.what = requestType;

                try {
                    switch (requestType) {
                        case  0:
                            message.obj = getWebServiceWallet().getResaleGoldRecord("YOUR_APP_KEY", id, userid);
                            break;
                        case  1:
                            message.obj = getWebServiceWallet().cancelResaleGold("YOUR_APP_KEY", mUserResaleGold.getId(), userid);
                            break;
                        case  2:
                            message.obj = getWebServiceWallet().confirmResaleGold("YOUR_APP_KEY", mUserResaleGold.getId(), userid, getEncryptPublicKey(mPwdText));
                            break;
                    }
                } catch (Exception e) {
                    message.obj = e;
                    message.what = -1;
                }

                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // Replies whose message or object is null are dropped.
                if (msg != null && msg.obj != null) {
                    com.evderio.vip.utils.Message message;
                    switch (msg.what) {
                        case  -1:
                            catchException(msg.obj);
                            // A failed confirm gives the keypad back, as its reply would.
                            if (requestType == 2) {
                                mPasswordKeyboard.toggleLoading();
                            }
                            break;
                        case  0:
                            // Only state 1 replaces the record and re-renders. Any other state
                            // leaves the screen as it was.
                            message = getMessage(msg.obj.toString());
                            if (message != null && message.getState() == 1) {
                                mUserResaleGold = JSONUtils.toBean(JSONUtils.toJson(message.getData()), UserResaleGold.class);
                                initData();
                            }
                            break;
                        case  1:
                            // A successful cancel closes the screen. Otherwise the server's error
                            // text is shown.
                            message = getMessage(msg.obj.toString());
                            if (message != null) {
                                if (message.getState() == 1) {
                                    Toast.makeText(getContext(), "撤销成功。", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    alert(message.getError());
                                }
                            }
                            break;
                        case  2:
                            // Clears the loading state that onInputComplete turned on, before the
                            // reply is examined.
                            mPasswordKeyboard.toggleLoading();
                            message = getMessage(msg.obj.toString());
                            if (message != null) {
                                // Any state but 1 is passed back to the keyboard; state 1 is
                                // success.
                                if (message.getState() != 1) {
                                    mPasswordKeyboard.analyzeResponse(message);
                                } else {
                                    mPasswordKeyboard.hide();
                                    Toast.makeText(getContext(), "交易成功。", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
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
            case  R.id.resale_gold_oper_cancel:
                if (mCancelDialog == null) {
                    // The dialog is built once and reused on later taps. Only index 1 goes on to
                    // send the cancel request (requestType 1).
                    mCancelDialog = AlertDialogFactory.createAlertDialog(getContext(), "温馨提示", "您是否要取消选择的金豆出售条目？", getString(R.string.button_cancel), getString(R.string.button_ok), new AlertDialogFactory.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int index) {
                            mCancelDialog.dismiss();

                            if (index == 1) {
                                requestType = 1;
                                loadData();
                            }
                        }
                    });
                }

                if (mCancelDialog != null && !mCancelDialog.isShowing()) {
                    mCancelDialog.show();
                }

                break;
            case  R.id.resale_gold_oper_confirm:
                if (mConfirmDialog == null) {
                    // Also built once and reused. Index 1 builds a fresh keyboard and shows it
                    // rather than calling the server directly.
                    mConfirmDialog = AlertDialogFactory.createAlertDialog(getContext(), "温馨提示", "操作前请确保对方已将资金转入您的账户中，是否继续确认出售？", getString(R.string.button_cancel), getString(R.string.button_ok), new AlertDialogFactory.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int index) {
                            mConfirmDialog.dismiss();

                            if (index == 1) {
                                initKeyboard();
                                mPasswordKeyboard.show(v);
                            }
                        }
                    });
                }

                if (mConfirmDialog != null && !mConfirmDialog.isShowing()) {
                    mConfirmDialog.show();
                }

                break;
        }
    }

    /**
     * Creates a new PasswordKeyboard for each confirmation. Tapping forget-password hides it and
     * calls forgetPasswd. Completed input stores the text, puts the keyboard into loading and
     * sends the confirm request (requestType 2); the reply, or a failure, turns loading back off.
     */
    private void initKeyboard() {
        mPasswordKeyboard = new PasswordKeyboard(getActivity());
        mPasswordKeyboard
                .setOnClickForgetPasswordListener(new PasswordKeyboard.OnClickForgetPasswordListener() {
                    @Override
                    public void onClickForgetPassowrd() {
                        mPasswordKeyboard.hide();
                        forgetPasswd();
                    }
                }).setOnInputCompleteListener(new PasswordKeyboard.OnInputCompleteListener() {
            @Override
            public void onInputComplete(View contentView, String text) {
                mPwdText = text;
                mPasswordKeyboard.toggleLoading();
                requestType = 2;
                loadData();
            }
        }).initKeyboard();
    }

    /**
     * Hides a keyboard that may still be open when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPasswordKeyboard != null) {
            mPasswordKeyboard.hide();
        }
    }
}
