/*
 * Serializable holder for a merchant's identity, contact and shop fields, with a plain getter and
 * setter for each. With no serialVersionUID declared, the JVM derives one from the class shape, so
 * any field change stops older serialized instances from being read back.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 扫码收款的商户信息
 */
@SuppressWarnings("serial")
public class AgentInfoForUser implements Serializable {

    /**
     * A boxed Long, so an unset id is null rather than 0.
     */
    private Long id;
    private String uname;
    private String name;
    private String mobile;
    private String shopName;
    private String shopLogo;
    private String license;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
