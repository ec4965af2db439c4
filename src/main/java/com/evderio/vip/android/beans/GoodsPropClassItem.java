/*
 * Holds one selectable item of a property group: an id, a display name and an availability flag.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 商品属性项；enable 表示有库存可选
 */
public class GoodsPropClassItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * Primitive boolean, so a newly built item is disabled (false) until setEnable(true) is
     * called.
     */
    private boolean enable;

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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
