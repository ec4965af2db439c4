/*
 * Sets up the process when the app starts. File, download, network and action helpers come first,
 * then a one-time gateway path and crash logger, then the device id, the image loader and the user
 * saved as logged in. The crash handler writes its file through FileUtils, so FileUtils.init must
 * run before any crash can reach that handler.
 */
package com.evderio.vip.android;

import android.app.Application;

import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.Installation;
import com.evderio.vip.utils.NetworkManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synetec.evderio.webservice.Gateway;

import java.io.PrintWriter;
import java.util.Date;

import org.jalvovel.android.bkloader.FileLoader;
import org.jalvovel.android.orm.Condition;

/**
 * 应用进程初始化：文件、下载、网络监听、Action、网关地址、设备号、图片加载、崩溃日志和已保存的登录用户
 */
public class VipApplication extends Application {

    /**
     * Gateway.setPath prefixes the endpoints on every call, so it and the crash handler are set
     * once per process, however many Application objects the process sees.
     */
    private static boolean processReady;

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.init(this);
        FileLoader.init(this);
        NetworkManager.getInstance().init(this);
        ActionManager.getInstance().init();
        synchronized (VipApplication.class) {
            if (!processReady) {
                processReady = true;
                initGateway();
                // The previous default handler is kept and called after the crash file is written,
                // so the platform's normal crash handling still runs.
                final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        writeCrashFile(t, e);
                        if (next != null) next.uncaughtException(t, e);
                    }
                });
            }
        }
        DataManager.getInstance().setDeviceID(Installation.getDeviceId());
        // The guard keeps ImageLoader from being configured a second time in the same process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        restoreUser();
    }

    /**
     * Points Gateway's endpoints at the backend (GlobalProperty.BASEPATH); runs once per process.
     */
    protected void initGateway() {
        Gateway.setPath(GlobalProperty.BASEPATH);
    }

    /**
     * The crash file that CrashReportFragment shows on the next start.
     */
    private static void writeCrashFile(Thread t, Throwable e) {
        // A PrintWriter on a File truncates it, so only the latest crash is kept. Any failure
        // while writing is swallowed so it cannot replace the original exception, and the chained
        // handler still runs afterwards.
        try (PrintWriter pw = new PrintWriter(FileUtils.getInstance().getCrashFile(), "utf-8")) {
            pw.println(new Date() + " " + t.getName());
            e.printStackTrace(pw);
        } catch (Exception ignored) {
        }
    }

    /**
     * The user still logged in (status 1) in user.db becomes the current user.
     */
    private void restoreUser() {
        UserService userService = UserService.getInstance(this);
        try {
            User user = userService.selectOne(User.class, new Condition(User.class).eq("status", 1));
            if (user != null) {
                // setUser returns the DataManager, so the user id is set in the same chain; the
                // user info stays null when no UserInfo row has this user id.
                DataManager.getInstance().setUser(user).setUserid(user.getId());
                DataManager.getInstance().setUserInfo(userService.selectOne(UserInfo.class,
                        new Condition(UserInfo.class).eq("userid", user.getId())));
            }
        } catch (Exception e) {
            // A database failure is only printed and no user is restored, so MainActivity sends
            // the user to the login screen.
            e.printStackTrace();
        }
    }
}
