/*
 * Static helpers for an Android app: dp-to-pixel conversion, lenient conversion of objects to
 * numbers, flat JSON building, parsing of brace-wrapped key=value strings, masking of phone
 * numbers and emails, server URLs built from GlobalProperty.BASEPATH, MD5 hex digests and a
 * stepped window-dimming animation. getPhotoUrl and getCardInfo build on strToMap and getUrl. The
 * only shared state is dimAlpha, which the two dimming methods move in opposite directions.
 */
package com.evderio.vip.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evderio.vip.android.GlobalProperty;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Common {

	/**
	 * Current animated window alpha; each dimming method continues from the value the other one
	 * left, since it is never reset.
	 */
	private static float dimAlpha = 1;

	public static int dpTopx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5, so 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Turns "{a=1, b=2}" into a=1, b=2: outer braces are optional, pairs split on commas, then on
	 * '='. Only pairs that split into exactly two parts are kept, so "a=" and "x=1=2" are dropped,
	 * and null gives an empty map.
	 */
	public static Map<String, String> strToMap(String str) {
		Map<String, String> data = new HashMap<String, String>();
		if (null != str) {
			str = str.trim();
			if (str.charAt(0) == '{'
					&& str.charAt(str.length() - 1) == '}') {
				str = str.substring(1, str.length() - 1).trim();
			}
			String[] maps = str.split(",");
			for (int i = 0; i < maps.length; i++) {
				String[] vals = maps[i].trim().split("=");
				if (vals.length == 2) {
					data.put(vals[0], vals[1] == null ? "" : vals[1]);
				}
			}
		}
		return data;
	}

	public static final String toString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	/**
	 * Integer, Double, Long and Short values stay unquoted; all other values, Float, Boolean and
	 * null included, are quoted via toString, so null becomes "". Example: n=3, s=x gives
	 * {"n":3,"s":"x"}, in the map's iteration order.
	 */
	public static final String mapToJson(Map<String, Object> dataMap) {
		String json = "{";
		Iterator<Map.Entry<String, Object>> it = dataMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> en = it.next();
			String key = en.getKey();
			Object value = en.getValue();
			String val;
			if (value instanceof Integer || value instanceof Double
					|| value instanceof Long || value instanceof Short) {
				val = toString(value);
			} else {
				val = "\"" + toString(value) + "\"";
			}
			json += "\"" + key + "\":" + val + ",";
		}
		// drop the trailing comma, if any entry was written
		if (json.endsWith(",")) {
			json = json.substring(0, json.length() - 1);
		}
		json += "}";
		return json;
	}

	public static String getUrl(String url) {
		return GlobalProperty.BASEPATH + File.separator + url;
	}

	public static String getHideMobile(String mobile) {
		// Keeps the first three and last four digits of each eleven-digit run: "13812345678"
		// becomes "138****5678".
		return mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	public static String getHideEmail(String email) {
		return email.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)",
				"$1****$3$4");
	}

	public static String getThumbPhoto(String url) {
		return Common.getPhotoUrl(url, "thumb");
	}

	/**
	 * Only brace-wrapped strings are read as a map, and the entry named by keyword is prefixed
	 * with the base path. Other strings, and input that throws, such as null or "", are returned
	 * unchanged.
	 */
	public static String getPhotoUrl(String url, String keyword) {
		try {
			if (url.charAt(0) == '{' && url.charAt(url.length() - 1) == '}') {
				url = strToMap(url).get(keyword);
				url = Common.getUrl(url);
			}
		} catch (Exception exception){}
		return url;
	}

	public static String getHDPhoto(String url) {
		return Common.getPhotoUrl(url, "hd");
	}

	public static final double toDouble(Object o) {
		try {
			// Numbers keep their full value as double; other types fall through to 0.
			if (o instanceof Double)
				return (Double) o;
			if (o instanceof Float)
				return ((Float) o).floatValue();
			if (o instanceof Integer || o instanceof Long) {
				return ((Number) o).doubleValue();
			}
			if (o instanceof String) {
				return Double.parseDouble((String) o);
			}
		} catch (Exception exception) {
		}
		return 0d;
	}

	/**
	 * Handles String, Double, Float and Integer; Long, null and unparsable strings give 0f.
	 */
	public static final float toFloat(Object o) {
		try {
			if (o instanceof String) {
				return Float.parseFloat(o.toString());
			}
			if (o instanceof Double)
				return ((Double) o).floatValue();
			if (o instanceof Float)
				return (Float) o;
			if (o instanceof Integer) {
				return ((Integer) o).floatValue();
			}
			if (o instanceof String) {
				return Float.parseFloat((String) o);
			}
		} catch (Exception exception) {
		}
		return 0f;
	}

	/**
	 * Doubles and Floats are truncated toward zero and "" counts as 0; Long, null and other types
	 * give 0.
	 */
	public static final int toInteger(Object o) {
		int v = 0;
		try {
			if (o instanceof Double) {
				v = ((Double) o).intValue();
			} else if (o instanceof Float) {
				v = ((Float) o).intValue();
			} else if (o instanceof Integer) {
				v = ((Integer) o).intValue();
			} else if (o instanceof String) {
				if (o.equals("")) {
					o = "0";
				}
				v = Integer.parseInt("" + o);
			}
		} catch (Exception e) {
			// A string such as "12.7" fails parseInt and is retried on the part before the first
			// dot, giving 12.
			v = Integer.parseInt(String.valueOf(o).split("\\.")[0]);
		}
		return v;
	}

	/**
	 * Follows toInteger's rules with Long added, including the dot fallback below.
	 */
	public static final long toLong(Object o) {
		long v = 0;
		try {
			if (o instanceof Double) {
				v = ((Double) o).longValue();
			} else if (o instanceof Long) {
				v = ((Long) o).longValue();
			} else if (o instanceof Float) {
				v = ((Float) o).longValue();
			} else if (o instanceof Integer) {
				v = ((Integer) o).longValue();
			} else if (o instanceof String) {
				if (o.equals("")) {
					o = "0";
				}
				v = Long.parseLong("" + o);
			}
		} catch (Exception e) {
			v = Long.parseLong(String.valueOf(o).split("\\.")[0]);
		}
		return v;
	}

	public static final void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static final int getStatusBarHeight(Context context) {
		int statusBarHeight = 75;
		try {
			// Reads the framework's private status_bar_height id by reflection; if any step
			// throws, the 75 px default is kept.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int dimenId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(dimenId);
		} catch (Exception e) {
		}
		return statusBarHeight;
	}

	/**
	 * Known bank names, several accepted in short and full form, get two gradient colours and a
	 * logo URL; any other name gets default green colours and no logo entry.
	 */
	public static Map<String, String> getCardInfo(String bankName) {
		Map<String, String> data = new HashMap<String, String>();
		switch (bankName) {
		case "工商银行":
		case "中国工商银行":
			data.put("left_color", "#d76569");
			data.put("right_color", "#d75b7e");
			data.put("logo", getUrl("static/images/icbc_logo_64.png"));
			break;
		case "中国银行":
			data.put("left_color", "#d76569");
			data.put("right_color", "#d75b7e");
			data.put("logo", getUrl("static/images/bc_logo_64.png"));
			break;
		case "农业银行":
		case "中国农业银行":
			data.put("left_color", "#4eab9c");
			data.put("right_color", "#319c8b");
			data.put("logo", getUrl("static/images/abc_logo_64.png"));
			break;
		case "建设银行":
		case "中国建设银行":
			data.put("left_color", "#5c83ba");
			data.put("right_color", "#435da4");
			data.put("logo", getUrl("static/images/ccb_logo_64.png"));
			break;
		case "招商银行":
			data.put("left_color", "#dbb84f");
			data.put("right_color", "#dbb950");
			data.put("logo", getUrl("static/images/cmb_logo_64.png"));
			break;
			default:
				data.put("left_color", "#00c24c");
				data.put("right_color", "#02A174");
				break;
		}
		return data;
	}

	/**
	 * Returns 32 lowercase hex chars for the 16-byte digest of the text's default-charset bytes,
	 * or null if hashing fails.
	 */
	public static final String md5(String plaintext) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = plaintext.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The unsigned shift and mask give the high nibble despite sign extension: byte
				// 0xA3 (-93) yields 'a' here and '3' below.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected static void setWindowAlpha(final Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public static void setWindowDimmed(final Activity activity) {
		// The Handler uses the calling thread's Looper, so call this on a thread that has one,
		// normally the UI thread. Every 1 ms dimAlpha drops by 0.02; from 1, about 15 steps are
		// applied before it falls under 0.7 and the loop stops.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dimAlpha -= 0.02f;
				if (dimAlpha < 0.7f)
					return;
				setWindowAlpha(activity, dimAlpha);
				handler.postDelayed(this, 1);
			}
		}, 1);
	}

	public static void resetWindowDimmed(final Activity activity) {
		// Mirror of the dimming loop: raises dimAlpha by 0.02 every 1 ms until it passes 1.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dimAlpha += 0.02f;
				if (dimAlpha > 1f)
					return;
				setWindowAlpha(activity, dimAlpha);
				handler.postDelayed(this, 1);
			}
		}, 1);
	}
}
