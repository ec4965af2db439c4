package com.synetec.evderio.server;

import com.synetec.core.aop.LicenseHandler;
import com.synetec.core.aop.SimpleLicense;
import com.synetec.core.annotation.License;
import com.synetec.core.util.WebUtils;
import com.synetec.evderio.webservice.AbstractWebService;
import com.synetec.evderio.webservice.license.SimpleLicenseHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in server: the common part of its Hessian services. Every call first passes the gates of
 * AbstractWebService (version, 03:00-06:00 data update) and the licence of its @License
 * arguments, as the maker's aspects would, then runs the service method.
 */
abstract class StandInService extends AbstractWebService {

    static final String WRONG_PAY_PASSWORD = "支付密码错误，请重新输入。";
    static final String NOT_LICENSED = "未获得授权许可，暂不能使用此功能。";
    static final String VERIFICATION = "VERIFICATION";
    static final String VERIFY_FAILURE = "VERIFY_FAILURE";
    static final String FORCED_EXIT = "403 Forbidden\n您的账号已在其他设备登录，请重新登录。";

    protected final Store store;

    StandInService(Store store) {
        this.store = store;
    }

    /**
     * Runs one served call. A refused call answers its error text; a method that returns no
     * String is refused with an exception, which the client sees as a failed call.
     */
    Object call(Method method, Object[] args) throws Throwable {
        String refusal = appVersionTooOld();
        if (refusal == null && isUpdatingData()) {
            refusal = UPDATE_DATE_PROMPT;
        }
        if (refusal == null && !"authenticate".equals(method.getName()) && forcedOut()) {
            refusal = FORCED_EXIT;
        }
        if (refusal == null && !licensed(method, args)) {
            refusal = NOT_LICENSED;
        }
        if (refusal != null) {
            if (method.getReturnType() == String.class) {
                return error(refusal);
            }
            throw new IllegalStateException(refusal);
        }
        try {
            return method.invoke(this, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            if (method.getReturnType() == String.class) {
                return unknownError();
            }
            throw e.getCause();
        }
    }

    /**
     * True when a later log-in on another device has put out this device's user: the calling user,
     * the one who logged in on it last.
     */
    boolean forcedOut() {
        Map<String, Object> own = null;
        for (Map<String, Object> d : store.where("devices", "deviceId", getAppInstallationId())) {
            if (own == null || !((Date) d.get("lastintime")).before((Date) own.get("lastintime"))) {
                own = d;
            }
        }
        return own != null && Boolean.TRUE.equals(own.get("forcedOut"));
    }

    /** Each @License argument must equal a licence that SimpleLicenseHandler grants. */
    static boolean licensed(Method method, Object[] args) {
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof License && !granted(args[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean granted(Object arg) {
        try {
            LicenseHandler handler = (LicenseHandler) WebUtils.getBean(SimpleLicenseHandler.class);
            for (SimpleLicense license : handler.doGetLicenses()) {
                if (license.getLicense() != null && license.getCounts() > 0 && license.getLicense().equals(arg)) {
                    return true;
                }
            }
        } catch (IllegalArgumentException e) {
            // an unknown development stage grants nothing
        }
        return false;
    }

    /** The answer of a write call. */
    static String success() {
        return returns("SUCCESS");
    }

    /** The answer of a method that no screen calls. */
    static String notOffered() {
        return error("此服务暂未开放。");
    }

    Map<String, Object> user(Object userId) {
        return store.user(userId);
    }

    /** True when the encrypted text is the user's pay password. */
    boolean payPasswordOk(Object userId, String encrypted) {
        Map<String, Object> user = user(userId);
        return user != null && String.valueOf(user.get("paypasswd")).equals(store.decrypt(userId, encrypted));
    }

    /** The user's mobile, else email: where verification codes go. */
    static String contact(Map<String, Object> user) {
        Object to = user.get("mobile") != null ? user.get("mobile") : user.get("email");
        return to == null ? null : to.toString();
    }

    /** Pages rows as DataGrid. */
    static Map<String, Object> page(java.util.List<?> rows, int pageNo, int pageSize) {
        return Store.page(rows, pageNo, pageSize);
    }
}
