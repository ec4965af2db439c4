/*
 * Carries one collection record for display: the counterpart's name, a type code and its text, the
 * amount, a status code and its text, and the record date.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 豆币收取记录
 */
@SuppressWarnings("serial")
public class HistUserCollectionVo implements Serializable {

    private Long id;
    private String recuname;
    /**
     * The numeric code and its display text (stype) are both kept, and nothing here derives one
     * from the other. Whoever sets type must set stype to match, and the same holds for status and
     * strstatus.
     */
    private Integer type;
    private String stype;
    /**
     * Double here, while the top-up and transfer records hold quantity as Integer.
     */
    private Double quantity;
    private Integer status;
    private String strstatus;
    private Date recdate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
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
