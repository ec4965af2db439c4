package com.synetec.evderio.webservice.authz;

/**
 * Registration and user existence checks, split by user level.
 */
public interface Registry {

    /**
     * 执行用户注册
     *
     * @param appId
     * @param appKey
     * @return
     */
    public String doRegister(String appId, String appKey);

    /**
     * 判断用户是否存在
     *
     * @param userName
     * @param userLevel Master 用户门户 Slave:商户用户
     * @return
     */
    public String checkUserExist(String sign, String userName, Registry.UserLevel userLevel);

    /**
     * 用户等级
     */
    public enum UserLevel {
        //用户
        MASTER,
        //商户
        SLAVE;
    }
}
