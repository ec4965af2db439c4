/*
 * Lists the accounts saved in the local user database as rows, and tapping a row fills the user
 * name field. The button sends the typed name and password to the authorization service on a
 * worker thread. A reply with state 1 carries a data map with "user" and "userInfo" entries, which
 * switchTo stores and turns into the new session. switchTo then broadcasts a close action to the
 * main screen, restarts the app's launch activity and finishes this screen.
 */
package com.evderio.vip.android.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

import java.util.List;
import java.util.Map;

import org.jalvovel.android.orm.Condition;

/**
 * 切换登录账号：本机保存过的账号（user.db）中选一个或输入用户名，输入密码后登录，
 * 原账号在本机标为登出，新账号成为当前用户并回到主界面。
 */
public class LoginAccountFragment extends ActionBarFragment implements View.OnClickListener {

    private EditText mAccount;
    private EditText mPasswd;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("切换登录账号");
        return inflater.inflate(R.layout.fragment_mine_login_account, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mAccount = (EditText) contentView.findViewById(R.id.account);
        mPasswd = (EditText) contentView.findViewById(R.id.passwd);
        contentView.findViewById(R.id.button).setOnClickListener(this);

        LinearLayout accounts = (LinearLayout) contentView.findViewById(R.id.login_accounts);
        // Starts as null so a failed query leaves the list of saved accounts empty instead of
        // stopping the screen.
        List<User> users = null;
        try {
            // A Condition built from the class alone, with no filters added, selects every stored
            // User row.
            users = UserService.getInstance(getContext()).select(User.class, new Condition(User.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (users != null) {
            for (final User saved : users) {
                View row = getLayoutInflater().inflate(R.layout.fragment_mine_settings_item, accounts, false);
                // The row whose id equals userid reads "current account" and the others get an
                // empty string, which setRow shows as blank rather than "not set".
                ProfileFragment.setRow(row, saved.getUname(),
                        saved.getId() != null && saved.getId() == userid ? "当前账号" : "");
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row only fills the name and moves focus to the password;
                        // nothing is sent until the button is pressed.
                        mAccount.setText(saved.getUname());
                        mPasswd.requestFocus();
                    }
                });
                accounts.addView(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed but the password is sent exactly as typed, so spaces in a password
        // are kept.
        final String uname = mAccount.getText().toString().trim();
        final String passwd = mPasswd.getText().toString();
        if (uname.length() == 0 || passwd.length() == 0) {
            alert("请输入用户名和密码");
            return;
        }
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    // Runs on the worker thread: a returned reply goes back with what 1, a thrown
                    // exception with what -1 and the exception as obj.
                    message.obj = getWebServiceAuthorization().authenticate("YOUR_APP_KEY", uname, passwd);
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
                // A message with no obj is dropped without any feedback.
                if (msg == null || msg.obj == null) {
                    return;
                }
                if (msg.what == -1) {
                    catchException(msg.obj);
                    return;
                }
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                // State 1 means the login was accepted and data is a map; any other parsed state
                // only shows the server's error text.
                if (message != null && message.getState() == 1) {
                    switchTo((Map) message.getData());
                } else if (message != null) {
                    alert(message.getError());
                }
            }
        });
    }

    /**
     * The order matters: the database is written first, then DataManager is cleared and refilled,
     * and only then is the main screen closed and restarted, so the restarted screen reads the new
     * user. Database failures are printed and the switch still goes ahead with the in-memory
     * session.
     */
    private void switchTo(Map data) {
        User newUser = JSONUtils.toBean(JSONUtils.toJson(data.get("user")), User.class);
        UserInfo newUserInfo = JSONUtils.toBean(JSONUtils.toJson(data.get("userInfo")), UserInfo.class);
        // Status 1 marks the incoming user as logged in; the previous user is given status 0 just
        // below.
        newUser.setStatus(1);
        UserService userService = UserService.getInstance(getContext());
        try {
            // 原账号标为登出，保留在本机供下次切换
            if (user != null && user.getId() != null && !user.getId().equals(newUser.getId())) {
                User old = new User();
                old.setId(user.getId());
                old.setStatus(0);
                userService.update(old);
            }
            // Looked up by user name, so a name already stored is updated rather than inserted a
            // second time.
            if (userService.findUserByUName(newUser.getUname()) != null) {
                userService.update(newUser);
            } else {
                userService.insert(newUser);
            }
            if (newUserInfo != null) {
                // Stored extra info for this user id is deleted first, so the fresh copy replaces
                // whatever was kept for that id.
                userService.delete(new Condition(UserInfo.class).eq("userid", newUser.getId()));
                userService.insert(newUserInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the new user is set, so nothing cached for the previous account stays in
        // the session.
        DataManager.getInstance().clear();
        DataManager.getInstance().setUser(newUser).setUserInfo(newUserInfo);
        DataManager.getInstance().setUserid(newUser.getId());

        // 关闭原主界面，以新账号重新打开
        Intent closeIntent = new Intent();
        closeIntent.setAction("com.evderio.vip.android.activity.main.close");
        getActivity().sendBroadcast(closeIntent);
        // The launch intent can be null, in which case no activity is started and the screen only
        // finishes.
        Intent main = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        if (main != null) {
            // FLAG_ACTIVITY_CLEAR_TOP reuses the launch activity if it is already in the task and
            // removes the activities above it.
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
        }
        finish();
    }
}
