package com.evderio.vip.android;

/**
 * 全局配置
 */
public class GlobalProperty {

    /**
     * 后台服务的基础地址（Hessian 服务与 /static 文件都在其下）。
     * 由系统属性 evderio.basepath 设置，缺省指向本机的后台替身；测试可改成自己的端口。
     */
    public static String BASEPATH = System.getProperty("evderio.basepath", "http://127.0.0.1:8080/evderio");
}
