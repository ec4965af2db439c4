/*
 * Sets a new login password in one of two modes, chosen by the TYPE value in DataManager: update,
 * which also asks for the old password, or reset, which works from the receiver pushed by the
 * previous screen. Text watchers keep the field strings current and call check, which enables the
 * button only for a valid, confirmed password. A click sends updatePassword through loadData. The
 * reply either finishes the screen, reports an error, or asks for a six-character code in a dialog
 * whose confirm button runs the same request again, now with vcode filled in.
 */
package com.evderio.vip.android.ui.mine;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.constants.ReturnArgs;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.widget.MyActionBar;
import com.evderio.vip.widget.MyEditText;

/**
 * 分两种情况
 * 1 修改登录密码
 * 2 找回登录密码
 */
public class UpdatePasswordStep2Fragment extends ActionBarFragment implements View.OnClickListener{

    /**
     * DataManager key built from the simple class name, giving "UpdatePasswordStep2Fragment.TYPE";
     * callers push TYPE_UPDATE or TYPE_RESET under it.
     */
    protected static final String TYPE = UpdatePasswordStep2Fragment.class.getSimpleName() + ".TYPE";
    //修改
    public static final int TYPE_UPDATE = 1;
    //找回
    public static final int TYPE_RESET = 2;

    private EditText mSrcPasswd;
    private EditText mPasswd;
    private EditText mConfirmPasswd;

    /**
     * Stays null in reset mode, where its field is never wired; check only requires it in update
     * mode.
     */
    private String srcPasswd;
    private String passwd = "";
    private String confirmPasswd = "";

    // 1-修改 2-找回
    private int type;

    private Button mBtn;
    // 触发本次请求的按钮
    private View view;
    /**
     * Selects the branch in both the request and the response handler; onClick sets it to 1, the
     * only case either handles.
     */
    private int requestType;

    private String recevier;
    /**
     * Null on the first request; the code dialog's watcher fills it, so a request sent from the
     * dialog carries the code.
     */
    private String vcode;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_password_step2, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Read once here and sent as the receiver argument of every updatePassword call.
        recevier = (String) DataManager.getInstance().remove("recevier");
        mBtn = (Button) contentView.findViewById(R.id.button);
        mBtn.setOnClickListener(this);
        mBtn.setText("确定");
        mBtn.setBackground(getDisableGradientDrawable());
        mBtn.setEnabled(false);

