/*
 * Holds an unread message count in a small serializable object.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 未读消息计数(保存在缓存文件中)
 */
public class Messaging implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive int, so it is never null, and the only constructor requires an initial count.
     */
    private int count;

    public Messaging(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
