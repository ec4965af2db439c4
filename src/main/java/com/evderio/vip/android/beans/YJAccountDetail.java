/*
 * Serializable detail row for an account's bonus figures. The bonus getters return formatted text,
 * while getAwardcoin and getTotalCoin give whole-number totals.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

public class YJAccountDetail implements Serializable {
    
    private static final long serialVersionUID = -4247643542356696886L;
    private Long id;
    /**
     * 客户名称
     */
    private String uname;
    /**
     * 推荐人ID
     */
    private Integer master;
    /**
     * 状态
     */
    private Integer state;
    /**
     * 激活时间
     */
    private Date actdate;
    /**
     * 激活金额
     */
    private Double bonus;
    /**
     * 累计奖金值
     */
    private Double bcounter;
    
    private Double awardcoin;
    
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getUname() {
        return uname;
    }
    public void setUname(String uname) {
        this.uname = uname;
    }
    public Integer getMaster() {
        return master;
    }
    public void setMaster(Integer master) {
        this.master = master;
    }
    public Integer getState() {
        return state;
    }
    public void setState(Integer state) {
        this.state = state;
    }
    public Date getActdate() {
        return actdate;
    }
    public void setActdate(Date actdate) {
        this.actdate = actdate;
    }
    /**
     * Returns text with two decimals in the default locale, not the stored Double, so 12.5 gives
     * "12.50"; getBcounter formats the same way.
     */
    public String getBonus() {
        return String.format("%.2f", bonus);
    }
    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }
    public String getBcounter() {
        return String.format("%.2f", bcounter);
    }
    public void setBcounter(Double bcounter) {
        this.bcounter = bcounter;
    }
	public Integer getAwardcoin() {
		// Writes 0.0 back into the field when it is unset, so this getter changes state; the value
		// is then truncated toward zero, so 7.9 gives 7.
		if (awardcoin == null) awardcoin = .0;
		return awardcoin.intValue();
	}
	public void setAwardcoin(Double awardcoin) {
		this.awardcoin = awardcoin;
	}
	
	/**
	 * Adds the truncated award coin to the truncated bonus, so 7.9 and 3.6 give 7 + 3 = 10; bonus
	 * must be set, because intValue is called on it.
	 */
	public Integer getTotalCoin() {
		return getAwardcoin() + bonus.intValue();
	}
}
