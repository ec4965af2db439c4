package com.synetec.evderio.server;

import com.evderio.vip.utils.JSONUtils;
import com.synetec.core.spring.hessian.HessianContextHolder;
import com.synetec.evderio.webservice.authz.Authorization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: authz.ws, users, their devices, real-name data, addresses and advertisement.
 */
class AuthorizationWs extends StandInService implements Authorization {

    AuthorizationWs(Store store) {
        super(store);
    }

    /** The user as the app keeps it (no passwords), with the public key for pay passwords. */
    Map<String, Object> userView(Map<String, Object> user) {
        return Store.map("id", user.get("id"), "uname", user.get("uname"), "email", user.get("email"),
                "mobile", user.get("mobile"), "publicKey", store.publicKey(user.get("id")), "status", 1);
    }

    /** The user's real-name data, name and ID number hidden but for their ends. */
    Map<String, Object> infoView(Object userId) {
        Map<String, Object> info = store.first("userInfos", "userid", userId);
        if (info == null) {
            info = store.insert("userInfos", Store.map("userid", Store.lng(userId), "authState", 0));
        }
        Map<String, Object> view = Store.map("id", info.get("id"), "userid", info.get("userid"),
                "authState", info.get("authState"), "authRemark", info.get("authRemark"),
                "idcardType", info.get("idcardType"), "path", info.get("path"));
        if (info.get("name") != null) {
            String name = info.get("name").toString();
            view.put("name", "*".repeat(name.length() - 1) + name.substring(name.length() - 1));
        }
        if (info.get("idcard") != null) {
            String id = info.get("idcard").toString();
            view.put("idcard", id.charAt(0) + "*".repeat(id.length() - 2) + id.charAt(id.length() - 1));
        }
        return view;
    }

    @Override
    public String sniffing(String sign) {
        return notOffered();
    }

    @Override
    public String authenticate(String sign, String userName, String password) {
        Map<String, Object> user = userName == null ? null : store.userByAccount(userName);
        if (user == null || !String.valueOf(user.get("passwd")).equals(password)) {
            return error("用户名或密码错误。");
        }
        if (Store.num(user.get("status")) == 0) {
            return error("账号已被禁用。");
        }
        Object userId = user.get("id");
        String deviceId = getAppInstallationId();
        Map<String, Object> device = null;
        for (Map<String, Object> d : store.where("devices", "userid", userId)) {
            if (deviceId.equals(d.get("deviceId"))) {
                device = d;
            }
        }
        if (device == null) {
            String type = HessianContextHolder.getRequest().getHeader("DEVICE_TYPE");
            device = store.insert("devices", Store.map("userid", userId, "deviceId", deviceId,
                    "deviceName", HessianContextHolder.getRequest().getHeader("DEVICE"),
                    "deviceType", "ANDROID".equals(type) ? 1 : "IOS".equals(type) ? 2 : 0, "intime", new Date()));
        }
        device.put("status", 1);
        device.put("lastintime", new Date());
        device.remove("forcedOut");
        // the user's other online devices are put out: their next calls answer 403 Forbidden
        for (Map<String, Object> d : store.where("devices", "userid", userId)) {
            if (d != device && Store.same(d.get("status"), 1)) {
                d.put("status", 0);
                d.put("forcedOut", true);
            }
        }
        return returns(Store.map("user", userView(user), "userInfo", infoView(userId)));
    }

    @Override
    public String authenticate2(String sign, String userName, String password, String verifyCode) {
        return notOffered();
    }

    @Override
    public String saveUserAdvertisement(String sign, long userId, String content) {
        Map<String, Object> ad = JSONUtils.toBean(content, Map.class);
        if (user(userId) == null || ad == null) {
            return error("无效的数据。");
        }
        Map<String, Object> row = store.first("advertisements", "userid", userId);
        if (row == null) {
            row = store.insert("advertisements", Store.map("userid", userId));
        }
        row.put("title", ad.get("title"));
        row.put("url", ad.get("url"));
        return success();
    }

    @Override
    public String getUserAdvertisement(String sign, long userId) {
        return returns(store.first("advertisements", "userid", userId));
    }

    @Override
    public String getLoginAudit(String sign, long userId, Integer pageIndex, Integer pageSize) {
        return notOffered();
    }

    @Override
    public String getUser(String sign, Long userId) {
        Map<String, Object> user = user(userId);
        return user == null ? error("用户不存在。") : returns(userView(user));
    }

    @Override
    public String getUserByUname(String sign, String username) {
        return notOffered();
    }

