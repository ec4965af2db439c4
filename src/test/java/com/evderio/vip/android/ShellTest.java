/*
 * Robolectric tests that drive the app's screens and click views, then check what the screens, the
 * user database, the cache files and a local SMTP server end up holding. Each test starts from
 * setUp, which takes the current application and starts Backend, and then uses waitFor so that
 * queued requests finish on the main looper before any assertion. Tests that need a logged-in user
 * go through loggedInMain: log in at Backend, clear memory and rerun the application's start, then
 * open MainActivity. The crash-report tests write or remove the crash file directly and check what
 * Send and Ignore do to it.
 */
package com.evderio.vip.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evderio.vip.android.activity.LoginActivity;
import com.evderio.vip.android.activity.MainActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.Bonus;
import com.evderio.vip.android.beans.HomeAdvertisement;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.Wallet2;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.android.ui.CrashReportFragment;
import com.evderio.vip.android.ui.MainPageFragment;
import com.evderio.vip.android.ui.history.DailyBonusHistoryFragment;
import com.evderio.vip.android.ui.mine.wallet.AutoAssistantFragment;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.Base64;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.function.BooleanSupplier;

import org.jalvovel.android.bkloader.FileLoader;
import org.jalvovel.android.bkloader.OnFileLoadListener;
import org.jalvovel.android.orm.Condition;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.mail.SmtpServer;

