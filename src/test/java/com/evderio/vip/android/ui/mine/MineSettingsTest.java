/*
 * Runs the mine and settings screens against the backend and checks both screen state and the
 * backend's stored data. Every screen is opened as a fragment inside SubActivity. A screen that
 * one of them starts is followed with next, which consumes that started intent. Two helpers force
 * failures and undo them in finally. updating moves the backend clock into its refusing window,
 * and offline points Gateway.AUTHENTICATE at an unreachable port. Verification codes come from
 * store.lastCode for the phone number. DataManager is a shared singleton, so setUp clears it
 * before each test.
 */
package com.evderio.vip.android.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.LoginActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.evderio.vip.utils.RSA;
import com.synetec.evderio.server.Store;
import com.synetec.evderio.webservice.Gateway;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs through the mine screens against the backend stand-in (users 81-85 of its seed). */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {

    /**
     * The backend store, used to read codes and check saved rows.
     */
    private Store store;

    @Before
    public void setUp() {
        // Clearing the singleton keeps a user or pushed value from one test out of the next.
        DataManager.getInstance().clear();
        store = Backend.start().getStore();
    }

    private static void await(BooleanSupplier done) {
        Backend.await(done);
    }

    /** Opens the screen and lets its first requests answer. */
    private static SubActivity open(Intent intent) {
        // setup runs create, start and resume, and the await drains the requests the screen makes
        // on opening.
        SubActivity activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        await(() -> true);
        return activity;
    }

    private static SubActivity open(ActionBarFragment fragment) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", fragment));
    }

    /** The screen the given one opened with startIntent. */
    private static SubActivity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // followed once.
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searching from android.R.id.content covers the whole content of the activity.
        return text(a.findViewById(android.R.id.content), id);
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean started(Activity a, Class<?> cls) {
        // peek leaves the intent queued, so polling with started does not use up the intent that
        // next reads afterwards.
        Intent i = shadowOf(a).peekNextStartedActivity();
        // Only explicit intents have a component, and the check compares its class name with the
        // expected screen.
        return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
    }

    private static void clickItem(int index) {
        // The list belongs to the latest dialog, which is the option list the last tap opened.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(list).performItemClick(index);
    }

    /** Waits for the verification-code dialog, then types the code the stand-in sent to target. */
    private void enterCode(String target) throws InterruptedException {
        // The code dialog appears only after the send-code request answers, hence the wait for its
        // vcode field.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vcode) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.vcode)).setText(store.lastCode(target));
        d.findViewById(R.id.confirm_vcode).performClick();
    }

    /** Runs the step while the stand-in is in its 03:00-06:00 data update, which refuses every call. */
    private static void updating(Runnable step) {
        // Hour 4 lies in the 03:00-06:00 update window, in which the backend refuses every call.
        Backend.clockAt(4);
        try {
            step.run();
            // The await stays inside try, so the refused answers arrive while the clock is still
            // at 4.
            await(() -> true);
        } finally {
            // Resetting to hour 12 in finally stops a failing step from leaving later tests in the
            // refusing window.
            Backend.clockAt(12);
        }
    }

    /** Runs the step with authz.ws unreachable, so its calls throw. */
    private static void offline(Runnable step) {
        // The static address is saved and restored in finally because every later call in the run
        // reads the same field.
        String url = Gateway.AUTHENTICATE;
        // Nothing listens on port 1, so requests to this address fail to connect and throw.
        Gateway.AUTHENTICATE = "http://127.0.0.1:1/evderio/authz.ws";
        try {
            step.run();
            // Draining inside try delivers the failures before the address is restored.
            await(() -> true);
        } finally {
            Gateway.AUTHENTICATE = url;
        }
    }

    /** The text that a dialog up shows in the view id (R.id.text: a wait dialog, R.id.message: an alert), or null. */
    private static String shown(int id) {
        // The shown-dialogs list also holds dismissed dialogs, so only ones still showing count;
        // the first one with the view wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return ((TextView) d.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void settingsShowTheRowsAndClearTheCache() throws Exception {
        Backend.login("hank", "hank1234");
        // A 4096-byte file in the cache directory makes the shown cache size non-zero before
        // clearing.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.dat");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SubActivity a = open(new SettingsFragment());
        assertEquals("个人资料", text(a.findViewById(R.id.settings_account_info), R.id.title_textView));
        assertEquals(Common.getHideMobile("13800000085"), text(a.findViewById(R.id.settings_mobile), R.id.textView2));
        View space = a.findViewById(R.id.settings_space);
        assertFalse("0.0KB".equals(text(space, R.id.textView2)));

        space.performClick();
        // The yes button confirms clearing the cache.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(cached.exists());
        // The size row drops to 0.0KB once the file is gone.
        assertEquals("0.0KB", text(space, R.id.textView2));
    }

    @Test
    public void logOutGoesBackToTheLogInScreen() throws Exception {
        Backend.login("hank", "hank1234");
        SubActivity a = open(new SettingsFragment());
        // The bottom button opens the option list, where item 1 is log out and item 0 is switch
        // account.
        a.findViewById(R.id.button).performClick();
        clickItem(1);
        await(() -> started(a, LoginActivity.class));
        // Logging out removes the account from the local UserService store and clears the user in
        // DataManager.
        assertNull(UserService.getInstance(a).findUserByUName("hank"));
        assertNull(DataManager.getInstance().getUser());
    }

    @Test
    public void switchAccountLogsInAsASavedUser() throws Exception {
        Backend.login("alice", "alice123");
        // Two logins leave two saved accounts, with the second one current.
        User hank = Backend.login("hank", "hank1234");
        SubActivity a = open(new SettingsFragment());
        a.findViewById(R.id.button).performClick();
        clickItem(0);
        SubActivity b = next(a);
        LinearLayout saved = (LinearLayout) b.findViewById(R.id.login_accounts);
        // The saved-account row for the first account is looked up by title, and if it is absent
        // the click below throws.
        View alice = null;
        for (int i = 0; i < saved.getChildCount(); i++) {
            if ("alice".equals(text(saved.getChildAt(i), R.id.title_textView))) {
                alice = saved.getChildAt(i);
            }
        }
        alice.performClick();
        // Tapping a saved account fills the account field with its name, so only the password is
        // typed.
        assertEquals("alice", text(b, R.id.account));
        type(b, R.id.passwd, "alice123");
        b.findViewById(R.id.button).performClick();
        // The switch is done once DataManager's user id becomes 1.
        await(() -> DataManager.getInstance().getUserid() == 1L);
        assertEquals("alice", DataManager.getInstance().getUser().getUname());
        // The account switched away from stays saved locally with status 0.
        assertEquals(Integer.valueOf(0), UserService.getInstance(b).findUserByUName("hank").getStatus());
        assertTrue(b.isFinishing());
    }

    @Test
    public void profileSecurityAndAbout() throws Exception {
        Backend.login("hank", "hank1234");
        assertEquals("hank", text(open(new ProfileFragment()).findViewById(R.id.profile_uname), R.id.textView2));

        SubActivity a = open(new SettingsAccountFragment());
        // The real-name row reads its state from the backend, so the test waits for the unverified
        // text.
        await(() -> "未认证".equals(text(a.findViewById(R.id.settings_account_rnname), R.id.textView2)));
        a.findViewById(R.id.settings_account_paypasswd).performClick();
        // On the pay password screen, reset needs real-name verification first, so it only shows
        // the toast.
        next(a).findViewById(R.id.reset_password).performClick();
        assertTrue(toast("请前往设置--》账户安全--》身份认证进行身份认证！"));

        SubActivity about = open(new SettingsAboutFragment());
        // The version text begins with the app name.
        assertTrue(text(about, R.id.about_version).startsWith(about.getString(R.string.app_name)));
        // The update check answers with a dialog, which the wait expects to be showing.
        about.findViewById(R.id.about_update).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void realNameInTwoStepsEndsPending() throws Exception {
        Backend.login("erin", "erin1234");
        SubActivity b = realName("Li Na", "333333");
        // Submit turns on once the form of the second step has all three photos.
        assertTrue(b.findViewById(R.id.button).isEnabled());
        b.findViewById(R.id.button).performClick();
        // The code goes to the mobile number of user 82, the account logged in above.
        enterCode("13800000082");
        await(() -> started(b, SubActivity.class));
        SubActivity c = next(b);
        // The next screen shows its third layout with the pending-review title.
        assertEquals(View.VISIBLE, c.findViewById(R.id.settings_account_rnname_layout_3).getVisibility());
        assertEquals("认证审核中", text(c, R.id.auth_title));
        // The backend stores one ID photo row for each of the three slots.
        assertEquals(3, store.where("idcardPhotos", "userid", 82L).size());
    }

    /** Fills in the first real-name step and goes on to the second, with the three ID photos picked. */
    private static SubActivity realName(String name, String payPasswd) {
        SubActivity a = open(new SettingsAccountRNNameFragment());
        type(a, R.id.name, name);
        type(a, R.id.idcard, "11010519491231002X");
        type(a, R.id.paypasswd, payPasswd);
        type(a, R.id.confirm_paypasswd, payPasswd);
        a.findViewById(R.id.button).performClick();
        // The second step is opened from the intent the first step started.
        SubActivity b = next(a);
        int[] slots = {R.id.id_image_10, R.id.id_image_20, R.id.id_image_30};
        for (int i = 0; i < slots.length; i++) {
            Uri photo = Uri.parse("content://media/external/images/media/" + i);
            // The content resolver serves three bytes for the fake media URI, standing in for the
            // picked photo's data.
            shadowOf(b.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
            // Each slot starts a picker for result, and the result returns the URI with RESULT_OK,
            // as a gallery pick would.
            b.findViewById(slots[i]).performClick();
            Intent pick = shadowOf(b).getNextStartedActivityForResult().intent;
            shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        }
        return b;
    }

    @Test
    public void failedRealNameStepsEndTheWait() throws Exception {
        Backend.login("bob", "bob12345");
        View submit = realName("Zhao Lei", "654321").findViewById(R.id.button);
        // With the service unreachable, submit must end with no wait dialog left and the button
        // enabled again.
        offline(submit::performClick);
        assertNull(shown(R.id.text));
        assertTrue(submit.isEnabled());

        // part of the code typed, its dialog closed and the form sent again: the update is refused
        submit.performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.vcode) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.vcode)).setText("12345");
        code.findViewById(R.id.actionbar_left_item).performClick();
        submit.performClick();
        // The resubmitted form is answered with the wrong-code alert, and again the wait dialog is
        // gone and submit is enabled.
        await(() -> "验证码错误。".equals(shown(R.id.message)));
        assertNull(shown(R.id.text));
        assertTrue(submit.isEnabled());
    }

    /** The row of the device list whose device name is given. */
    private static View device(LinearLayout list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a device_name view are skipped, and the first row whose name
            // matches is returned.
            if (row.findViewById(R.id.device_name) != null && name.equals(text(row, R.id.device_name))) {
                return row;
            }
        }
        return null;
    }

    private static void chooseInPopup(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView().findViewById(R.id.btn_container)).getChildAt(2 + index * 2).performClick();
    }

    @Test
    public void devicesAreRenamedAndRemoved() throws Exception {
        Backend.login("gina", "gina1234");
        // The activity is built by hand to keep its controller for the pause and resume below.
        ActivityController<SubActivity> controller = Robolectric.buildActivity(SubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", new SettingsDeviceFragment())).setup();
        SubActivity a = controller.get();
        LinearLayout list = (LinearLayout) a.findViewById(R.id.bind_devices);
        // Both device rows load from the backend before any tap.
        await(() -> device(list, "Gina Phone") != null && device(list, "Gina Pad") != null);
        // a refused removal is not repeated on the row chosen next when the list comes back
        device(list, "Gina Pad").performClick();
        // The removal is tried in the refusing window and fails, so the Pad row stays listed.
        updating(() -> chooseInPopup(1));

        device(list, "Gina Phone").performClick();
        // Option 0 opens the rename screen.
        chooseInPopup(0);
        SubActivity rename = next(a);
        type(rename, R.id.device_rename, "Work phone");
        rename.findViewById(R.id.actionbar_right_item).performClick();
        await(() -> toast("修改完成。"));
        // Pausing and resuming reloads the device list so the new alias shows.
        controller.pause().resume();
        // The device name is unchanged, and only the alias row shows the new text.
        await(() -> "Work phone".equals(text(device(list, "Gina Phone"), R.id.device_alias_name)));

        device(list, "Gina Pad").performClick();
        // Option 1 removes the device, and its row leaves the list.
        chooseInPopup(1);
        await(() -> device(list, "Gina Pad") == null);

        // The own device is the row whose device_is_self view is visible; the last such row is
        // kept.
        View self = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View is = list.getChildAt(i).findViewById(R.id.device_is_self);
            if (is != null && is.getVisibility() == View.VISIBLE) {
                self = list.getChildAt(i);
            }
        }
        self.performClick();
        // Removing the device in use logs out, opening the login screen and clearing the user.
        chooseInPopup(1);
        await(() -> started(a, LoginActivity.class));
        assertNull(DataManager.getInstance().getUser());
    }

    @Test
    public void loginPasswordIsChangedThenRecovered() throws Exception {
        Backend.login("dave", "dave1234");
        SubActivity a = open(new UpdatePasswordFragment());
        // reset_password opens the change form, which needs the current password.
        a.findViewById(R.id.reset_password).performClick();
        SubActivity b = next(a);
        type(b, R.id.src_passwd, "dave1234");
        type(b, R.id.passwd, "Dave5678!");
        type(b, R.id.confirm_passwd, "Dave5678!");
        b.findViewById(R.id.button).performClick();
        await(() -> toast("登录密码已更新。"));
        // Logging in again with the new password shows the change reached the backend.
        Backend.login("dave", "Dave5678!");

        // forget_password starts recovery by account, here the mobile number of user 81.
        a.findViewById(R.id.forget_password).performClick();
        SubActivity s1 = next(a);
        type(s1, R.id.account, "13800000081");
        s1.findViewById(R.id.button).performClick();
        SubActivity s2 = next(s1);
        type(s2, R.id.passwd, "Dave9012!");
        type(s2, R.id.confirm_passwd, "Dave9012!");
        s2.findViewById(R.id.button).performClick();
        // The code goes to the same mobile number, and the new password holds once the step
        // finishes.
        enterCode("13800000081");
        await(() -> toast("登录密码已更新。") && s2.isFinishing());
        Backend.login("dave", "Dave9012!");
    }

    /** Pays merchant 1 of the seed one shopping coin with the given pay password. */
    private static Message pay(User user, String payPassword) throws Exception {
        // A gathering call pays merchant 1 an amount of 1.0 from the user, with the pay password
        // RSA-encrypted under the user's public key. The JSON answer is parsed into a Message,
        // whose state is 1 when the password is accepted and -1 when it is refused.
        return JSONUtils.toBean(Backend.factory().createWebServiceAgent().gathering("YOUR_APP_KEY", user.getId(), "LIC-0001", 1,
                RSA.encrypt(payPassword, user.getPublicKey()), 1.0), Message.class);
    }

    @Test
    public void payPasswordIsChangedThenReset() throws Exception {
        User frank = Backend.login("frank", "frank123");
        SubActivity a = open(new UpdatePaymentPasswordFragment());
        a.findViewById(R.id.reset_password).performClick();
        SubActivity b = next(a);
        // The old pay password is 444444.
        type(b, R.id.src_paypasswd, "444444");
        type(b, R.id.paypasswd, "777777");
        type(b, R.id.confirm_paypasswd, "777777");
        b.findViewById(R.id.button).performClick();
        await(() -> toast("支付密码已更新成功。"));
        // Paying with the new password succeeding proves the change was stored.
        assertEquals(1, (int) pay(frank, "777777").getState());

        a.findViewById(R.id.forget_password).performClick();
        SubActivity s1 = next(a);
        // Reset verifies the name, ID number and verify_value before the new password step.
        type(s1, R.id.name, "Zhou Ji");
        type(s1, R.id.idcard, "1010519491231002");
        type(s1, R.id.verify_value, "0000");
        s1.findViewById(R.id.button).performClick();
        SubActivity s2 = next(s1);
        type(s2, R.id.paypasswd, "888888");
        type(s2, R.id.confirm_paypasswd, "888888");
        s2.findViewById(R.id.button).performClick();
        // The code goes to 13800000083, the mobile number of the logged-in account.
        enterCode("13800000083");
        await(() -> toast("支付密码已更新成功。") && s2.isFinishing());
        assertEquals(1, (int) pay(frank, "888888").getState());
        // After the reset, the replaced password 777777 is refused with state -1.
        assertEquals(-1, (int) pay(frank, "777777").getState());
    }

    @Test
    public void advertisementIsSavedAndShownAgain() throws Exception {
        Backend.login("hank", "hank1234");
        SubActivity a = open(new AdFragment());
        // The form loads the current ad from the backend before being edited.
        await(() -> "Hank garage".equals(text(a, R.id.mine_ad_title)));
        type(a, R.id.mine_ad_title, "Hank's tyres");
        type(a, R.id.mine_ad_url, "http://example.com/tyres");
        View submit = a.findViewById(R.id.button);
        // The update window refuses the save, and submit must be enabled again afterwards.
        updating(submit::performClick);
        assertTrue(submit.isEnabled());
        // An unreachable service also leaves submit enabled.
        offline(submit::performClick);
        assertTrue(submit.isEnabled());
        // Only this third try succeeds, and the screen then finishes.
        submit.performClick();
        await(a::isFinishing);
        // The saved ad belongs to user 85, the logged-in account.
        Map<String, Object> ad = store.first("advertisements", "userid", 85L);
        assertEquals("Hank's tyres", ad.get("title"));
        assertEquals("http://example.com/tyres", ad.get("url"));
        // Reopening the screen shows the saved title, read back from the backend.
        SubActivity b = open(new AdFragment());
        await(() -> "Hank's tyres".equals(text(b, R.id.mine_ad_title)));
    }

    @Test
    public void mismatchedOrTooShortPasswordsKeepSubmitOff() {
        // The update type is pushed before the step opens, which gives it the old-password field.
        DataManager.getInstance().push(UpdatePasswordStep2Fragment.TYPE, UpdatePasswordStep2Fragment.TYPE_UPDATE);
        SubActivity a = open(new UpdatePasswordStep2Fragment());
        type(a, R.id.src_passwd, "Old123!");
        type(a, R.id.passwd, "Abcd12!");
        // The confirmation differs in its last character, so submit stays off.
        type(a, R.id.confirm_passwd, "Abcd12?");
        assertFalse(a.findViewById(R.id.button).isEnabled());
        type(a, R.id.confirm_passwd, "Abcd12!");
        assertTrue(a.findViewById(R.id.button).isEnabled());
        // The new password drops to five characters, which turns submit off again.
        type(a, R.id.passwd, "Abcd1");
        assertFalse(a.findViewById(R.id.button).isEnabled());

        // Even with both new fields matching and an old password present, a five-character new
        // password keeps submit off.
        type(a, R.id.passwd, "Ab1!x");
        type(a, R.id.confirm_passwd, "Ab1!x");
        type(a, R.id.src_passwd, "Old1234!");
        assertFalse(a.findViewById(R.id.button).isEnabled());

        // no old password typed yet
        SubActivity b = open(new UpdatePasswordStep2Fragment());
        type(b, R.id.passwd, "Abcd12!");
        type(b, R.id.confirm_passwd, "Abcd12!");
        assertFalse(b.findViewById(R.id.button).isEnabled());

        SubActivity c = open(new SettingsAccountRNNameFragment());
        type(c, R.id.name, "Li Na");
        type(c, R.id.idcard, "11010519491231002X");
        type(c, R.id.paypasswd, "123456");
        // The pay password confirmation differs in its last digit.
        type(c, R.id.confirm_paypasswd, "123457");
        assertFalse(c.findViewById(R.id.button).isEnabled());
        type(c, R.id.confirm_paypasswd, "123456");
        assertTrue(c.findViewById(R.id.button).isEnabled());
        // A five-digit pay password is rejected.
        type(c, R.id.paypasswd, "12345");
        assertFalse(c.findViewById(R.id.button).isEnabled());
        type(c, R.id.paypasswd, "123456");
        // A 17-character ID number turns submit off.
        type(c, R.id.idcard, "11010519491231002");
        assertFalse(c.findViewById(R.id.button).isEnabled());
        // a passport number, then back to the resident id card
        c.findViewById(R.id.idcard_type).performClick();
        // Item 1 of the ID type list is the passport, which accepts E1234567.
        clickItem(1);
        type(c, R.id.idcard, "E1234567");
        assertTrue(c.findViewById(R.id.button).isEnabled());
        c.findViewById(R.id.idcard_type).performClick();
        // Going back to item 0, the resident ID card, leaves E1234567 invalid for that type.
        clickItem(0);
        assertFalse(c.findViewById(R.id.button).isEnabled());
        // This number differs from the accepted ...002X only in its last character; it shows the
        // invalid marker and keeps submit off.
        type(c, R.id.idcard, "110105194912310021");
        assertEquals(View.VISIBLE, c.findViewById(R.id.idcard_invalidate).getVisibility());
        assertFalse(c.findViewById(R.id.button).isEnabled());

        // In reset mode the step has no old password, so two matching six-digit entries turn
        // submit on.
        DataManager.getInstance().push(UpdatePaymentPasswordStep2Fragment.TYPE, UpdatePaymentPasswordStep2Fragment.TYPE_RESET);
        SubActivity d = open(new UpdatePaymentPasswordStep2Fragment());
        type(d, R.id.paypasswd, "888888");
        type(d, R.id.confirm_paypasswd, "888888");
        assertTrue(d.findViewById(R.id.button).isEnabled());
        type(d, R.id.paypasswd, "88888");
        assertFalse(d.findViewById(R.id.button).isEnabled());

        // an account with neither a mobile number nor an email
        User frank = Backend.login("frank", "frank123");
        // Clearing both mobile and email on the logged-in user leaves no place to send a code.
        frank.setMobile(null);
        frank.setEmail(null);
        SubActivity e = open(new UpdatePaymentPasswordStep1Fragment());
        type(e, R.id.name, "Zhou Ji");
        type(e, R.id.idcard, "1010519491231002");
        // With no contact to send a code to, the first reset step keeps submit off even with name
        // and ID filled.
        assertFalse(e.findViewById(R.id.button).isEnabled());
    }
}
