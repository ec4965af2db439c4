/*
 * Holds one delivery address of a user: receiver name and mobile, province, city, county, street
 * address, postcode and a default flag. It is a serializable bean with plain accessors and no
 * logic.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 用户收货地址
 */
public class UserAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * userid links the address to its owning user; nothing here checks it.
     */
    private Long userid;
    private String receiver;
    private String mobile;
    /**
     * Province, city and county are separate strings; joining them with address for display is
     * left to callers.
     */
    private String province;
    private String city;
    private String county;
    private String address;
    private String postcode;
    /**
     * An Integer rather than a boolean, so it can also be null. This class sets no default and
     * does not limit a user to one marked address.
     */
    private Integer defaulted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public Integer getDefaulted() {
        return defaulted;
    }

    public void setDefaulted(Integer defaulted) {
        this.defaulted = defaulted;
    }
}
