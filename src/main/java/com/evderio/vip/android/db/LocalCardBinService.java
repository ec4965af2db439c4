/*
 * Finds the issuing bank of a card number from a bundled card-BIN text file. copyFilesToDatabase
 * must run first: under a class-wide lock it copies the asset into the database directory and
 * hands it to BankcardManager.init, and the static flag stops a second load in the same process.
 * findCardByValue then asks BankcardManager for successively shorter prefixes of the number.
 */
package com.evderio.vip.android.db;

import android.content.Context;

import com.evderio.vip.utils.BankcardManager;

import java.io.File;

/**
 * 本地卡BIN库：assets 里的卡BIN文件（BankcardManager 的行格式）拷贝到数据库目录后由 BankcardManager 载入，
 * 按卡号前缀查找发卡行。
 */
public class LocalCardBinService {
	public static final String BIN_FILE = "cardbin.txt";

	/**
	 * BankcardManager only appends, so the file is loaded once per process.
	 */
	private static boolean loaded;

	private final Context context;

	public LocalCardBinService(Context context) {
		this.context = context;
	}

	public void copyFilesToDatabase() {
		synchronized (LocalCardBinService.class) {
			if (loaded)
				return;
			File file = context.getDatabasePath(BIN_FILE);
			// Unlike the SQLite-backed services, the copy runs on every attempt that reaches this
			// point, not only when the file is missing.
			SQLiteHelper.copyFilesToDatabase(context, BIN_FILE, file.getPath());
			try {
				BankcardManager.init(file.getPath());
				loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The bin that is the longest prefix (two digits at least) of the card number, or null.
	 */
	public Card findCardByValue(String number) {
		// Longest prefix first: for "62220212" it tries all eight digits, then seven, and so on
		// down to "62". A number shorter than two characters returns null without any lookup.
		for (int i = number.length(); i >= 2; i--) {
			Card card = BankcardManager.getInstance().findCardByValue(number.substring(0, i));
			if (card != null)
				return card;
		}
		return null;
	}

	public static final class Card {

		private String code;
		private String value;
		private Integer length;
		private String bankName;
		private String cardType;
		private String cardName;
		
		public Card(String bankName, String code, String cardName, Integer length,
					String value, String cardType) {
			super();
			this.code = code;
			this.value = value;
			this.length = length;
			this.bankName = bankName;
			this.cardType = cardType;
			this.cardName = cardName;
		}

		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public Integer getLength() {
			return length;
		}
		public void setLength(Integer length) {
			this.length = length;
		}
		public String getBankName() {
			return bankName;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
		public String getCardType() {
			return cardType;
		}
		public void setCardType(String cardType) {
			this.cardType = cardType;
		}
		public String getCardName() {
			return cardName;
		}
		public void setCardName(String cardName) {
			this.cardName = cardName;
		}

		@Override
		public String toString() {
			return "Card [code=" + code + ", value=" + value + ", length="
					+ length + ", bankName=" + bankName + ", cardType="
					+ cardType + ", cardName=" + cardName + "]";
		}

	}
}
