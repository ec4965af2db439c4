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

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import org.jalvovel.android.orm.Condition;
import org.robolectric.RuntimeEnvironment;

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
            ZoneId zone = ZoneId.systemDefault();
            GenericController.setClock(Clock.fixed(LocalDate.now().atTime(12, 0).atZone(zone).toInstant(), zone));
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            GlobalProperty.BASEPATH = server.getBase();
            Gateway.setPath(server.getBase());
        }
        if (DataManager.getInstance().getDeviceID() == null) {
            DataManager.getInstance().setDeviceID("robolectric-device");
        }
        return server;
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
        if (message.getState() != Message.SUCCESS) {
            throw new IllegalStateException(message.getError());
        }
        Map<String, Object> data = (Map<String, Object>) message.getData();
        User user = JSONUtils.toBean(JSONUtils.toJson(data.get("user")), User.class);
        UserInfo info = JSONUtils.toBean(JSONUtils.toJson(data.get("userInfo")), UserInfo.class);
        DataManager.getInstance().setUser(user).setUserInfo(info);
        DataManager.getInstance().setUserid(user.getId());
        UserService users = UserService.getInstance(RuntimeEnvironment.getApplication());
        try {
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
