/*
 * Describes one of a user's transaction accounts, a bank card by the class comment, as a plain
 * serializable bean: owner userid, account number, bank id and name, card name and type, a default
 * flag and a creation time. Every field is boxed and set without checks, so callers must expect
 * null. With serial warnings suppressed and no serialVersionUID, the serialized version changes
 * whenever the fields change.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户交易账户（银行卡）
 */
@SuppressWarnings("serial")
public class UserTransactionAccount implements Serializable {

    private Long id;
    private Long userid;
    private String account;
    private Integer accountType;
    private Integer bankid;
    private String bankName;
    private String cardName;
    private String cardType;
    /**
     * Stored as an Integer rather than a boolean; which values mean "default" is not fixed by this
     * class.
     */
    private Integer defaulted;
    private Date createTime;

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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public Integer getBankid() {
        return bankid;
    }

    public void setBankid(Integer bankid) {
        this.bankid = bankid;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public Integer getDefaulted() {
        return defaulted;
    }

    public void setDefaulted(Integer defaulted) {
        this.defaulted = defaulted;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
