/*
 * Wraps one shared Jackson ObjectMapper, set up once in a static block, in static helpers. They
 * write objects as JSON text, read JSON from strings, files, URLs or streams into beans, lists,
 * arrays and maps, and pull field values out of a JSON tree. Every helper catches its own errors
 * and prints the stack trace instead of throwing. The readers then return null, while the value
 * lookups give an empty list or null, so callers test the result to detect bad input.
 */
package com.evderio.vip.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON相关操作类
 */
public class JSONUtils {
	/**
	 * Configured in the static block, which completes during class initialization and so before
	 * any helper can use it.
	 */
	private static final ObjectMapper OM;

	static {
		OM = new ObjectMapper();
		/** 设置输入时忽略JSON字符串中存在而Java对象实际没有的属性 */
		OM.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

		/** 自定义日期格式，在这种情况下，会使用date format设置时间戳时间格式 */
		OM.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

		/** 设置时区 */
		OM.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		/** 序列化时忽略空属性 */
		OM.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}

	/**
	 * 私有构造函数，禁止实例化
	 */
	private JSONUtils() {
	}

	/**
	 * Returns the shared mapper itself, not a copy, so configuring it changes the behaviour of
	 * every helper here.
	 */
	public static ObjectMapper getInstance() {
		return OM;
	}

	/**
	 * 将对象转换成json字符串
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		String json = null;
		try {
			// Only JsonProcessingException is caught; a null object is written as the text null.
			json = OM.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static <T> T toBean(String src, Class<T> valueType) {
		T dest = null;
		try {
			// Any failure, including a null src, yields null, so a null result cannot tell
			// malformed input from a JSON null.
			dest = OM.readValue(src, valueType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * 将json字符串解析成 List<String>
	 * 
	 * @param src
	 * @return List<String>
	 */
	public static List<String> toList(String src) {
		List<String> dest = null;
		try {
			dest = OM.readValue(src, new TypeReference<List<String>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * 将字符串解析成TypeReference指定的类型
	 * 
	 * @param src
	 * @param valueTypeRef
	 *            TypeReference<T>
	 * @return T
	 */
	public static <T> T toList(String src, TypeReference<T> valueTypeRef) {
		T dest = null;
		try {
			// The TypeReference keeps the full generic type, so element types are built directly;
			// the File, URL and InputStream overloads below do the same from their own source.
			dest = OM.readValue(src, valueTypeRef);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	public static <T> T toList(File src, TypeReference<T> valueTypeRef) {
		T dest = null;
		try {
			dest = OM.readValue(src, valueTypeRef);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	public static <T> T toList(URL src, TypeReference<T> valueTypeRef) {
		T dest = null;
		try {
			dest = OM.readValue(src, valueTypeRef);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	public static <T> T toList(InputStream src, TypeReference<T> valueTypeRef) {
		T dest = null;
		try {
			dest = OM.readValue(src, valueTypeRef);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * 将json字符串解析成 String[]
	 * 
	 * @param src
	 * @return String[]
	 */
	public static String[] toArray(String src) {
		String[] dest = null;
		try {
			dest = OM.readValue(src, new TypeReference<String[]>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * 将url内容解析成Class
	 * 
	 * @param src
	 * @param valueType
	 * @return
	 */
	public static <T> T toObject(URL src, Class<T> valueType) {
		T dest = null;
		try {
			dest = OM.readValue(src, valueType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * 将文件内容解析成Class
	 * 
	 * @param src
	 * @param valueType
	 * @return
	 */
	public static <T> T toObject(File src, Class<T> valueType) {
		T dest = null;
		try {
			dest = OM.readValue(src, valueType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * 将字符串解析成List<Class>
	 * 
	 * @param src
	 * @param valueType
	 * @return
	 */
	public static <T> List<T> toList(String src, Class<T> valueType) {
		List<T> dest = null;
		try {
			dest = new ArrayList<T>();
			// T is erased at runtime, so TypeReference<List<T>> reads each JSON object element as
			// a Map, which the unchecked cast relies on; each map is then converted into
			// valueType. Example: [{"id":1}] gives a one-element list of valueType.
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) OM.readValue(src,
					new TypeReference<List<T>>() {
					});
			for (Map<String, Object> tempMap : list) {
				dest.add(OM.convertValue(tempMap, valueType));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// dest was created before parsing, so on failure it is reset to null rather than
			// returning a partial list.
			dest = null;
		}
		return dest;
	}

	/**
	 * 将字符串解析成Map<String, Class>
	 * 
	 * @param src
	 * @param valueType
	 * @return
	 */
	public static <T> Map<String, T> toMap(String src, Class<T> valueType) {
		Map<String, T> dest = null;
		try {
			dest = new HashMap<String, T>();
			// The same erasure applies to map values: each value is read as a Map and converted
			// into valueType under its key.
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) OM.readValue(src,
					new TypeReference<Map<String, T>>() {
					});
			for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
				dest.put(entry.getKey(), OM.convertValue(entry.getValue(), valueType));
			}
		} catch (Exception e) {
			e.printStackTrace();
			dest = null;
		}
		return dest;
	}

	/**
	 * 根据json字段获取key, key是唯一的
	 * 
	 * @param src
	 *            要解析的字符串
	 * @param key
	 *            要获取value的key
	 * @return String
	 */
	public static String getValueByJson(String src, String key) {
		// Takes the first value found under key anywhere in the tree, or null when there is none
		// or src fails to parse.
		List<String> destList = getValuesByJson(src, key);
		return destList.size() > 0 ? destList.get(0) : null;
	}

	/**
	 * 根据json字段获取key, key是唯一的
	 * 
	 * @param src
	 * @param key
	 *            要获取value的key
	 * @param pnode
	 *            key的父节点
	 * @return String
	 */
	public static String getValueByJson(String src, String key, String... pnode) {
		// Same as above, except the search starts at the node reached through pnode.
		List<String> destList = getValuesByJson(src, key, pnode);
		return destList.size() > 0 ? destList.get(0) : null;
	}

	/**
	 * 根据json字段获取key，key可以有多个
	 * 
	 * @param src
	 * @param key
	 *            要获取value的key
	 * @param pnode
	 *            key的父节点
	 * @return List<String>
	 */
	public static List<String> getValuesByJson(String src, String key, String... pnode) {
		List<String> destList = null;
		try {
			JsonNode node = OM.readValue(src, JsonNode.class);
			JsonNode childNode = node;
			// Each name in pnode narrows the search. findPath moves to the first matching field at
			// any depth below the current node, and a null name stops the descent early. With no
			// names the whole document is searched; for example, pnode "data" with key "id"
			// collects every id under the first data field.
			for (String p : pnode) {
				if (p == null) {
					break;
				}
				childNode = childNode.findPath(p);
			}
			// findValuesAsText gathers every value under key at any depth, as text; a path that
			// found nothing yields an empty list.
			destList = childNode.findValuesAsText(key);
		} catch (Exception e) {
			e.printStackTrace();
			// An empty list instead of null on error lets the getValueByJson callers check size
			// without a null test.
			destList = new ArrayList<String>();
		}
		return destList;
	}

}
