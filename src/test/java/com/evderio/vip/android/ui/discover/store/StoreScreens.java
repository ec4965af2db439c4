package com.evderio.vip.android.ui.discover.store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.BaseFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.testutil.Backend;
import com.kuaidi100.standin.Kuaidi100StandIn;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper for the store screens: the backend and kuaidi100 stand-ins, a logged-in user, and
 * screens opened in SubActivity as the app opens them.
 */
public final class StoreScreens {

    private static Kuaidi100StandIn kuaidi100;

    private StoreScreens() {
    }

    /** Starts the stand-ins (kuaidi100 reached through the JVM's http proxy) and logs alice in. */
    public static User login() throws Exception {
        // The field is static, so only the first login starts the Kuaidi100StandIn and sets the
        // proxy; later logins reuse them.
        if (kuaidi100 == null) {
            kuaidi100 = Kuaidi100StandIn.start(Backend.start().getStore(), 0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The port is read from the started instance rather than fixed.
            System.setProperty("http.proxyPort", String.valueOf(kuaidi100.getPort()));
        }
        return Backend.login("alice", "alice123");
    }

    /** Opens the fragment in SubActivity, as startIntent does. */
    public static <T extends ActionBarFragment> T open(BaseFragment fragment) {
        // T is an unchecked cast, so a wrong type fails with a ClassCastException at the caller's
        // assignment.
        return shown(start(fragment).get());
    }

    /** Opens the fragment in SubActivity and gives the controller that pauses, resumes or recreates it. */
    public static ActivityController<SubActivity> start(BaseFragment fragment) {
        // SubActivity takes the fragment from the "FRAGMENT_" extra, so this key must match the
        // one it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", fragment);
        return Robolectric.buildActivity(SubActivity.class, intent).setup();
    }

    /** Opens the screen that the activity started last. */
    public static <T extends ActionBarFragment> T next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) fail("no screen was started");
        return shown(Robolectric.buildActivity(SubActivity.class, intent).setup().get());
    }

    /** The screen that the activity shows, once its requests are answered. */
    @SuppressWarnings("unchecked")
    public static <T extends ActionBarFragment> T shown(SubActivity activity) {
        // Requests are drained before the fragment is looked up, so callers see the screen with
        // its answers applied.
        waitUntil(() -> true);
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.sub_container);
    }

    /** The content of the popup window shown last, or null. */
    public static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns the latest popup's content whether or not that popup is still showing.
        return window == null ? null : window.getContentView();
    }

    /** The text of the alert dialog shown last, or null when none is showing. */
    public static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, which lets tests check that a dialog closed.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Runs the main looper until every request is answered and done holds. */
    public static void waitUntil(BooleanSupplier done) {
        Backend.await(done);
    }
}
