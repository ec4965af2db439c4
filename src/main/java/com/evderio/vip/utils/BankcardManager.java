/*
 * Loads bank card records from comma-separated text into one static list and looks them up by
 * value. init must run before findCardByValue can find anything; each init call appends, so
 * loading twice keeps both copies and lookup returns the first match.
 */
package com.evderio.vip.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.evderio.vip.android.db.LocalCardBinService.Card;

public final class BankcardManager {
	private static List<Card> bins = new ArrayList<Card>();
	private static BankcardManager manager;

	/**
	 * 初始化
	 * 每行格式: 银行名(代码),卡名,长度,值,卡类型; 以"--"开头的行被跳过
	 * @param in
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void init(InputStream in) throws FileNotFoundException,
													IOException {
		// Each kept line needs at least five fields and a parenthesised code in the first:
		// "A(B),C,16,D,E" becomes name A, code B, card name C, length 16, value D, type E; a line
		// lacking these throws out of init.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("--"))
				continue;
			String[] strings = line.split(",");
			int len = 0;
			try {
				// A non-numeric length is logged and stored as 0.
				len = Integer.parseInt(strings[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bins.add(new Card(strings[0].substring(0, strings[0].indexOf("(")), 
					  strings[0].substring(strings[0].indexOf("(") + 1, strings[0].indexOf(")")),
					  strings[1], Integer.valueOf(len), strings[3], strings[4]));
		}
		reader.close();
	}

	public static void init(String fileName) throws FileNotFoundException,
													IOException {
		init(new FileInputStream(fileName));
	}

	/**
	 * The holder class already gives lazy creation; manager only caches that same instance.
	 */
	public static BankcardManager getInstance(){
    	if (manager == null) {
    		manager = BankcardManagerHolder.INSTANCE;
    	}
        return manager;
    }
    
    private static class BankcardManagerHolder {
        private static final BankcardManager INSTANCE = new BankcardManager();
    }
	
	/**
	 * Linear scan comparing value with exact equals; returns null when no card matches.
	 */
	public Card findCardByValue(String value) {
		Iterator<Card> iterator = bins.iterator();
		while (iterator.hasNext()) {
			Card bin = iterator.next();
			if (bin.getValue().equals(value)) {
				return bin;
			}
		}
		return null;
	}
}
