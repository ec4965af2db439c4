/*
 * Turns config text into a map of named values: each load reads lines, drops ";;" line comments
 * and "<; ... ;>" block comments, trims the lines and appends them, with no separator, to the one
 * shared string mData. parse then splits that string into ";"-ended name=value entries, keeping
 * plain values as strings, "{k:v,...}" as a map of typed fields and "[{...}{...}]" as a list of
 * such maps. The one instance is shared and mData is never cleared, so later loads add to earlier
 * ones and parse() sees all of them.
 */
package com.synetec.evderio.webservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置参数解析器
 */
public final class ParamParser {
	/**
	 * From the first ";;" on, the rest of the line is dropped.
	 */
	private final static String LINE_IGNORE_CHAR = ";;";
	/**
	 * Text between these markers is dropped, whether on one line or across several lines.
	 */
	private final static String[] BLOCK_IGNORE_CHAR = {"<;", ";>"};
	/**
	 * Joined, cleaned text from every load so far; each load appends to it.
	 */
	private String mData = "";
	private static class ParamParserHolder {
		private static final ParamParser INSTANCE = new ParamParser();
	}

	/**
	 * The holder class creates the instance on first use, and the JVM makes that class set-up
	 * thread-safe.
	 */
	public static ParamParser getInstance() {
		return ParamParserHolder.INSTANCE;
	}

