/*
 * Second step of changing or resetting the payment password. It reads the mode and the identity
 * details that DataManager holds, collects the old password (update mode only), the new password
 * and its confirmation, and enables the submit button only when the new password is long enough
 * and matches. Pressing the button sends the request. If the reply asks for verification, a code
 * dialog is built, and confirming a six-character code resends the same request with that code.
 * Success shows a toast and closes the screen; any other state goes to doForbidden.
 */
package com.evderio.vip.android.ui.mine;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.constants.ReturnArgs;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.widget.MyActionBar;
import com.evderio.vip.widget.MyEditText;

public class UpdatePaymentPasswordStep2Fragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = UpdatePaymentPasswordStep2Fragment.class.getSimpleName();

    /**
     * Mode values stored under TYPE. TYPE_UPDATE shows the old-password field and makes check()
     * wait for it; the value is also sent to the server.
     */
    public static final int TYPE_UPDATE = 1, TYPE_RESET = 2;
    /**
     * Key for the mode. It is read with get rather than remove, so the entry stays in DataManager
     * after this screen reads it.
     */
    protected static final String TYPE = UpdatePaymentPasswordStep2Fragment.class.getSimpleName() + ".TYPE";

    private EditText mSrcPayPasswd;
    private EditText mPayPasswd, mConfirmPayPasswd;
    private Button mBtn;
    private int type;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_payment_password_step2, null, false);
    }

    @Override
    public void initViews(final View contentView) {
        super.initViews(contentView);
        setTitle(getString(R.string.update_payment_password_title));

        // The cast unboxes the stored value, so a missing TYPE entry throws NullPointerException
        // here.
        type = (int) DataManager.getInstance().get(TYPE);

        // remove takes each identity value out of DataManager, so a later screen will not see it;
        // a missing entry leaves the field null, and it is still sent with the request.
        name = (String) DataManager.getInstance().remove("name");
        idcard = (String) DataManager.getInstance().remove("idcard");
        recevier = (String) DataManager.getInstance().remove("recevier");

        // In reset mode the old-password views are never looked up, so srcpaypasswd stays null and
        // is sent as null to getEncryptPublicKey.
        if (type == TYPE_UPDATE) { // 修改支付密码
            contentView.findViewById(R.id.src_paypassword_layout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.src_paypassword_layout_line).setVisibility(View.VISIBLE);
            mSrcPayPasswd = (EditText) contentView.findViewById(R.id.src_paypasswd);
            mSrcPayPasswd.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    srcpaypasswd  = s.toString();

                    // Validation runs only when the old password reaches exactly six characters;
                    // check() does not look at its length.
                    if (srcpaypasswd.length() == 6) {
                        check();
                    }
                }
            });
        }

        mBtn = (Button) contentView.findViewById(R.id.button);
        mBtn.setOnClickListener(this);
        mBtn.setText("确认更改");
        // The button starts disabled and only check() can enable it.
        mBtn.setBackground(getDisableGradientDrawable());
        mBtn.setEnabled(false);

        mPayPasswd = (EditText) contentView.findViewById(R.id.paypasswd);
        mPayPasswd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                paypasswd = s.toString();

                // Each edit of either new-password field re-runs check(), so the button follows
                // the latest pair; for example "123456" against "12345" keeps it disabled.
                check();
            }
        });

        mConfirmPayPasswd = (EditText) contentView.findViewById(R.id.confirm_paypasswd);
        mConfirmPayPasswd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPaypasswd = s.toString();

                check();
            }
        });
    }

    /**
     * A field that was never edited makes check() return without touching the button. Only a
     * minimum length is enforced: "12345"/"12345" disables the button, while "123456"/"123456" and
     * "1234567"/"1234567" both enable it.
     */
    private void check() {
        if (type == TYPE_UPDATE && srcpaypasswd == null) {
            return;
        }

        if (paypasswd == null || confirmPaypasswd == null) {
            return;
        }

        if (paypasswd.length() < 6 || !confirmPaypasswd.equals(paypasswd)) {
            mBtn.setEnabled(false);
            mBtn.setBackground(getDisableGradientDrawable());
            return;
        }

        mBtn.setEnabled(true);
        mBtn.setBackgroundResource(R.drawable.selector_button_theme);
    }

    private String paypasswd, confirmPaypasswd;

    /**
     * State of the verification dialog, which is rebuilt on every createAndShowVCodeDialog call.
     */
    private AlertDialog mVCodeDialog;
    private Button confirmVCode;
    private MyEditText vcodeView;
    /**
     * The code stays null until the dialog is typed in, so the first request sends a null vcode.
     */
    private String vcode;

    private String name;
    private String idcard;
    private String recevier;
    private String srcpaypasswd;

    private void createAndShowVCodeDialog() {
        mVCodeDialog = AlertDialogFactory.createVCodeDialog(getContext());

        confirmVCode = (Button) mVCodeDialog.findViewById(R.id.confirm_vcode);
        confirmVCode.setOnClickListener(this);
        // Confirm stays disabled until the code is exactly six characters long; the watcher below
        // toggles it on every edit.
        confirmVCode.setEnabled(false);
        confirmVCode.setText("确定");

        vcodeView = (MyEditText) mVCodeDialog.findViewById(R.id.vcode);
        vcodeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                vcode = s.toString();

                if (s.length() == 6) {
                    confirmVCode.setEnabled(true);
                } else {
                    confirmVCode.setEnabled(false);
                }
            }
        });

        MyActionBar myActionBar = (MyActionBar) mVCodeDialog.findViewById(R.id.actionBar);
        // The back item only dismisses the dialog, so vcode keeps whatever was last typed and goes
        // with the next request.
        myActionBar.setOnLeftItemClickListener(new MyActionBar.OnLeftItemClickListener() {

            @Override
            public void onLeftItemClick(View v) {
                mVCodeDialog.dismiss();
            }
        });
    }

    /**
     * Only the value 1 is ever set; it selects the branch in both the request and the response
     * handler.
     */
    private int requestType;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The main button and the dialog's confirm button send the same request; the only
            // difference is that vcode is filled once the dialog has been used.
            case R.id.button:
            case R.id.confirm_vcode:
                requestType = 1;
                loadData();
                break;
        }
    }

    private void loadData() {

        // The first listener builds the Message from the call's result, or from the exception with
        // what set to -1, and sends it; the second listener receives that Message.
        runOnUiThread(new OnHttpRequestListener() {

            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();

                try {
                    switch (requestType) {
                        case 1:
                            // Both the old and the new password go through getEncryptPublicKey
                            // before they are sent; the confirmation is not sent.
                            message.obj = getWebServiceWallet().updatePayPassword("YOUR_SERVICE_SECRET", userid,
                                    getEncryptPublicKey(srcpaypasswd),
                                    getEncryptPublicKey(paypasswd), type, name, idcard, recevier, vcode);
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
                // An exception from the request is not null here, so its toString() is passed to
                // getMessage just like a reply.
                if (msg == null || msg.obj == null) {
                    return;
                }

                Log.i(TAG, msg + "");
                switch (requestType) {
                    case 1:
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        // The button is re-enabled before the reply is checked, even when parsing
                        // yields null.
                        mBtn.setEnabled(true);

                        if (message == null) {
                            return;
                        }

                        if (message.getState() == 1) {
                            // State 1 with data equal to VERIFICATION means the server wants a
                            // code, so the dialog is built; any other data with state 1 counts as
                            // success.
                            if (message.getData().equals(ReturnArgs.VERIFICATION.toString())) {
                                createAndShowVCodeDialog();
                            } else {
                                Toast.makeText(getContext(), "支付密码已更新成功。", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            // Any state other than 1 hands the server's error to doForbidden, and
                            // the screen stays open.
                            doForbidden(message.getError());
                        }

                        break;
                }
            }
        });
    }
}
