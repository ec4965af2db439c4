/*
 * Serializable wallet bean that holds coin balances, frozen amounts, coupon counts and a
 * transaction version. Most numeric getters turn an unset value into 0, but tax, the two frozen
 * amounts, extraFlag and salt are returned as stored and may be null.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 大钱包的属性
 */
public class Wallet2 implements Serializable {
    
    /**
     * 即用户名
     */
    private Long id;
    
    /**
     * 钱包盐
     */
    private String salt;

    /**
     * 渐进币
     */
    private Double yjcoin;
    
    /**
     * 奖表积分
     */
    private Double awardcoin;
    
    /**
     * 消费币
     */
    private Double shoppingcoin;
    

    /**
     * 冻结的消费币-可用余额 = shoppingcoin - freezespcoin
     */
    private Double freezespcoin;
    
    /**
     * 冻结的渐进币-可用余额 = yjcoin - freezegold
     */
    private Double freezegold;
    /**
     * 附加标志位
     */
    private Integer extraFlag;
    
    /**
     * 交易版本
     */
    private Integer transVersion;

    private Integer bankcard;

    private Integer coupon;

    private Integer couponUsed;

    private Integer couponExpired;
    
    private Double tax;
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Null reads as 0.0, so through this getter a missing balance cannot be told apart from a zero
     * one; the award and shopping coin getters behave the same way.
     */
    public Double getYjcoin() {
        return yjcoin == null ? 0 : yjcoin;
    }

    public void setYjcoin(Double yjcoin) {
        this.yjcoin = yjcoin;
    }

    public Double getAwardcoin() {
        return awardcoin == null ? 0 : awardcoin;
    }

    public void setAwardcoin(Double awardcoin) {
        this.awardcoin = awardcoin;
    }

    public Double getShoppingcoin() {
        return shoppingcoin == null ? 0 : shoppingcoin;
    }

    public void setShoppingcoin(Double shoppingcoin) {
        this.shoppingcoin = shoppingcoin;
    }

    /**
     * The integer fields below use the same zero fallback: transVersion, bankcard and the three
     * coupon counts return 0 when unset.
     */
    public Integer getTransVersion() {
        return transVersion == null ? 0 : transVersion;
    }

    public void setTransVersion(Integer transVersion) {
        this.transVersion = transVersion;
    }

    public Integer getBankcard() {
        return bankcard == null ? 0 : bankcard;
    }

    public void setBankcard(Integer bankcard) {
        this.bankcard = bankcard;
    }

    public Integer getCoupon() {
        return coupon == null ? 0 : coupon;
    }

    public void setCoupon(Integer coupon) {
        this.coupon = coupon;
    }

    public Integer getCouponUsed() {
        return couponUsed == null ? 0 : couponUsed;
    }

    public void setCouponUsed(Integer couponUsed) {
        this.couponUsed = couponUsed;
    }

    public Integer getCouponExpired() {
        return couponExpired == null ? 0 : couponExpired;
    }

    public void setCouponExpired(Integer couponExpired) {
        this.couponExpired = couponExpired;
    }

	/**
	 * Unlike WithdrawalInfo.getTax, there is no default here, and an unset tax returns null.
	 */
	public Double getTax() {
		return tax;
	}

	public void setTax(Double tax) {
		this.tax = tax;
	}

	/**
	 * There is no zero fallback here, so to get an available balance, such as shoppingcoin 100
	 * minus freezespcoin 30 giving 70, callers must null-check this value, unlike getShoppingcoin.
	 */
	public Double getFreezespcoin() {
		return freezespcoin;
	}

	public void setFreezespcoin(Double freezespcoin) {
		this.freezespcoin = freezespcoin;
	}
	
	/**
	 * Likewise unguarded: subtracting freezegold from yjcoin needs a null check here, while
	 * getYjcoin already yields 0.
	 */
	public Double getFreezegold() {
		return freezegold;
	}
	
	public void setFreezegold(Double freezegold) {
		this.freezegold = freezegold;
	}
	
	public Integer getExtraFlag() {
		return extraFlag;
	}
	
	public void setExtraFlag(Integer extraFlag) {
		this.extraFlag = extraFlag;
	}
}
