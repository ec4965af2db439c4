package com.evderio.vip.testutil;

import com.evderio.vip.android.GlobalProperty;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.HessianProxyEnhanceFactory;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.synetec.evderio.modules.basic.GenericController;
import com.synetec.evderio.server.BackendServer;
import com.synetec.evderio.webservice.Gateway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jalvovel.android.bkloader.ThreadUtils;
import org.jalvovel.android.orm.Condition;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the backend stand-in, started once per JVM on a free port, with the app pointed at
 * it; and a log-in of a seeded user (see standin/seed.dat) through the app's own Hessian proxies.
 */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    /**
     * Starts the stand-in (once), sets GlobalProperty.BASEPATH and Gateway's paths to it, fixes the
     * server's clock at noon (outside the 03:00-06:00 update window) and gives the device an id.
     */
    public static synchronized BackendServer start() {
        if (server == null) {
            // Only the first start fixes the clock, so a test that later calls clockAt leaves that
            // hour in place for the tests after it.
            clockAt(12);
            try {
                // Port 0 makes the server take any free port; getBase carries the port it got.
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            GlobalProperty.BASEPATH = server.getBase();
            Gateway.setPath(server.getBase());
        }
        // This runs on every call, not only the first, and keeps an id a test has already set.
        if (DataManager.getInstance().getDeviceID() == null) {
            DataManager.getInstance().setDeviceID("robolectric-device");
        }
        return server;
    }

    /** Sets the stand-in's clock to that hour today; from 3 to 6 it refuses every call with its data-update prompt. */
    public static void clockAt(int hour) {
        ZoneId zone = ZoneId.systemDefault();
        GenericController.setClock(Clock.fixed(LocalDate.now().atTime(hour, 0).atZone(zone).toInstant(), zone));
    }

    /**
     * Runs the main looper until every request that the app sent through ThreadUtils has been
     * answered and its reply handled (seen twice in a row), and then done holds; fails after 30 s.
     */
    public static void await(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The limit is 30 000 ms of wall time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        // Ends only after two quiet passes in a row and with done true. A reply handled on the
        // looper may send a further request, so one quiet pass is not enough.
        for (int quiet = 0; quiet < 2 || !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app's replies");
            }
            // Moves the looper's clock 10 ms and runs what falls due. The sleep below gives the
            // request threads real time to answer.
            looper.idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // A live request thread or a pending looper task starts the count of quiet passes
            // again.
            quiet = requestsRunning() || !looper.isIdle() ? 0 : quiet + 1;
        }
    }

    /** Whether a ThreadUtils request thread is alive (started, not yet ended). */
    private static boolean requestsRunning() {
        try {
            // Reads the Runnable each Thread was built with. Threads built without one have null
            // here and are skipped.
            Field target = Thread.class.getDeclaredField("target");
            target.setAccessible(true);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                Object runnable = target.get(thread);
                // The prefix match also catches ThreadUtils' nested and anonymous classes, such as
                // ThreadUtils$1.
                if (runnable != null && runnable.getClass().getName().startsWith(ThreadUtils.class.getName())) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Hessian proxy factory set up as ActionBarFragment sets it up. */
    public static HessianProxyEnhanceFactory factory() {
        start();
        HessianProxyEnhanceFactory factory = HessianProxyEnhanceFactory.getInstance();
        factory.setHessian2Reply(false);
        factory.setOverloadEnabled(true);
        return factory;
    }

    /** Logs the user in; User and UserInfo go into DataManager (with the user id) and user.db. */
    @SuppressWarnings("unchecked")
    public static User login(String uname, String password) {
        Message message = JSONUtils.toBean(factory().createWebServiceAuthorization()
                .authenticate("YOUR_APP_KEY", uname, password), Message.class);
        // Any state other than SUCCESS throws with the server's error text.
        if (message.getState() != Message.SUCCESS) {
            throw new IllegalStateException(message.getError());
        }
        Map<String, Object> data = (Map<String, Object>) message.getData();
        // The data arrives as plain maps; going through JSON turns them into the beans.
        User user = JSONUtils.toBean(JSONUtils.toJson(data.get("user")), User.class);
        UserInfo info = JSONUtils.toBean(JSONUtils.toJson(data.get("userInfo")), UserInfo.class);
        DataManager.getInstance().setUser(user).setUserInfo(info);
        DataManager.getInstance().setUserid(user.getId());
        UserService users = UserService.getInstance(RuntimeEnvironment.getApplication());
        try {
            // The old rows for this id go first, so logging in again leaves one User row and one
            // UserInfo row.
            users.delete(new Condition(User.class).eq("id", user.getId()));
            users.delete(new Condition(UserInfo.class).eq("userid", user.getId()));
            users.insert(user);
            users.insert(info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return user;
    }
}