	public String loadFromInputStream(InputStream is) {
		if (is == null) {
			// A null stream leaves the data unchanged.
			return mData;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is, "GBK"));
			// If reading fails, this assignment is skipped and mData keeps its earlier value.
			mData = getdata(br, mData);
		} catch (IOException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		return mData;
	}

	/**
	 * Lines are joined with no separator, so entries must end with ";". For example "a=1; ;; note"
	 * adds "a=1;", and "x<;c;>y" adds "xy"; text before an opening "<;" is added untrimmed.
	 */
	private final String getdata(BufferedReader br, String data)
			throws IOException {

		String line;
		boolean bAppendLine = true;
		while ((line = br.readLine()) != null) {
			if (line.contains(LINE_IGNORE_CHAR)) {
				int pos = line.indexOf(LINE_IGNORE_CHAR);
				line = line.substring(0, pos);
			}
			
			if (line.contains(BLOCK_IGNORE_CHAR[0]) &&
					line.contains(BLOCK_IGNORE_CHAR[1])) {
				String sCurLine = line.substring(0,
						line.indexOf(BLOCK_IGNORE_CHAR[0]));
				sCurLine += line.substring(
						line.indexOf(BLOCK_IGNORE_CHAR[1]) +
						BLOCK_IGNORE_CHAR[1].length(),
						line.length());
				line = sCurLine;
			} else if (line.contains(BLOCK_IGNORE_CHAR[0]) &&
					!line.contains(BLOCK_IGNORE_CHAR[1])) {
				// 这是开始标识
				data += line.substring(0,
						line.indexOf(BLOCK_IGNORE_CHAR[0]));
				// Lines after this are skipped until a line holding ";>" turns appending back on.
				bAppendLine = false;
				continue;
			} else if (!line.contains(BLOCK_IGNORE_CHAR[0]) &&
					line.contains(BLOCK_IGNORE_CHAR[1])) {
				// 这是结束标识
				line = line.substring(
						line.indexOf(BLOCK_IGNORE_CHAR[1]) +
						BLOCK_IGNORE_CHAR[1].length(),
						line.length());
				// 本行有用数据保留
				bAppendLine = true;
			}

			if (bAppendLine)
				data += line.trim();
		}
		return data;
	}

	public String loadFromFile(File file) {
		BufferedReader br = null;
		try {
			// FileReader decodes with the platform default charset, while the stream path uses
			// GBK.
			br = new BufferedReader(new FileReader(file));
			mData = getdata(br, mData);
		} catch (IOException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return mData;
	}

	public Map<String, Object> parse() {
		return parse(mData);
	}

	public Map<String, Object> parseFromFile(File file) {
		// The file is appended to data from earlier loads, so its entries merge with theirs.
		loadFromFile(file);
		return parse();
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> transferMap(Object obj) {
		// Values that parse stored as strings give null here.
		if (obj instanceof Map) {
			return (Map<String, Object>) obj;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> transferList(Object obj) {
		if (obj instanceof List) {
			return (List<Map<String, Object>>) obj;
		}
		return null;
	}

	public Map<String, Object> parseFromInputStream(InputStream is) {
		loadFromInputStream(is);
		return parse();
	}

	/**
	 * Each pass handles one ";"-ended entry, and text after the last ";" is ignored. For example
	 * "a=1;b=[{x:2,y:"s"}{z}];" gives a="1" and b=[{x=2,y="s"},{z=""}]. If a name repeats, the
	 * later value replaces the earlier one but keeps the first entry's place.
	 */
	@SuppressWarnings("unused")
	public Map<String, Object> parse(String sourStr) {

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		List<Object> list = null;
		while (true) {
			// 读分号分割的第一段
			String[] entryAndRest = sourStr.split(";", 2);
			// split never returns null; a length of one means no ";" is left.
			if (entryAndRest == null || entryAndRest.length < 2) {
				return map;
			}
			// 读等号分割的第一段
			String[] nameAndValue = entryAndRest[0].split("=", 2);
			// Names are not trimmed, so "a=1; b=2" stores the key " b".
			String name = nameAndValue[0];
			// An entry without "=" throws ArrayIndexOutOfBoundsException; an empty value is kept
			// as "".
			String value = nameAndValue[1];
			value = value.trim();

			boolean bArray = false;
			if (value.length() > 0 && value.charAt(0) == '[' &&
					value.charAt(value.length() - 1) == ']') {
				value = value.substring(1, value.length() - 1);
				bArray = true;
			}

			// Without both braces, a bracketed value falls through and is kept as a string without
			// its brackets.
			if (value.length() > 0 && value.charAt(0) == '{' &&
					value.charAt(value.length() - 1) == '}') {
				Map<String, Object> hashMap = null;
				if (bArray) {
					list = new ArrayList<Object>();
				}
				while (value.length() > 0) {

					String curContent = value;
					curContent = curContent.substring(
							value.indexOf('{')+1, value.indexOf('}'));
					// Each pass cuts the text up to the first '{' and the first '}', and anything
					// between blocks is dropped.
					value = value.substring(value.indexOf('}') +1);
					
					hashMap = new HashMap<String, Object>();
					// Fields are split on every comma, including commas inside quotes.
					String[] subStrs = curContent.split(",");
					for (int i = 0; i < subStrs.length; i++) {
						subStrs[i] = subStrs[i].trim();
						String[] keyValue = subStrs[i].split(":", 2);

						if (keyValue.length == 2) {
							String fstr = keyValue[1].trim();

							int iTemp = 0;
							try {
								// Values are tried in this order: "3" gives an Integer, then "3.5"
								// or an out-of-range "9999999999" gives a Double, and anything
								// else stays a string with one pair of outer quotes removed.
								iTemp = Integer.parseInt(fstr);
								hashMap.put(keyValue[0], iTemp);
							} catch (Exception ex) {
								try {
									double dTemp = Double.parseDouble(fstr);
									hashMap.put(keyValue[0], dTemp);
								} catch (Exception ex2) {
									if (fstr.length() > 1 && fstr.charAt(0) == '"' &&
											fstr.charAt(fstr.length() - 1) == '"') {
										fstr = fstr.substring(1,
												fstr.length() - 1);
										hashMap.put(keyValue[0], fstr);
									} else {
										hashMap.put(keyValue[0], fstr);
									}
								}
							}
						} else if (keyValue.length == 1) {
							// A field with no ':' maps to an empty string.
							hashMap.put(keyValue[0], "");
						}
					}
					if (bArray) {
						list.add(hashMap);
					}
				}

				if (bArray) {
					map.put(name, list);
				} else {
					// Without brackets only the last block's map is kept.
					map.put(name, hashMap);
				}

			} else {
				// Outer quotes go first, then every remaining quote, and the result is trimmed.
				if (value.length() > 1 && value.charAt(0) == '"' &&
						value.charAt(value.length() - 1) == '"') {
					value = value.substring(1, value.length() - 1);
				}

				if (value.contains("\"")) {
					value = value.replaceAll("\"", "");
				}

				map.put(name, value.trim());
			}
			sourStr = entryAndRest[1];
		}
	}
}
