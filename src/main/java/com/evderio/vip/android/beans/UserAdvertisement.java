/*
 * Holds a user's advertisement as an owning user id, a title and a URL.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 用户广告：标题和链接
 */
public class UserAdvertisement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the home beans, this class has no ORM annotations and no id of its own; userid is its
     * only key.
     */
    private Long userid;

    private String title;

    private String url;

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
