/*
 * Models one property group of a goods item, with its id, its display name and the list of
 * selectable items in it.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 商品属性分组，如颜色、尺码
 */
public class GoodsPropClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * The getter and setter pass the list reference through unchanged, so edits made on either
     * side show up here; the list is null until set.
     */
    private List<GoodsPropClassItem> items;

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

    public List<GoodsPropClassItem> getItems() {
        return items;
    }

    public void setItems(List<GoodsPropClassItem> items) {
        this.items = items;
    }
}
