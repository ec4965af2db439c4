/*
 * Sends push broadcasts to the app's receiver and checks what each event does. A forced exit from
 * another device opens LoginActivity with a dialog, while one naming this device's id is ignored.
 * Broadcasts with no event name are dropped. Top-up and payment messages are stored and counted in
 * MessageBoxFragment, while a system message is not. Each push is a JSON body in the
 * custom-content extra, and the main looper is idled so the receiver runs before the checks.
 */
package com.evderio.vip.android.recevier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.LoginActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.MyPushMessage;
import com.evderio.vip.android.db.MessageService;
import com.evderio.vip.android.ui.MessageBoxFragment;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.Installation;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.jalvovel.android.orm.Condition;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // message.db and the cache file outlive a test (their owners are one per JVM)
        MessageService.getInstance(app).delete(new Condition(MyPushMessage.class));
        FileUtils.getInstance().removeCacheFile(MessageBoxFragment.PUSH_MSG_MY_ASSET_FILE_NAME);
    }

    private void push(String event, String content, String extra) {
        // The JSON is built by concatenation without escaping, so content and extra must not
        // contain quotes or backslashes.
        String json = "{\"eventName\":\"" + event + "\",\"data\":{\"content\":\"" + content + "\",\"extra\":\"" + extra + "\"}}";
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, json));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aForcedExitFromAnotherDeviceReturnsToTheLogInScreenWithItsReason() {
        push("USER_FORCED_EXIT", "账号已在另一台设备登录", "another-device");

        // The receiver starts LoginActivity through the application, so the started intent is read
        // from the application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the activity from that intent is what raises the dialog, with the pushed
        // content as its message.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("账号在其他设备登录", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("账号已在另一台设备登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aForcedExitForThisDeviceIsIgnored() {
        // Passing this device's own id as extra is what makes the forced exit be ignored.
        push("USER_FORCED_EXIT", "", Installation.getDeviceId());

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushesThatNameNoEventAreDropped() {
        // One broadcast is a feedback broadcast for a shown notification with empty custom
        // content. The other is a push whose JSON has no eventName. Neither should start anything.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_NOTIFACTION_SHOWED)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, ""));
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"value\"}"));
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void assetMessagesShowInTheMessageBoxWithTheirCount() {
        push("TOPUP", "充值 100 金豆", "");
        push("PAYMENT_YJCOIN", "支付 20 豆种子", "");
        push("SYSTEM_MESSAGE", "不计入", "");

        SubActivity box = Robolectric.buildActivity(SubActivity.class, new Intent(app, SubActivity.class)
                .putExtra("FRAGMENT_", new MessageBoxFragment())).setup().get();
        // Three pushes went in, but only the two asset events are counted.
        assertEquals("新消息 2 条", ((TextView) box.findViewById(R.id.message_box_count)).getText().toString());
        ListView list = (ListView) box.findViewById(R.id.message_box_list);
        assertEquals(2, list.getAdapter().getCount());
        // The list runs newest first: the payment, pushed second, is row 0 and the top-up is row
        // 1.
        assertEquals("支付信息", ((java.util.Map) list.getAdapter().getItem(0)).get("title"));
        assertEquals("充值已到账", ((java.util.Map) list.getAdapter().getItem(1)).get("title"));
    }
}
