/*
 * Lets the user link another account by typing its username and password, sending them to the web
 * service and closing the screen once the server reports success. A click on the button starts one
 * request and sets the isSubmit flag; the request callback fills a Message and sends it through
 * the handler, and the response callback reads it. Every reply clears the flag, so the form can be
 * sent again after a failure.
 */
package com.evderio.vip.android.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;

public class AssociatedFragment extends ActionBarFragment implements View.OnClickListener {
    private static final String TAG = AssociatedFragment.class.getSimpleName();

    private EditText mUsername;
    private EditText mPassword;
    private Button mButton;

    /**
     * Guards against sending twice: set in onClick before loadData runs and cleared in each
     * response branch, so clicks made while it is true are ignored.
     */
    boolean isSubmit;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("关联账户");
        return inflater.inflate(R.layout.fragment_associated_account, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mUsername = (EditText) contentView.findViewById(R.id.associated_account_uname);
        mPassword = (EditText) contentView.findViewById(R.id.associated_account_password);
        mButton = (Button) contentView.findViewById(R.id.button);

        mButton.setText("确定关联");
        mButton.setOnClickListener(this);
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message msg = handler.obtainMessage();
                try {
                    msg.what = 1;
                    // The password goes through getEncryptPublicKey before it is sent, while the
                    // username is sent as typed.
                    msg.obj = getWebServiceYj().relatedAccount("YOUR_APP_KEY", userid, mUsername.getText().toString(),
                            getEncryptPublicKey(mPassword.getText().toString()));
                } catch (Exception e) {
                    // what = -1 with the exception as obj marks a failed call for the response
                    // side.
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A thrown call only clears the flag, with no alert, so the button works again.
                if (msg.what == -1) {
                    isSubmit = false;
                    return;
                }

                Log.i(TAG, msg.obj.toString());
                switch (msg.what) {
                    case 1:
                        isSubmit = false;
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        // On success finish() closes the screen; otherwise the server's error text
                        // is shown and the user may retry.
                        if (responseSuccess(message)) {
                            finish();
                        } else {
                            alert(message.getError());
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                if (!isSubmit) {
                    isSubmit = true;
                    loadData();
                }
                break;
        }
    }
}
