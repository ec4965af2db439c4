/*
 * One tracking record: a time and its text, both kept as strings exactly as set.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 一条物流跟踪记录
 */
public class ExpressInfoContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The time stays a string; nothing here parses or sorts it.
     */
    private String time;
    private String context;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