    @Override
    public String updateUserInfo2(String sign, String userInfo) {
        return notOffered();
    }

    /**
     * Real-name authentication: asks for a verification code first, checks it and the pay
     * password (authRemark, encrypted), then keeps the data as pending (-2).
     */
    @Override
    public String updateUserInfoForRNName(String sign, String userInfo, String jsonInput) {
        Map<String, Object> in = JSONUtils.toBean(userInfo, Map.class);
        Map<String, Object> user = in == null ? null : user(in.get("userid"));
        if (user == null) {
            return error("用户不存在。");
        }
        if (jsonInput == null || jsonInput.isEmpty()) {
            store.sendCode(contact(user));
            return returns(VERIFICATION);
        }
        if (!store.checkCode(contact(user), jsonInput)) {
            return error("验证码错误。");
        }
        if (!payPasswordOk(user.get("id"), (String) in.get("authRemark"))) {
            return error(WRONG_PAY_PASSWORD);
        }
        Map<String, Object> info = store.first("userInfos", "userid", user.get("id"));
        info.put("name", in.get("nameWithNoHide") != null ? in.get("nameWithNoHide") : in.get("name"));
        info.put("idcard", in.get("idcardWithNoHide") != null ? in.get("idcardWithNoHide") : in.get("idcard"));
        info.put("idcardType", in.get("idcardType"));
        info.put("path", in.get("path"));
        info.put("authState", -2);
        info.remove("authRemark");
        return returns(infoView(user.get("id")));
    }

    @Override
    public String logout(String sign, long userId) {
        String deviceId = getAppInstallationId();
        for (Map<String, Object> d : store.where("devices", "userid", userId)) {
            if (deviceId.equals(d.get("deviceId"))) {
                d.put("status", 0);
                d.put("outtime", new Date());
            }
        }
        return success();
    }

    /**
     * With the old password (RSA) a logged-in user changes it; without, the account's owner
     * resets it (Base64) after a verification code. The answer's user carries VERIFICATION or
     * VERIFY_FAILURE in passwd while the code is missing or wrong.
     */
    @Override
    public String updatePassword(String sign, Long userId, String oppassword, String password, String code, String ip, String phoneno) {
        Map<String, Object> user = userId != null ? user(userId) : phoneno == null ? null : store.userByAccount(phoneno);
        if (user == null || password == null) {
            return error("账号不存在。");
        }
        Map<String, Object> view = userView(user);
        if (oppassword != null) {
            String old = store.decrypt(user.get("id"), oppassword);
            String now = store.decrypt(user.get("id"), password);
            if (now == null || !String.valueOf(user.get("passwd")).equals(old)) {
                return error("原登录密码错误。");
            }
            user.put("passwd", now);
            return returns(view);
        }
        if (code == null || code.isEmpty()) {
            store.sendCode(contact(user));
            view.put("passwd", VERIFICATION);
        } else if (!store.checkCode(contact(user), code)) {
            view.put("passwd", VERIFY_FAILURE);
        } else {
            user.put("passwd", new String(Base64.getMimeDecoder().decode(password), StandardCharsets.UTF_8));
        }
        return returns(view);
    }

    @Override
    public String updateUser(String sign, String userJson) {
        return notOffered();
    }

    @Override
    public String realnameAuthenticate(String sign, Long userId, String realName, String idCardNo) {
        return notOffered();
    }

    /** Keeps the photo's size under its name and answers the name it is kept under. */
    @Override
    public String uploadIdCardPhoto(String sign, Long userId, String userIdCardNo, InputStream content) {
        if (user(userId) == null || content == null) {
            return error("上传失败。");
        }
        try {
            int size = content.readAllBytes().length;
            String path = "upload/idcard/" + userId + "/" + userIdCardNo;
            store.insert("idcardPhotos", Store.map("userid", userId, "path", path, "size", size));
            return returns(path);
        } catch (IOException e) {
            return error("上传失败。");
        }
    }

    @Override
    public String uploadProfilePhoto(String sign, Long userId, Long albumId, String photoName, InputStream content) {
        return notOffered();
    }

    @Override
    public String uploadHeadPortrait(String sign, String userId, InputStream content) {
        return notOffered();
    }

    @Override
    public String validateRName(String sign, Long userId, String idCardNo, String bankCardNumber) {
        return notOffered();
    }

