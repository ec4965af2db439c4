/*
 * Carries one gold-bean sale record as a serializable bean with no ORM mapping: quantity and
 * status as Integer, the money amounts as Double, and the apply and sale times as Date. Every
 * field is boxed, so any can be null, and unboxing a null into a primitive throws
 * NullPointerException. With the serial warning suppressed and no serialVersionUID, the JVM
 * computes the version from the class shape, so adding a field changes it.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 金豆出售记录
 */
@SuppressWarnings("serial")
public class UserResaleGold implements Serializable {

    private Long id;
    private Integer quantity;
    private Integer status;
    private Double received;
    private Double poundage;
    private Double spcoin;
    private Double extra;
    private String account;
    /**
     * The getters return the stored Date object itself, not a copy, so changing the returned
     * object changes this record.
     */
    private Date applyDate;
    private Date saleDate;
    private String agentName;
    private String agentMobile;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Double getSpcoin() {
        return spcoin;
    }

    public void setSpcoin(Double spcoin) {
        this.spcoin = spcoin;
    }

    public Double getExtra() {
        return extra;
    }

    public void setExtra(Double extra) {
        this.extra = extra;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public Date getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentMobile() {
        return agentMobile;
    }

    public void setAgentMobile(String agentMobile) {
        this.agentMobile = agentMobile;
    }
}
