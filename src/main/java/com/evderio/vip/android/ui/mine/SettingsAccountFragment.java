/*
 * Shows a payment-password row and an identity-verification row, each opening its own screen. It
 * keeps the verification state current: each onResume fetches the user's extra info for userid on
 * a worker thread. A successful reply replaces the fragment's userInfo, the DataManager copy and
 * the local database row before the row text is redrawn.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

/**
 * 账户安全：身份认证和支付密码
 */
public class SettingsAccountFragment extends ActionBarFragment implements View.OnClickListener {

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("账户安全");
        return inflater.inflate(R.layout.fragment_mine_settings_account, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // setRow returns the row, so the listener goes on the same view; the "modify" value keeps
        // "not set" from showing.
        ProfileFragment.setRow(contentView.findViewById(R.id.settings_account_paypasswd), "支付密码", "修改").setOnClickListener(this);
        // This row's text is filled by showAuthState, which runs now and again after each
        // successful reply.
        contentView.findViewById(R.id.settings_account_rnname).setOnClickListener(this);
        showAuthState();
    }

    private void showAuthState() {
        // A null state or any value outside -2..1 leaves this null, which setRow shows as "not
        // set".
        String state = null;
        if (userInfo != null && userInfo.getAuthState() != null) {
            // For example authState 1 gives "verified", -2 "under review" and -1 "rejected".
            switch (userInfo.getAuthState()) {
                case -2: state = "审核中"; break;
                case -1: state = "未通过"; break;
                case 0: state = "未认证"; break;
                case 1: state = "已认证"; break;
            }
        }
        // Looks the row up through getContentView each time, so the method also works when the
        // network reply calls it.
        ProfileFragment.setRow(getContentView().findViewById(R.id.settings_account_rnname), "身份认证", state);
    }

    /**
     * 每次回到本页都重新获取用户扩展信息，认证状态以服务器为准
     */
    @Override
    public void onResume() {
        super.onResume();
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    message.obj = getWebServiceAuthorization().getUserInfo("YOUR_APP_KEY", userid);
                    message.what = 1;
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // An error (what -1) or an empty reply is ignored, leaving the earlier state on
                // screen.
                if (msg != null && msg.what == 1 && msg.obj != null) {
                    com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                    if (message != null && message.getState() == 1) {
                        UserInfo info = JSONUtils.toBean(JSONUtils.toJson(message.getData()), UserInfo.class);
                        if (info != null) {
                            // Written in three places so this screen, the shared session and the
                            // stored copy agree; a database failure is only printed.
                            userInfo = info;
                            DataManager.getInstance().setUserInfo(info);
                            try {
                                UserService.getInstance(getContext()).update(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showAuthState();
                        }
                    } else if (message != null) {
                        // Any parsed reply whose state is not 1 goes to doForbidden with the
                        // server's error text.
                        doForbidden(message.getError());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_account_rnname:
                startIntent(new SettingsAccountRNNameFragment());
                break;
            case R.id.settings_account_paypasswd:
                startIntent(new UpdatePaymentPasswordFragment());
                break;
        }
    }
}
