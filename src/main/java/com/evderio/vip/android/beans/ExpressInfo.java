/*
 * Serializable holder for one parcel-tracking result, with its list of ExpressInfoContent records
 * and plain accessors.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 快递100查询结果：快递单号、公司编码、状态和跟踪记录（最新在前）
 */
public class ExpressInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nu;
    private String com;
    /**
     * The state is kept as text; nothing here parses it.
     */
    private String state;
    /**
     * Null until set; the same list object is stored and returned, so callers share it.
     */
    private List<ExpressInfoContent> data;

    public String getNu() {
        return nu;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<ExpressInfoContent> getData() {
        return data;
    }

    public void setData(List<ExpressInfoContent> data) {
        this.data = data;
    }
}
