/*
 * Carries one top-up record: its id, a type code with display text, a whole-number quantity, a
 * status code with display text, the agent's name and the submit date.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 充值记录
 */
@SuppressWarnings("serial")
public class HistUserTopupVo implements Serializable {

    private Long id;
    private Integer type;
    private String stype;
    /**
     * Integer, so fractional amounts cannot be held, and unboxing a null quantity to int throws
     * NullPointerException.
     */
    private Integer quantity;
    /**
     * status and strstatus are set separately, and this class does not keep them in step.
     */
    private Integer status;
    private String strstatus;
    private String agentname;
    /**
     * The getter returns the stored Date itself, so changes made to it show in this record.
     */
    private Date submitdate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStrstatus() {
        return strstatus;
    }

    public void setStrstatus(String strstatus) {
        this.strstatus = strstatus;
    }

    public String getAgentname() {
        return agentname;
    }

    public void setAgentname(String agentname) {
        this.agentname = agentname;
    }

    public Date getSubmitdate() {
        return submitdate;
    }

    public void setSubmitdate(Date submitdate) {
        this.submitdate = submitdate;
    }
}
