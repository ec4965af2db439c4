/*
 * Logs a user in against the backend and makes the reply the current session. A click reads the
 * form and runs authenticate on a worker thread. The reply goes to a callback on the UI thread,
 * which either reports an error or hands the reply's data to loggedIn. loggedIn replaces the
 * stored User and UserInfo rows, fills DataManager, opens the launch activity and closes this one.
 */
package com.evderio.vip.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.HessianProxyEnhanceFactory;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.synetec.evderio.webservice.PushMessage;

import java.util.Map;

import org.jalvovel.android.bkloader.ThreadUtils;
import org.jalvovel.android.orm.Condition;

/**
 * 登录：用户名和密码经 Authorization.authenticate 认证，应答的 User 与 UserInfo 存入 user.db 和
 * DataManager，然后进入主界面（本应用的启动界面）。
 * 被强制退出（"logout_info" 2）或账号被禁用（1）时，显示 DataManager 中 PushMessage 所带的原因。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText mUnameView;
    private EditText mPasswdView;
    private View mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUnameView = (EditText) findViewById(R.id.login_uname);
        mPasswdView = (EditText) findViewById(R.id.login_passwd);
        mButton = findViewById(R.id.button);
        mButton.setOnClickListener(this);

        String uname = getIntent().getStringExtra("USER_NAME");
        if (uname != null) {
            mUnameView.setText(uname);
        }
        // Any other value shows no dialog, including the default 0 when the extra is absent.
        int logoutInfo = getIntent().getIntExtra("logout_info", 0);
        if (logoutInfo == 1 || logoutInfo == 2) {
            PushMessage.Event event = logoutInfo == 1 ? PushMessage.Event.USER_DISABLE : PushMessage.Event.USER_FORCED_EXIT;
            String reason = event.title;
            // remove takes the PushMessage out of DataManager, so a reason is shown only once.
            // Without a content entry, the event's title serves as both heading and reason.
            PushMessage pm = (PushMessage) DataManager.getInstance().remove(PushMessage.class.getName());
            if (pm != null && pm.getData() instanceof Map && ((Map) pm.getData()).get("content") != null) {
                reason = String.valueOf(((Map) pm.getData()).get("content"));
            }
            AlertDialogFactory.createAlertDialog(this, event.title, reason).setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the user name is trimmed; the password is sent exactly as typed.
        final String uname = mUnameView.getText().toString().trim();
        final String passwd = mPasswdView.getText().toString();
        if (uname.length() == 0 || passwd.length() == 0) {
            Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until the response arrives, so repeated taps cannot start parallel
        // logins.
        mButton.setEnabled(false);
        ThreadUtils.doWork(this, new ThreadUtils.OnRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                android.os.Message msg = handler.obtainMessage();
                try {
                    HessianProxyEnhanceFactory factory = HessianProxyEnhanceFactory.getInstance();
                    // The reply-format and overload settings are set on the shared factory before
                    // the proxy is created.
                    factory.setHessian2Reply(false);
                    factory.setOverloadEnabled(true);
                    msg.obj = factory.createWebServiceAuthorization().authenticate("YOUR_APP_KEY", uname, passwd);
                    // what 1 carries the raw reply in obj and what -1 carries the exception; the
                    // handler delivers either one to the response listener.
                    msg.what = 1;
                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }, new ThreadUtils.OnResponseListener() {
            @Override
            public void onHttpResponse(android.os.Message msg) {
                mButton.setEnabled(true);
                if (msg.what == -1) {
                    Toast.makeText(LoginActivity.this, ((Exception) msg.obj).getMessage() + "", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 1 && msg.obj != null) {
                    Message message = JSONUtils.toBean(msg.obj.toString(), Message.class);
                    // Only a parsed reply whose state equals Message.SUCCESS logs in. A parsed
                    // failure shows its error in a dialog, and a reply that does not parse shows
                    // nothing.
                    if (message != null && message.getState() != null && message.getState() == Message.SUCCESS) {
                        loggedIn((Map) message.getData());
                    } else if (message != null) {
                        AlertDialogFactory.createAlertDialog(LoginActivity.this, null, message.getError())
                                .setCanceledOnTouchOutside(true);
                    }
                }
            }
        });
    }

    private void loggedIn(Map data) {
        // Each part of the reply map is turned back into JSON and read as its bean type.
        User user = JSONUtils.toBean(JSONUtils.toJson(data.get("user")), User.class);
        UserInfo userInfo = JSONUtils.toBean(JSONUtils.toJson(data.get("userInfo")), UserInfo.class);
        // Status 1 marks this row as the logged-in user that VipApplication.restoreUser looks for
        // on the next start.
        user.setStatus(1);
        UserService userService = UserService.getInstance(this);
        try {
            // Deleting by id before inserting replaces any earlier row for the same user instead
            // of adding a duplicate.
            userService.delete(new Condition(User.class).eq("id", user.getId()));
            userService.insert(user);
            if (userInfo != null) {
                userService.delete(new Condition(UserInfo.class).eq("userid", user.getId()));
                userService.insert(userInfo);
            }
        } catch (Exception e) {
            // A storage failure is only printed; the session in DataManager is still set, but it
            // will not survive a restart.
            e.printStackTrace();
        }
        DataManager.getInstance().setUser(user).setUserInfo(userInfo);
        DataManager.getInstance().setUserid(user.getId());

        Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (main != null) {
            // CLEAR_TOP closes any activities above an already running launch activity instead of
            // stacking a new copy on them.
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
        }
        finish();
    }
}
