/*
 * Carries one transfer record: an id, a user id and name, the other party's name, a type code with
 * text, an integer quantity, a status code with text and the record date. It is a plain
 * serializable bean with no logic.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 转账记录
 */
@SuppressWarnings("serial")
public class HistUserTransactionVo implements Serializable {

    private Long id;
    /**
     * The record holds an id only for the uname side; the recuname side has a name but no id.
     */
    private Long userid;
    private String uname;
    private String recuname;
    /**
     * type/stype and status/strstatus are independent fields, and nothing here keeps the text in
     * step with the code.
     */
    private Integer type;
    private String stype;
    private Integer quantity;
    private Integer status;
    private String strstatus;
    private Date recdate;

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

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getRecuname() {
        return recuname;
    }

    public void setRecuname(String recuname) {
        this.recuname = recuname;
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

    public Date getRecdate() {
        return recdate;
    }

    public void setRecdate(Date recdate) {
        this.recdate = recdate;
    }
}
