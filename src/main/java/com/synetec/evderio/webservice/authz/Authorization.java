package com.synetec.evderio.webservice.authz;

import java.io.InputStream;

/**
 * 权限
 */
public interface Authorization {

    /**
     * 系统嗅探
     *
     * @param sign
     * @return
     */
    public String sniffing(String sign);

    /**
     * 用户认证
     *
     * @param userName
     * @param password
     * @return
     */
    public String authenticate(String sign, String userName, String password);

    /**
     * Same as authenticate but also takes a verify code.
     */
    public String authenticate2(String sign, String userName, String password, String verifyCode);

    /**
     * 保存用户公告内容
     * @param userId
     * @param content
     * @return
     */
    public String saveUserAdvertisement(String sign, long userId, String content);
    /**
     * 获取用户公告内容
     * @param userId
     * @return
     */

    public String getUserAdvertisement(String sign, long userId);

    /**
     * 登录审计
     *
     * @param sign
     * @param userId
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public String getLoginAudit(String sign, long userId, Integer pageIndex, Integer pageSize);

    /**
     * 查询用户
     *
     * @param sign
     * @param userId
     * @return
     */
    public String getUser(String sign, Long userId);

    /**
     * 查询用户
     *
     * @param sign
     * @param username
     * @return
     */
    public String getUserByUname(String sign, String username);

    /**
     * 更新用户信息
     *
     * @param sign
     * @param userInfo
     * @return
     */
    public String updateUserInfo2(String sign, String userInfo);

    /**
     * 更新用户信息 for rN name
     *
     * @param sign
     * @param userInfo
     * @param jsonInput
     * @return
     */
    public String updateUserInfoForRNName(String sign, String userInfo, String jsonInput);

    /**
     * 用户登出
     *
     * @param sign
     * @param userId
     * @return
     */
    public String logout(String sign, long userId);

    /**
     * 更新用户密码
     *
     * @param sign
     * @param userId
     * @return
     */
    public String updatePassword(String sign, Long userId, String oppassword, String password, String code, String ip, String phoneno);

    /**
     * 更新用户
     *
     * @param sign
     * @param userJson
     * @return
     */
    public String updateUser(String sign, String userJson);

    /**
     * 实名认证
     *
     * @param sign
     * @param userId
     * @param realName
     * @param idCardNo
     * @return
     */
    public String realnameAuthenticate(String sign, Long userId, String realName, String idCardNo);

    /**
     * 上传身份证照片
     *
     * @param sign
     * @param userId
     * @param userIdCardNo
     * @param content
     * @return
     */
    public String uploadIdCardPhoto(String sign, Long userId, String userIdCardNo, InputStream content);

    /**
     * 上传个人相册照片
     *
     * @param sign
     * @param userId
     * @param albumId
     * @param photoName
     * @param content
     * @return
     */
    public String uploadProfilePhoto(String sign, Long userId, Long albumId, String photoName, InputStream content);

    /**
     * 上传头像
     *
     * @param sign
     * @param userId
     * @param content
     * @return
     */
    public String uploadHeadPortrait(String sign, String userId, InputStream content);

    /**
     * 验证真实姓名
     *
     * @param sign
     * @param userId
     * @param idCardNo
     * @param bankCardNumber
     * @return
     */
    public String validateRName(String sign, Long userId, String idCardNo, String bankCardNumber);


    /**
     * 添加用户收货地址
     *
     * @param sign
     * @param userId
     * @param address
     * @return
     */
    public String addUserAddress(String sign, Long userId, String address);

    /**
     * 获取用户的所有收货地址
     *
     * @param sign
     * @param userId
     * @return
     */
    public String getUserAddress(String sign, Long userId);

    /**
     * 更新用户收货地址
     *
     * @param sign
     * @param userId
     * @param userAddress
     * @return
     */
    public String updateUserAddress(String sign, Long userId, String userAddress);

    /**
     * 删除用户收货地址
     *
     * @param sign
     * @param userId
     * @param addressId
     * @return
     */
    public String deleteUserAddress(String sign, Long userId, Long addressId);

    /**
     * 收货地址设为默认地址
     *
     * @param sign
     * @param userId
     * @param addressId
     * @return
     */
    public String defaultUserAddress(String sign, Long userId, Long addressId);

    /**
     * @param token
     * @param id
     * @return
     */
    public String getUserInfo(String token, Long id);

    /**
     * Lists a user's bound devices one page at a time, with the page index and page size given by
     * the caller.
     */
    public String getBindDevices(String token, Long userId, int pageindex, int pagesize);

    /**
     * Removes one bound device, naming both the device and its owning user.
     */
    public String removeBindDevice(String token, Long deviceId, Long userId);

    /**
     * Sets a display alias on a device bound to the given user.
     */
    public String setDeviceAlias(String token, Long deviceId, long userId, String alias);

    /**
     * Reads one configuration entry by its numeric id.
     */
    public String getConfig(String token, int id);

    /**
     * The Android config methods below take only a token and each return one fixed configuration
     * set for Android clients.
     */
    public String getDefaultConfigForAndroid(String token);

    public String getHomeadsConfigForAndroid(String token);

    public String getHomeIconsConfigForAndroid(String token);

    public String getInformConfigForAndroid(String token);

    /**
     * 获取软件升级配置
     *
     * @param token
     * @return
     */
    public String getUpdateConfigForAndroid(String token);


    /**
     * 认证平台
     */
    public enum AppPlatform {
        /**
         * Platform a client authenticates from.
         */
        ANDROID,
        IOS;
    }
}
