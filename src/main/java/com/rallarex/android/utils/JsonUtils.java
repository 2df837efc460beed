/*
 * Converts between JSON text and plain Java values with org.json, turning every leaf into a
 * string. getObj fills the String fields of a new object by name, while getMapStr and
 * getListMapStr read objects, and arrays of objects, into string maps. toString writes maps, lists
 * and objects back through the recursive toJson. Parse and reflection errors do not escape: they
 * give null, or an empty map or list.
 */
package com.rallarex.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON处理: 所有值以字符串给出, 嵌套的对象和数组为其JSON文本
 */
public class JsonUtils {

	/**
	 * JSON对象转为cls的实例(按字段名赋值); String.class时返回该值本身. 无法解析时为null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getObj(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			// For String, a JSON string literal comes back unquoted, so the text "abc" in quotes
			// gives abc; any other value, such as an object or a number, comes back as the
			// original text.
			if (cls == String.class) {
				Object value = new JSONTokener(json).nextValue();
				return (T) (value instanceof String ? value : json);
			}
			JSONObject obj = new JSONObject(json);
			// Needs a no-argument constructor it can call; if that fails, the catch returns null.
			T t = cls.newInstance();
			for (Field field : cls.getDeclaredFields()) {
				// Only String fields are filled, and fields of other types keep their defaults.
				// Keys that have no matching field are ignored.
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					// A missing key or a JSON null leaves the field null; a nested object or array
					// is stored as its JSON text.
					field.set(t, valueOf(obj.opt(field.getName())));
				}
			}
			return t;
		} catch (Exception e) {
			return null;
		}
	}

	public static Map<String, String> getMapStr(String json) {
		// The returned map is never null; a parse failure is logged and leaves it empty.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, valueOf(obj.get(key)));
			}
		} catch (Exception e) {
			PrintUtils.log("getMapStr: " + json);
		}
		return map;
	}

	public static List<Map<String, String>> getListMapStr(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// Each element is turned back into text and parsed again. An element that is not
				// an object logs and adds an empty map, so list positions still match the array.
				list.add(getMapStr(array.get(i).toString()));
			}
		} catch (Exception e) {
			PrintUtils.log("getListMapStr: " + json);
		}
		return list;
	}

	/**
	 * Map, List或对象(其非静态字段)转为JSON文本
	 */
	public static String toString(Object object) {
		try {
			// A String argument comes back as it is, without quotes, because toJson returns leaf
			// values unchanged.
			return toJson(object).toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static Object toJson(Object object) throws JSONException, IllegalAccessException {
		if (object instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				// Keys pass through String.valueOf, so a null key becomes the text null.
				obj.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
			}
			return obj;
		}
		if (object instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) object) {
				array.put(toJson(item));
			}
			return array;
		}
		if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean) {
			// Null becomes JSONObject.NULL so that it is written as a JSON null instead of being
			// dropped.
			return object == null ? JSONObject.NULL : object;
		}
		JSONObject obj = new JSONObject();
		// Only fields declared on the object's own class are read, not inherited ones.
		for (Field field : object.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				obj.put(field.getName(), toJson(field.get(object)));
			}
		}
		return obj;
	}

	private static String valueOf(Object value) {
		// Maps both a Java null and JSONObject.NULL to null; any other value, including a nested
		// JSONObject, becomes its toString text.
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
