/*
 * Drives LoginActivity under Robolectric. One test leaves the password blank and expects the
 * screen to stop locally with a toast. The other sends a wrong password to Backend, waits for the
 * reply and reads the reason shown in the latest dialog.
 */
package com.evderio.vip.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anEmptyFieldGetsANoticeAndNoCall() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_uname)).setText("alice");
        // Only the user name was filled, so this click should stop at the empty-field check before
        // any request goes out.
        activity.findViewById(R.id.button).performClick();

        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        // a call in progress disables the button until its reply
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    private static LoginActivity logIn(String uname, String passwd) {
        Backend.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_uname)).setText(uname);
        ((EditText) activity.findViewById(R.id.login_passwd)).setText(passwd);
        activity.findViewById(R.id.button).performClick();
        // The button is enabled again only once the reply has been handled, so its state is the
        // wait condition.
        Backend.await(() -> activity.findViewById(R.id.button).isEnabled());
        return activity;
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheBackendsReason() {
        LoginActivity activity = logIn("alice", "wrong");

        // A refused login leaves the activity open rather than finishing it.
        assertTrue(!activity.isFinishing());
        TextView message = (TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("用户名或密码错误。", message.getText().toString());
    }
}
