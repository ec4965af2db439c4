/*
 * Starts the app under Robolectric from its launcher screen and walks it the way a user would, for
 * a person to look at rather than to assert on. follow turns each started activity into a real
 * screen, show prints the visible text of that screen and any open dialog and saves a PNG, and
 * collect gathers that text by walking the view tree. The fixed screen size and native graphics
 * mode give the pictures real pixels at a set size.
 */
package com.evderio.vip.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evderio.vip.android.activity.MainActivity;
import com.evderio.vip.testutil.Backend;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README start command (not part of the test suite): launches the launcher activity under
 * Robolectric, with the backend stand-in started by TestVipApplication; prints what each screen
 * shows and saves it as target/start-*.png. With -Dstart.user and -Dstart.password it logs in on
 * the log-in screen and opens each of the four tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher may finish at once and start another screen, so follow yields the screen
        // actually shown.
        Activity screen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        show(screen, "start");
        // Without both properties the run ends after the first screen.
        String user = System.getProperty("start.user"), password = System.getProperty("start.password");
        if (user == null || password == null) {
            return;
        }
        ((EditText) screen.findViewById(R.id.login_uname)).setText(user);
        ((EditText) screen.findViewById(R.id.login_passwd)).setText(password);
        screen.findViewById(R.id.button).performClick();
        // Lets the login request finish before looking for the next screen.
        Backend.await(() -> true);
        // A failed login starts nothing, so the log-in screen stays current and the tab loop below
        // finds no tabs.
        screen = follow(screen);
        int[] tabs = {R.id.tabbar_home, R.id.tabbar_account, R.id.tabbar_discover, R.id.tabbar_mine};
        String[] names = {"home", "account", "discover", "mine"};
        // Stops at the first missing tab, so a screen without the tab bar prints nothing more.
        for (int i = 0; i < tabs.length && screen.findViewById(tabs[i]) != null; i++) {
            screen.findViewById(tabs[i]).performClick();
            Backend.await(() -> true);
            show(screen, names[i]);
        }
    }

    /** The activity the given one started, built and shown; else the given one. */
    private static Activity follow(Activity activity) {
        // Runs pending main-thread work so a start asked for during setup is recorded first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent with no component names no class to build, so the given screen is kept.
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        try {
            // The class comes from the intent's component name and must be an Activity; asSubclass
            // fails otherwise.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        // Only the latest dialog is checked, and only if it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- dialog:\n");
            collect(dialog.getWindow().getDecorView(), text);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/start-" + name + ".png)\n" + text);
        // The picture takes the decor view's laid-out size, drawn into a bitmap and written as a
        // lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the file fails.
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view and all its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field prints its hint instead, so empty input boxes still show what they
            // ask for.
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.length() > 0) {
                // A password field is masked only when it holds text; its hint prints as it is.
                boolean secret = tv.getTransformationMethod() instanceof PasswordTransformationMethod && tv.getText().length() > 0;
                text.append(view instanceof EditText ? "[" + (secret ? "******" : s) + "]" : s).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
