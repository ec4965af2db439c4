package com.evderio.vip.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;
import com.synetec.evderio.webservice.PushMessage;

import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.jalvovel.android.orm.Condition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anEmptyFieldGetsANoticeAndNoCall() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_uname)).setText("alice");
        activity.findViewById(R.id.button).performClick();

        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        // a call in progress disables the button until its reply
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void aForcedExitShowsTheReasonAndTheUserName() {
        PushMessage pm = new PushMessage();
        pm.setEvent(PushMessage.Event.USER_FORCED_EXIT);
        pm.setData(Collections.singletonMap("content", "账号已在另一台设备登录"));
        DataManager.getInstance().push(PushMessage.class.getName(), pm);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("logout_info", 2).putExtra("USER_NAME", "alice");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertEquals("alice", ((EditText) activity.findViewById(R.id.login_uname)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("账号在其他设备登录", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("账号已在另一台设备登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    private static LoginActivity logIn(String uname, String passwd) {
        Backend.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_uname)).setText(uname);
        ((EditText) activity.findViewById(R.id.login_passwd)).setText(passwd);
        activity.findViewById(R.id.button).performClick();
        waitFor(() -> activity.findViewById(R.id.button).isEnabled());
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aSeededUserLogsInAndIsKept() throws Exception {
        LoginActivity activity = logIn("alice", "alice123");

        assertTrue(activity.isFinishing());
        User user = DataManager.getInstance().getUser();
        assertEquals("alice", user.getUname());
        assertEquals(user.getId().longValue(), DataManager.getInstance().getUserid());
        User saved = UserService.getInstance(activity).selectOne(User.class,
                new Condition(User.class).eq("id", user.getId()));
        assertEquals(Integer.valueOf(1), saved.getStatus());
        assertTrue(saved.getPublicKey().length() > 0);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheBackendsReason() {
        LoginActivity activity = logIn("alice", "wrong");

        assertTrue(!activity.isFinishing());
        TextView message = (TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("用户名或密码错误。", message.getText().toString());
    }
}
