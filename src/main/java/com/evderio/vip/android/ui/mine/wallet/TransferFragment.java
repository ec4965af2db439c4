/*
 * Sends an amount to another user through three requests that share one loadData path, chosen by
 * requestType. First the receiver is looked up, either by the typed account or by a scanned uid; a
 * successful lookup stores the receiver's id in to and shows their names. The send button needs a
 * found receiver and a positive amount; it then opens the password keypad, and finishing the input
 * submits the transfer. Each reply comes back as a handler Message whose what field names the
 * request it answers.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.QRCodeCaptureActivity;
import com.evderio.vip.android.annotation.Action;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.android.ui.ResultFragment;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;

import java.util.Map;

/**
 * 转账：把豆种子转给另一个用户。收款人按账号查找，或来自扫描的二维码（参数 uid）；支付密码确认后提交。
 */
@Action("transfer.do|tf")
public class TransferFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * RecordTransactionAdapter's type 1, "转账".
     */
    private static final int TRANS_TYPE = 1;

    private EditText mAccount;
    private EditText mQuantity;
    private TextView mUname;
    private PasswordKeyboard mPasswordKeyboard;
    /**
     * Receiver id from the last successful lookup; null until one succeeds, cleared before each
     * search, and required before a transfer can start.
     */
    private Long to;
    /**
     * Set only from a scanned code and used only by lookup type 1.
     */
    private long uid;
    /**
     * Amount text captured when send is pressed; used both in the transfer request and in the
     * result text.
     */
    private String money;
    /**
     * Keypad input, passed through getEncryptPublicKey only when the transfer request is built.
     */
    private String mPwdText;

    // 0: 按账号查找收款人; 1: 按二维码的 uid 查找收款人; 2: 转账
    private int requestType;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("转账");
        return inflater.inflate(R.layout.fragment_mine_wallet_transfer, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mAccount = (EditText) contentView.findViewById(R.id.transfer_account);
        mQuantity = (EditText) contentView.findViewById(R.id.transfer_quantity);
        mUname = (TextView) contentView.findViewById(R.id.transfer_uname);
        contentView.findViewById(R.id.transfer_search).setOnClickListener(this);
        contentView.findViewById(R.id.button).setOnClickListener(this);
        initKeyboard();

        Uri uri = (Uri) DataManager.getInstance().remove(QRCodeCaptureActivity.class.getName());
        // Only a scan that carries a uid query parameter starts a lookup; otherwise the receiver
        // must be found by typed account.
        if (uri != null && uri.getQueryParameter("uid") != null) {
            // The scan has been consumed, so the capture screen closes itself.
            getActivity().sendBroadcast(new Intent("com.evderio.vip.android.QRCodeCapture.close"));
            uid = Common.toLong(uri.getQueryParameter("uid"));
            requestType = 1;
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_search:
                // Clearing the receiver before searching means a failed search leaves no stale
                // receiver, so sending stays blocked until a lookup succeeds.
                to = null;
                mUname.setText("");
                requestType = 0;
                loadData();
                break;
            case R.id.button:
                money = mQuantity.getText().toString();
                if (to == null) {
                    Toast.makeText(getContext(), "请先查找收款人", Toast.LENGTH_SHORT).show();
                } else if (Common.toDouble(money) <= 0) {
                    shake(mQuantity);
                    Toast.makeText(getContext(), "请输入转账数量", Toast.LENGTH_SHORT).show();
                } else {
                    // The type is set to transfer before the keypad opens, because onInputComplete
                    // calls loadData without choosing a request itself.
                    requestType = 2;
                    mPasswordKeyboard.show(v);
                }
                break;
        }
    }

    private void initKeyboard() {
        mPasswordKeyboard = new PasswordKeyboard(getActivity());
        mPasswordKeyboard.setOnClickForgetPasswordListener(new PasswordKeyboard.OnClickForgetPasswordListener() {
            @Override
            public void onClickForgetPassowrd() {
                mPasswordKeyboard.hide();
                forgetPasswd();
            }
        }).setOnInputCompleteListener(new PasswordKeyboard.OnInputCompleteListener() {
            @Override
            public void onInputComplete(View contentView, String text) {
                // Stored for the transfer request; toggleLoading switches the keypad to its
                // waiting state until the reply toggles it back.
                mPwdText = text;
                mPasswordKeyboard.toggleLoading();
                loadData();
            }
        }).initKeyboard();
    }

    private void loadData() {
        // Read once, before the request callback, and captured as final for use inside it.
        final String account = mAccount.getText().toString().trim();
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what carries the request type so the response branch knows which reply it has;
                // any exception overwrites it with -1.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceWallet().getTransferReceiver("YOUR_APP_KEY", userid, account);
                            break;
                        case 1:
                            message.obj = getWebServiceWallet().getTransferReceiver2("YOUR_APP_KEY", userid, uid);
                            break;
                        case 2:
                            message.obj = getWebServiceWallet().transfer("YOUR_APP_KEY", userid, to, money, TRANS_TYPE, false, getEncryptPublicKey(mPwdText));
                            break;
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
                if (msg.what == -1) {
                    catchException(msg.obj);
                    // A failed transfer gives the keypad back, as its reply would.
                    if (requestType == 2) {
                        mPasswordKeyboard.toggleLoading();
                    }
                    return;
                }
                // The reply text is parsed into state, data and error; state -1 marks a refusal.
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                if (msg.what == 2) {
                    // Loading is turned off before the state is checked, so on a -1 reply the
                    // keypad is usable again and analyzeResponse shows the error.
                    mPasswordKeyboard.toggleLoading();
                    if (message.getState() == -1) {
                        mPasswordKeyboard.analyzeResponse(message);
                        return;
                    }
                    mPasswordKeyboard.hide();
                    // The result texts go into DataManager before ResultFragment starts, and
                    // finish closes this screen so back does not return to a sent transfer.
                    DataManager.getInstance().push("result-status", "转账成功")
                            .push("result-text1", "转账数量：" + money)
                            .push("result-text2", "收款人：" + mUname.getText());
                    startIntent(new ResultFragment());
                    finish();
                } else if (message.getState() == -1) {
                    // A refused lookup of either kind goes to doForbidden with the server's error
                    // text.
                    doForbidden(message.getError());
                } else {
                    // Lookup data is a map: id becomes the receiver, and uname and name are shown
                    // joined by a space.
                    Map<String, Object> receiver = (Map<String, Object>) message.getData();
                    to = Common.toLong(receiver.get("id"));
                    mUname.setText(getString(receiver, "uname") + " " + getString(receiver, "name"));
                }
            }
        });
    }
}
