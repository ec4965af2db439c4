/*
 * Carries one withdrawal record: the requested money, the received amount, three further figures
 * (poundage, pitax, shoppingCoin), the receiving account name and number, the apply and audit
 * dates, a status code and a result text. It is a plain serializable bean; no figure is computed
 * or checked here.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 提现记录
 */
@SuppressWarnings("serial")
public class HistoryWidthdrawal implements Serializable {

    private Long id;
    /**
     * money is Integer, while received and the three figures after it are Double, so arithmetic
     * between them mixes int and double. For example, money 100 minus received 95.5 gives 4.5 as a
     * double. No method here ties received to money or to the other figures.
     */
    private Integer money;
    private Double received;
    private Double poundage;
    private Double pitax;
    private Double shoppingCoin;
    private Integer status;
    private String recaccname;
    private String recaccount;
    /**
     * applydate and auditdate are set independently; nothing here requires auditdate to follow
     * applydate, and either may be null.
     */
    private Date applydate;
    private Date auditdate;
    private String result;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Double getReceived() {
        return received;
    }

    public void setReceived(Double received) {
        this.received = received;
    }

    public Double getPoundage() {
        return poundage;
    }

    public void setPoundage(Double poundage) {
        this.poundage = poundage;
    }

    public Double getPitax() {
        return pitax;
    }

    public void setPitax(Double pitax) {
        this.pitax = pitax;
    }

    public Double getShoppingCoin() {
        return shoppingCoin;
    }

    public void setShoppingCoin(Double shoppingCoin) {
        this.shoppingCoin = shoppingCoin;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRecaccname() {
        return recaccname;
    }

    public void setRecaccname(String recaccname) {
        this.recaccname = recaccname;
    }

    public String getRecaccount() {
        return recaccount;
    }

    public void setRecaccount(String recaccount) {
        this.recaccount = recaccount;
    }

    public Date getApplydate() {
        return applydate;
    }

    public void setApplydate(Date applydate) {
        this.applydate = applydate;
    }

    public Date getAuditdate() {
        return auditdate;
    }

    public void setAuditdate(Date auditdate) {
        this.auditdate = auditdate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
