/*
 * Serializable bean for a withdrawal: bank card, bank, account, fee values, withdrawal cap, tax
 * and radix. The getters for cardinality, both poundage fields and tax supply defaults when unset;
 * the others return stored values, which may be null.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 提现信息
 */
@SuppressWarnings("serial")
public class WithdrawalInfo implements Serializable{
	private String bankcard;
	private String banklogo;
	private String bank;
	private Long accountid;
	private Integer cardinality;
	private Integer poundage;
	private Integer sppoundage;
	
	/**
	 * 最大提现额
	 */
	public Double widthdrawmax;
	
	private Double awardcoin;

	/**
	 * 税
	 */
	public Double tax;
	
	/**
	 * 提现的基数
	 */
	private Double giveRadix;
	
	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public String getBanklogo() {
		return banklogo;
	}

	public void setBanklogo(String banklogo) {
		this.banklogo = banklogo;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public Long getAccountid() {
		return accountid;
	}

	public void setAccountid(Long accountid) {
		this.accountid = accountid;
	}

	/**
	 * An unset cardinality reads as 60; a stored value, including 0, is returned as it is.
	 */
	public Integer getCardinality() {
		return cardinality == null ? 60 : cardinality;
	}

	public void setCardinality(Integer cardinality) {
		this.cardinality = cardinality;
	}

	/**
	 * Both poundage getters fall back to 0 when unset.
	 */
	public Integer getPoundage() {
		return poundage == null ? 0 : poundage;
	}

	public void setPoundage(Integer poundage) {
		this.poundage = poundage;
	}

	public Integer getSppoundage() {
		return sppoundage == null ? 0 : sppoundage;
	}

	public void setSppoundage(Integer sppoundage) {
		this.sppoundage = sppoundage;
	}

	public Double getAwardcoin() {
		return awardcoin;
	}

	public void setAwardcoin(Double awardcoin) {
		this.awardcoin = awardcoin;
	}

	/**
	 * tax is also a public field and can be written directly; this getter still turns a null into
	 * 0.0.
	 */
	public Double getTax() {
		return tax == null ? 0 : tax;
	}

	public void setTax(Double tax) {
		this.tax = tax;
	}

	/**
	 * Returns the public field as stored, with no default, so it may be null.
	 */
	public Double getWidthdrawmax() {
		return widthdrawmax;
	}

	public void setWidthdrawmax(Double widthdrawmax) {
		this.widthdrawmax = widthdrawmax;
	}

	public Double getGiveRadix() {
		return giveRadix;
	}

	public void setGiveRadix(Double giveRadix) {
		this.giveRadix = giveRadix;
	}

}
