package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * One award record of a YJ account: the amount, when it came and from which account.
 */
public class HistUserInvited implements Serializable {

    private Date recdate;
    /**
     * Boxed Double, so it may be null; unbox only after a check.
     */
    private Double money;
    /**
     * Name of the paying account; its kind is given by srctype.
     */
    private String srcname;
    /**
     * 来源：1 一九账户，2 竞价账号
     */
    private Integer srctype;

    public Date getRecdate() {
        return recdate;
    }
    public void setRecdate(Date recdate) {
        this.recdate = recdate;
    }
    public Double getMoney() {
        return money;
    }
    public void setMoney(Double money) {
        this.money = money;
    }
    public String getSrcname() {
        return srcname;
    }
    public void setSrcname(String srcname) {
        this.srcname = srcname;
    }
    public Integer getSrctype() {
        return srctype;
    }
    public void setSrctype(Integer srctype) {
        this.srctype = srctype;
    }
}