    @Override
    public String addUserAddress(String sign, Long userId, String address) {
        Map<String, Object> in = JSONUtils.toBean(address, Map.class);
        if (user(userId) == null || in == null || in.get("address") == null) {
            return error("无效的地址。");
        }
        in.remove("id");
        in.put("userid", userId);
        in.put("defaulted", store.where("addresses", "userid", userId).isEmpty() ? 1 : 0);
        store.insert("addresses", in);
        return success();
    }

    /** The user's addresses, the default one first. */
    @Override
    public String getUserAddress(String sign, Long userId) {
        List<Map<String, Object>> rows = new ArrayList<>(store.where("addresses", "userid", userId));
        rows.sort((a, b) -> Double.compare(Store.num(b.get("defaulted")), Store.num(a.get("defaulted"))));
        return returns(rows);
    }

    private Map<String, Object> address(Long userId, Object addressId) {
        Map<String, Object> address = store.find("addresses", addressId);
        return address != null && Store.same(address.get("userid"), userId) ? address : null;
    }

    @Override
    public String updateUserAddress(String sign, Long userId, String userAddress) {
        return notOffered();
    }

    /** Removes the address; when it was the default, the next one becomes the default. */
    @Override
    public String deleteUserAddress(String sign, Long userId, Long addressId) {
        Map<String, Object> address = address(userId, addressId);
        if (address == null) {
            return error("地址不存在。");
        }
        store.rows("addresses").remove(address);
        List<Map<String, Object>> rest = store.where("addresses", "userid", userId);
        if (Store.same(address.get("defaulted"), 1) && !rest.isEmpty()) {
            rest.get(0).put("defaulted", 1);
        }
        return success();
    }

    @Override
    public String defaultUserAddress(String sign, Long userId, Long addressId) {
        Map<String, Object> address = address(userId, addressId);
        if (address == null) {
            return error("地址不存在。");
        }
        for (Map<String, Object> a : store.where("addresses", "userid", userId)) {
            a.put("defaulted", a == address ? 1 : 0);
        }
        return success();
    }

    @Override
    public String getUserInfo(String token, Long id) {
        return user(id) == null ? error("用户不存在。") : returns(infoView(id));
    }

    /** The user's devices, last used first; pageindex counts from 0. */
    @Override
    public String getBindDevices(String token, Long userId, int pageindex, int pagesize) {
        List<Map<String, Object>> rows = new ArrayList<>(store.where("devices", "userid", userId));
        rows.sort((a, b) -> Long.compare(time(b.get("lastintime")), time(a.get("lastintime"))));
        return returns(page(rows, pageindex + 1, pagesize));
    }

    private static long time(Object date) {
        return date instanceof Date ? ((Date) date).getTime() : 0;
    }

    private Map<String, Object> device(Long deviceId, long userId) {
        Map<String, Object> device = store.find("devices", deviceId);
        return device != null && Store.same(device.get("userid"), userId) ? device : null;
    }

    @Override
    public String removeBindDevice(String token, Long deviceId, Long userId) {
        Map<String, Object> device = device(deviceId, userId == null ? 0 : userId);
        if (device == null) {
            return error("设备不存在。");
        }
        store.rows("devices").remove(device);
        return success();
    }

    @Override
    public String setDeviceAlias(String token, Long deviceId, long userId, String alias) {
        Map<String, Object> device = device(deviceId, userId);
        if (device == null) {
            return error("设备不存在。");
        }
        device.put("deviceAliasName", alias);
        return success();
    }

    @Override
    public String getConfig(String token, int id) {
        return notOffered();
    }

    @Override
    public String getDefaultConfigForAndroid(String token) {
        return notOffered();
    }

    /** HomeAdvertisements: the home page's ads, image and url as addresses. */
    @Override
    public String getHomeadsConfigForAndroid(String token) {
        return returns(Store.map("homeAdvertisements", withUrl("homeAds", "image")));
    }

    /** The home page's buttons (HomeButtonItem rows), icon and url as addresses. */
    @Override
    public String getHomeIconsConfigForAndroid(String token) {
        return returns(withUrl("homeIcons", "icon"));
    }

    private List<Map<String, Object>> withUrl(String table, String key) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.rows(table)) {
            Map<String, Object> view = new java.util.LinkedHashMap<>(row);
            view.put(key, store.url("images/" + row.get(key)));
            view.put("url", store.url(row.get("url")));
            rows.add(view);
        }
        return rows;
    }

    @Override
    public String getInformConfigForAndroid(String token) {
        return notOffered();
    }

    @Override
    public String getUpdateConfigForAndroid(String token) {
        return notOffered();
    }
}