/**
 * The start, log-in, tabs, home page, update, crash report, network notice and
 * mine page, each through the app's own classes against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Set again in setUp before each test; restart and the database and broadcast calls all go
     * through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any screen opens, since every request the screens send is answered by
        // Backend.
        Backend.start();
    }

    /** Runs the main looper until every request is answered and the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        Backend.await(condition);
    }

    /** Opens the screen and lets its first requests answer. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition is always true, so this only runs the looper until Backend has answered
        // what the new screen asked for.
        waitFor(() -> true);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A new process: nothing in memory, and the start restores the user saved in user.db. */
    private void restart() {
        // Clearing DataManager drops the user and the device ID, so a test that needs the device
        // ID must set it again after restart.
        DataManager.getInstance().clear();
        // Calling onCreate again reruns the application's start code on the same Application
        // object, which is how a test stands in for a new process.
        app.onCreate();
    }

    private MainActivity loggedInMain(String uname, String password) {
        // The login result is not used here; the assertion in the first test shows that after
        // restart the logged-in user is back in DataManager.
        Backend.login(uname, password);
        restart();
        return open(MainActivity.class, null);
    }

    @Test
    public void startShowsLogInWithoutSavedUserAndTabsWithOne() throws Exception {
        // A Condition built only from the class has no filter, so every saved User row goes and
        // the start finds no one.
        UserService.getInstance(app).delete(new Condition(User.class));
        restart();
        MainActivity launcher = open(MainActivity.class, null);
        // With no user, MainActivity finishes at once and starts LoginActivity in its place, as
        // the next two lines check.
        assertTrue(launcher.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = loggedInMain("alice", "alice123");
        assertEquals("alice", DataManager.getInstance().getUser().getUname());
        // The home page is added under the tab's view ID turned into a string, so it is looked up
        // by that tag; the wait lets it be added first.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tabbar_home)) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tabbar_home)) instanceof MainPageFragment);
    }

    @Test
    public void logInThenForcedOutByALogInElsewhere() throws Exception {
        // bob logged in on this phone first and never logged out: carol is put out all the same
        DataManager.getInstance().setDeviceID("a5-phone");
        // Logs bob in under device a5-phone, then deletes his saved row, so the phone still has a
        // live login on the server but none on disk.
        Backend.login("bob", "bob12345");
        UserService.getInstance(app).delete(new Condition(User.class));
        restart();
        // Set again because restart cleared it; the log-in screen must send the same device ID bob
        // used.
        DataManager.getInstance().setDeviceID("a5-phone");
        MainActivity launcher = open(MainActivity.class, null);
        LoginActivity login = open(LoginActivity.class, shadowOf(launcher).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_uname)).setText("carol");
        ((EditText) login.findViewById(R.id.login_passwd)).setText("carol123");
        // The log-in button sends the entered name and password; the test then waits until the
        // log-in screen closes itself.
        login.findViewById(R.id.button).performClick();
        waitFor(login::isFinishing);
        User saved = UserService.getInstance(app).findUserByUName("carol");
        // A status of 1 and a non-empty public key are saved with carol's row once login succeeds;
        // 605 checks that status falls to 0 after the forced exit.
        assertEquals(Integer.valueOf(1), saved.getStatus());
        assertTrue(saved.getPublicKey().length() > 0);
        MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        // The 0.42 shown on the home page proves carol's session works before the second login.
        waitFor(() -> text(main, R.id.main_bonus).equals("0.42"));

        // carol logs in on another phone; this one's next call is refused
        DataManager.getInstance().setDeviceID("a5-other-phone");
        // Logging carol in under a second device ID makes the server refuse this phone's next
        // call.
        Backend.login("carol", "carol123");
        DataManager.getInstance().setDeviceID("a5-phone");
        // Opening the mine tab sends that call; the refusal closes MainActivity and starts
        // LoginActivity.
        main.findViewById(R.id.tabbar_mine).performClick();
        waitFor(main::isFinishing);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The logout_info extra of 2 is the reason the log-in screen reads to show the notice
        // checked below; the default of 0 would mean no extra was passed.
        assertEquals(2, back.getIntExtra("logout_info", 0));
        open(LoginActivity.class, back);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录，请重新登录。", ((TextView) notice.findViewById(R.id.message)).getText().toString());
        assertEquals(Integer.valueOf(0), UserService.getInstance(app).findUserByUName("carol").getStatus());
    }

    @Test
    public void logInGivesA2048BitKeyForThePayPassword() throws Exception {
        User bob = Backend.login("bob", "bob12345");
        // The key arrives as Base64 of an X.509 SubjectPublicKeyInfo, so the standard RSA
        // KeyFactory can rebuild it.
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(bob.getPublicKey())));
        // The key size is the bit length of the RSA modulus; a 2048-bit key has a modulus of
        // exactly 2048 bits.
        assertEquals(2048, key.getModulus().bitLength());
    }

    @Test
    public void tabsShowTheirPagesAndCloseBroadcastFinishes() throws Exception {
        MainActivity main = loggedInMain("alice", "alice123");
        // Home is clicked last, so the home page that exists from the start is checked hidden
        // under the other three tabs first and shown again at the end.
        int[] tabs = {R.id.tabbar_account, R.id.tabbar_discover, R.id.tabbar_mine, R.id.tabbar_home};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int other : tabs) {
                // Each page is found by its tab's view ID turned into a string.
                android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(other));
                if (other == tab) {
                    assertTrue(page.isVisible());
                } else if (page != null) {
                    assertFalse(page.isVisible());
                }
            }
        }
        // The close action is sent as an app-wide broadcast; idling the looper delivers it before
        // the finish check.
        app.sendBroadcast(new Intent(MainActivity.ACTION_CLOSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homePageShowsYesterdaysBonusAdsAndButtons() throws Exception {
        MainActivity main = loggedInMain("bob", "bob12345");
        waitFor(() -> text(main, R.id.main_bonus).equals("0.42"));
        // The ads and buttons fill in from separate responses, so each count is waited on apart
        // from the bonus text.
        waitFor(() -> ((android.view.ViewGroup) main.findViewById(R.id.main_ads)).getChildCount() == 2);
        waitFor(() -> ((android.view.ViewGroup) main.findViewById(R.id.main_buttons)).getChildCount() == 2);
        View ad = ((android.view.ViewGroup) main.findViewById(R.id.main_ads)).getChildAt(0);
        assertEquals("Spring tea festival", ((TextView) ad.findViewById(R.id.main_item_title)).getText().toString());
        // A null condition selects every stored row, so exactly two ads were saved in the local
        // database.
        assertEquals(2, UserService.getInstance(app).select(HomeAdvertisement.class, null).size());
        // The bonus is also cached in a file whose name is the fragment's class name plus
        // .bonus.dat; the float is compared with a small tolerance.
        Bonus cached = (Bonus) FileUtils.getInstance().getObjectFromCacheFile(MainPageFragment.class.getName() + ".bonus.dat");
        assertEquals(0.42f, cached.getBonus(), 1e-6);

        // Tapping the bonus panel opens a screen that gets the page to show as a serialized
        // fragment in the FRAGMENT_ extra.
        main.findViewById(R.id.main_bonus_panel).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertTrue(history.getSerializableExtra("FRAGMENT_") instanceof DailyBonusHistoryFragment);
    }

    @Test
    public void newerVersionShowsDialogAndDownloadEndsInInstallIntent() throws Exception {
        MainActivity main = loggedInMain("alice", "alice123");
        // The update dialog can show before or after the other home-page requests, so the wait
        // checks that it is showing and has the expected version title.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "发现新版本 3.1.2".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        // The red dot on the mine tab turns visible alongside the dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabbar_mine).findViewById(R.id.tabbar_reddot).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // use effectively final locals.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apk = install[0].getData();
        // The APK is handed over as a content URI under the app's FileProvider authority, and the
        // next line checks that a provider is registered for it.
        assertEquals("com.evderio.vip.android.fileProvider", apk.getAuthority());
        assertNotNull(app.getPackageManager().resolveContentProvider(apk.getAuthority(), 0));
        File[] downloaded = FileUtils.getInstance().getDownloadDir().listFiles();
        // The downloaded file must be as long as the APK resource Backend serves, so a cut-off
        // download fails here; only the first file in the download folder is compared.
        try (InputStream served = Backend.class.getClassLoader().getResourceAsStream("standin/static/app/evderio-3.1.2.apk")) {
            assertEquals(served.readAllBytes().length, downloaded[0].length());
        }
    }

    @Test
    public void updateInfoThatCannotBeLoadedIsReportedAsFailed() {
        List<String> calls = new ArrayList<>();
        OnFileLoadListener listener = new OnFileLoadListener() {
            public void onLoadingStarted(String url) { calls.add("started"); }
            public void onLoadingFailed(String url, Exception e) { calls.add("failed"); }
            public void onLoadingComplete(String url, String path, File file) { calls.add("complete"); }
        };
        // GlobalProperty.BASEPATH is the base address the app loads from, so these requests reach
        // Backend.
        String info = GlobalProperty.BASEPATH + "/static/app/config/android-update-info.json";
        // The .gone suffix names a resource that does not exist; the load must report started and
        // then failed, two calls in all.
        FileLoader.getInstance().loadFile(info + ".gone", listener); // 404
        waitFor(() -> calls.size() == 2);
        // The target folder gone under the cache dir is not created by the test, so writing the
        // file fails even though the download itself succeeds.
        FileLoader.getInstance().loadFile(info, app.getCacheDir() + "/gone/update.json", listener); // cannot be written
        waitFor(() -> calls.size() == 4);
        // Neither load may report complete, and each failure follows its own start.
        assertEquals("[started, failed, started, failed]", calls.toString());
    }

    @Test
    public void crashIsKeptShownAndSentToTheMailServer() throws Exception {
        // The exception goes uncaught on its own thread, so the app's crash handler writes the
        // crash file, which is then read back for the message.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("a5 crash");
        });
        crashing.start();
        crashing.join();
        File crash = FileUtils.getInstance().getCrashFile();
        assertTrue(new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8).contains("a5 crash"));

        // Starts a local SMTP server and points JavaMail at it, so the report the app sends is
        // captured.
        SmtpServer smtp = SmtpServer.start().useForJavaMail();
        // Mail from earlier tests may already be held, so only messages after this count belong to
        // this test.
        int before = smtp.received().size();
        MainActivity main = loggedInMain("alice", "alice123");
        // With a crash file on disk, the start opens the crash report screen before anything else.
        Intent report = shadowOf(main).getNextStartedActivity();
        assertTrue(report.getSerializableExtra("FRAGMENT_") instanceof CrashReportFragment);
        // the app's database files go with the report
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(UserService.DB_FILE), null).close();
        // The report screen shows the crash text and sends it along with the app's database files.
        SubActivity sub = open(SubActivity.class, report);
        assertTrue(text(sub, R.id.crash_desc).contains("a5 crash"));
        sub.findViewById(R.id.crash_send).performClick();
        waitFor(sub::isFinishing);
        SmtpServer.Mail mail = smtp.received().get(before);
        // connectTo holds the host and port the app dialed, before the local server caught the
        // mail.
        assertEquals("smtp.mail.example:25", mail.connectTo);
        assertEquals("feedback@mail.example", mail.to.get(0));
        assertTrue(mail.data.contains("a5 crash"));
        // user.txt in the mail shows the database file was attached under a .txt name.
        assertTrue(mail.data.contains("filename=user.txt"));
        // A sent report removes the crash file, so the next start does not offer it again.
        assertFalse(crash.exists());
    }

    @Test
    public void failedSendKeepsTheReportAndIgnoreFilesItAway() throws Exception {
        File crash = FileUtils.getInstance().getCrashFile();
        Files.write(crash.toPath(), "old crash".getBytes(StandardCharsets.UTF_8));
        SmtpServer smtp = SmtpServer.start().useForJavaMail();
        // Binding port 0 takes a free port and closing it frees it again, so nothing listens there
        // and a connection to it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The send is routed through this dead proxy port, so it fails after the button is
        // pressed.
        System.setProperty("mail.smtp.proxy.port", String.valueOf(closed.getLocalPort()));
        try {
            SubActivity sub = open(SubActivity.class, new Intent(app, SubActivity.class).putExtra("FRAGMENT_", new CrashReportFragment()));
            View send = sub.findViewById(R.id.crash_send);
            send.performClick();
            // The send button is disabled while sending and enabled again after the failure, which
            // is what the wait looks for.
            assertFalse(send.isEnabled());
            waitFor(send::isEnabled);
            // After the failure the report stays on disk and the screen stays open for another
            // try.
            assertTrue(crash.exists());
            assertFalse(sub.isFinishing());

            sub.findViewById(R.id.crash_ignore).performClick();
            assertFalse(crash.exists());
            assertTrue(sub.isFinishing());
            // Ignore moves the report into the history folder; the copy's file name is not known,
            // so every file there is read to find the text.
            File history = new File(FileUtils.getInstance().getBaseDir() + FileUtils.CRASH_FILE_HISTORY_DIR);
            boolean kept = false;
            for (File f : history.listFiles()) {
                kept |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).equals("old crash");
            }
            assertTrue(kept);
        } finally {
            // Runs useForJavaMail again whether or not the assertions pass, after the proxy port
            // was set above.
            smtp.useForJavaMail();
        }
    }

    @Test
    public void aDatabaseFileWithoutADotIsSentToo() throws Exception {
        Files.write(FileUtils.getInstance().getCrashFile().toPath(), "old crash".getBytes(StandardCharsets.UTF_8));
        SmtpServer smtp = SmtpServer.start().useForJavaMail();
        int before = smtp.received().size();
        // A database file named db has no extension; the report must still attach it, as db.txt.
        File db = app.getDatabasePath("db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "rows".getBytes(StandardCharsets.UTF_8));
        SubActivity sub = open(SubActivity.class, new Intent(app, SubActivity.class).putExtra("FRAGMENT_", new CrashReportFragment()));
        sub.findViewById(R.id.crash_send).performClick();
        waitFor(sub::isFinishing);
        assertTrue(smtp.received().get(before).data.contains("filename=db.txt"));
    }

    @Test
    public void ignoreKeepsTheReportWhenItCannotBeFiledAway() throws Exception {
        File crash = FileUtils.getInstance().getCrashFile();
        Files.write(crash.toPath(), "kept crash".getBytes(StandardCharsets.UTF_8));
        // a file stands where the history folder goes, so the copy there fails
        Files.write(new File(FileUtils.getInstance().getBaseDir() + FileUtils.CRASH_FILE_HISTORY_DIR).toPath(), new byte[0]);
        // The history path above is a plain file, so filing the report there cannot work.
        SubActivity sub = open(SubActivity.class, new Intent(app, SubActivity.class).putExtra("FRAGMENT_", new CrashReportFragment()));
        sub.findViewById(R.id.crash_ignore).performClick();
        assertTrue(sub.isFinishing());
        // Ignore still closes the screen, but the report stays in place with its text unchanged
        // rather than being lost.
        assertTrue(crash.exists());
        assertEquals("kept crash", new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lostNetworkShowsNotice() {
        // The flag says no network is reachable; idling the looper delivers the broadcast so the
        // toast can show.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用，请检查网络连接！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void minePageShowsWalletAndOpensWalletScreens() throws Exception {
        MainActivity main = loggedInMain("alice", "alice123");
        main.findViewById(R.id.tabbar_mine).performClick();
        // Removing the entry after the tab click means the wait ends only when a response stores a
        // Wallet2 again.
        DataManager.getInstance().remove(Wallet2.class.getName());
        waitFor(() -> DataManager.getInstance().get(Wallet2.class.getName()) != null);
        Wallet2 wallet = (Wallet2) DataManager.getInstance().get(Wallet2.class.getName());
        assertEquals(Long.valueOf(1), wallet.getId());
        // The wallet line begins with the yjcoin value given two decimals, read from the same
        // object the screen used.
        assertTrue(text(main, R.id.mine_wallet).startsWith(String.format("云积币 %.2f", wallet.getYjcoin())));
        assertEquals("alice", text(main, R.id.mine_uname));
        main.findViewById(R.id.mine_auto_assistant).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getSerializableExtra("FRAGMENT_") instanceof AutoAssistantFragment);
    }
}
