/*
 * Holds one reply. Message(data) builds a success with state 1; Message(state, error) builds a
 * failure; the no-argument constructor and setters let JSON readers fill a Message in. toJson
 * serialises the whole object, all three fields, through JSONUtils.
 */
package com.evderio.vip.utils;

import java.io.Serializable;

/**
 * 后台应答：{state, data, error}。state 1 表示成功，-1 表示出错（error 为原因）。
 * 服务端（AbstractWebService）用它生成应答，客户端用 JSONUtils 读回。
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 1;

    /**
     * An Integer, so it stays null when built by the no-argument constructor until set.
     */
    private Integer state;
    private Object data;
    private String error;

    public Message() {
    }

    public Message(Object data) {
        this.state = SUCCESS;
        this.data = data;
    }

    public Message(int state, String error) {
        this.state = state;
        this.error = error;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String toJson() {
        return JSONUtils.toJson(this);
    }
}