        // The cast unboxes the stored Integer, so opening this fragment without pushing TYPE
        // throws NullPointerException here.
        type = (int)DataManager.getInstance().get(TYPE);
        if(type == TYPE_UPDATE) {
            setTitle(getString(R.string.update_password_title));
            contentView.findViewById(R.id.src_password_layout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.src_password_layout_line).setVisibility(View.VISIBLE);
            mSrcPasswd = (EditText) contentView.findViewById(R.id.src_passwd);
            mSrcPasswd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    srcPasswd = editable.toString();
                    // The old password only triggers check once it has six or more characters;
                    // shorter edits leave the button in its last state.
                    if(srcPasswd.length() >= 6) {
                        check();
                    }
                }
            });
        }else {
            setTitle("找回密码");
            userid = 0;
        }

        mPasswd = (EditText) contentView.findViewById(R.id.passwd);
        mPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                passwd = editable.toString();
                check();
            }
        });

        mConfirmPasswd = (EditText) contentView.findViewById(R.id.confirm_passwd);
        mConfirmPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                confirmPasswd = editable.toString();
                check();
            }
        });
    }

    private void check() {
        // In update mode srcPasswd is null until the old-password field is first edited, so the
        // button keeps its state until then.
        if(type == TYPE_UPDATE && srcPasswd == null) return;
        if(passwd == null) return;
        if(confirmPasswd == null) return;
        // Rules: at least 6 characters, equal to the confirmation, first character an ASCII
        // letter, at least one listed symbol and at least one digit. Example: "a1!bcd" passes,
        // "1abc!d" fails on its first character, and "abcdef1" fails for lack of a symbol.
        if(passwd.length() >= 6 && confirmPasswd.equals(passwd)
           && passwd.matches("^[a-zA-Z](.*)")
           && passwd.matches("(.*)[-`=\\\\\\[\\];',./~!@#$%^&*()_+|{}:\"<>?]+(.*)")
           && passwd.matches("(.*)\\d+(.*)")){
            mBtn.setEnabled(true);
            mBtn.setBackgroundResource(R.drawable.selector_button_theme);
        }else {
            mBtn.setEnabled(false);
            mBtn.setBackground(getDisableGradientDrawable());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
            // The dialog's confirm button takes the same path; the request is identical except
            // that vcode is now set.
            case R.id.confirm_vcode:
                // The triggering button is kept so the response can re-enable it; it is disabled
                // meanwhile to block repeated taps.
                view = v;
                view.setEnabled(false);
                requestType = 1;
                loadData();
                break;
            default:
        }
    }

    private Button confirmVCode;
    private AlertDialog mVCodeDialog;
    private MyEditText vcodeView;

    private void createAndShowVCodeDialog() {
        // A new dialog is built each time the server asks for a code, and its views replace the
        // previous references.
        mVCodeDialog = AlertDialogFactory.createVCodeDialog(getContext());
        confirmVCode = (Button)mVCodeDialog.findViewById(R.id.confirm_vcode);
        confirmVCode.setOnClickListener(this);
        confirmVCode.setEnabled(false);
        confirmVCode.setText("确定");

        vcodeView = (MyEditText)mVCodeDialog.findViewById(R.id.vcode);
        vcodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                vcode = editable.toString();
                // Only exactly six characters enable confirmation; shorter or longer input
                // disables it again.
                if(editable.length() == 6) {
                    confirmVCode.setEnabled(true);
                }else {
                    confirmVCode.setEnabled(false);
                }
            }
        });

        MyActionBar myActionBar = (MyActionBar) mVCodeDialog.findViewById(R.id.actionBar);
        myActionBar.setOnLeftItemClickListener(new MyActionBar.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                mVCodeDialog.dismiss();
            }
        });
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {

            @Override
            public void onHttpRequest(Handler handler) {
                // One message carries either the web-service result in obj or, on failure, what -1
                // with the exception. The finally block sends it in both cases, so the response
                // listener always runs.
                Message message = handler.obtainMessage();
                try{
                    switch (requestType) {
                        case 1:
                            String oldPasswd = null;
                            String newPasswd = null;

                            // Update mode encrypts both passwords with getEncryptPublicKey; reset
                            // mode leaves the old one null and sends the new one as Base64 of its
                            // default-charset bytes.
                            if(type == TYPE_UPDATE) {
                                oldPasswd = getEncryptPublicKey(srcPasswd);
                                newPasswd = getEncryptPublicKey(passwd);
                            }else {
                                newPasswd = Base64.encodeToString(passwd.getBytes(), Base64.DEFAULT);
                            }
                            // A userid of 0 is sent as null; reset mode sets userid to 0 in
                            // initViews.
                            message.obj = getWebServiceAuthorization().updatePassword("YOUR_APP_KEY", userid==0?null:userid, oldPasswd, newPasswd, vcode, null, recevier);
                            break;
                    }
                }catch (Exception e){
                    message.what = -1;
                    message.obj = e;
                }finally {
                    handler.sendMessage(message);
                }
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A reply without obj is dropped before the buttons are re-enabled, so they stay
                // disabled.
                if(msg == null || msg.obj == null){
                    return;
                }
                Log.i("ContentValues", msg + "");
                switch (requestType) {
                    case 1:

                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        // Both buttons are re-enabled before the reply is examined, whatever its
                        // outcome, so the user can retry.
                        view.setEnabled(true);
                        mBtn.setEnabled(true);
                        if(message!=null){
                            if (message.getState() == 1) {
                                // On state 1 the data is mapped to a User whose passwd field
                                // carries a marker: VERIFICATION means a code is needed and
                                // VERIFY_FAILURE means the code was wrong. Any other value, or a
                                // missing user or passwd, counts as success.
                                User user = JSONUtils.toBean(JSONUtils.toJson(message.getData()), User.class);
                                if(user != null && user.getPasswd() != null) {
                                    DataManager.getInstance().push(User.class.getName(), user);
                                    if(user.getPasswd().equals(ReturnArgs.VERIFICATION.toString())) {
                                        createAndShowVCodeDialog();
                                        // This break leaves the switch, so neither the success
                                        // toast nor finish runs.
                                        break;
                                    }else if(user.getPasswd().equals(ReturnArgs.VERIFY_FAILURE.toString())) {
                                        Toast.makeText(getContext(), "验证码错误。", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                                Toast.makeText(getContext(), "登录密码已更新。", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // Any state other than 1 goes to doForbidden with the server's
                                // error.
                                doForbidden(message.getError());
                            }
                        }
                        break;
                }
            }
        });
    }
}
