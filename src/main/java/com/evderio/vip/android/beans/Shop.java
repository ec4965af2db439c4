/*
 * Holds a shop's id, name, logo path and mobile number as a serializable bean with plain
 * accessors.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 店铺
 */
public class Shop implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Integer, matching GoodsOrder.shopId, while the order and user ids in these beans are Long.
     */
    private Integer id;
    private String name;
    private String logoPath;
    private String mobile;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
