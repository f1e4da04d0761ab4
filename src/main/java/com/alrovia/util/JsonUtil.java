/*
 * Null-tolerant helpers over org.json: parse strings, read typed values with a default, and copy,
 * merge, trim, insert into and compare arrays and objects. Most methods catch exceptions and
 * return null, the default, or a partial result instead of throwing, so callers must handle null.
 * getJsonObject passes the string through NetUtil.JSONTokener before parsing, and the string-based
 * overloads build on it.
 */
package com.alrovia.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	public static JSONObject getJsonObject(final String json) {
		try {
			// A null or empty string gives null without parsing.
			if (TextUtils.isEmpty(json))
				return null;
			return new JSONObject(NetUtil.JSONTokener(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
		JSONObject obj = null;
		try {
			// An index at or past the end gives null; a negative index throws inside the try and
			// also yields null.
			if (jsonArray != null && jsonArray.length() > index)
				obj = jsonArray.getJSONObject(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJsonObject(String json, String key) {
		JSONObject obj = null;
		try {
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject != null && jsonObject.has(key))
				obj = jsonObject.getJSONObject(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static <T> T getJsonValue(String json, String key, T defaultValue) {
		JSONObject jsonObject = getJsonObject(json);
		return getObjValue(jsonObject, key, defaultValue);
	}

	public static <T> T getObjValue(JSONObject jsonObject, String key, T t) {
		try {
			// The default's type picks the getter: a default of 0 reads through getInt, so a
			// stored "5" comes back as 5, and a null default returns the raw value from get. A
			// missing key, a null object or a failed conversion returns the default.
			if (jsonObject != null & jsonObject.has(key)) {
				if (t instanceof String) {
					return (T) jsonObject.getString(key);
				} else if (t instanceof Integer) {
					return (T) (Integer) jsonObject.getInt(key);
				} else if (t instanceof Boolean) {
					return (T) (Boolean) jsonObject.getBoolean(key);
				} else if (t instanceof Double) {
					return (T) (Double) jsonObject.getDouble(key);
				} else if (t instanceof JSONObject) {
					return (T) jsonObject.getJSONObject(key);
				} else
					return (T) jsonObject.get(key);
			}
		} catch (Exception e) {
		}
		return t;
	}

	public static JSONArray getJsonArray(String json, String key) {
		JSONObject obj = getJsonObject(json);
		return getJsonArray(obj, key);
	}

	public static JSONArray getJsonArray(JSONObject obj, String key) {
		JSONArray jsonArray = null;
		try {
			if (obj != null && obj.has(key))
				jsonArray = obj.getJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static JSONArray getJsonArray(String json) {
		JSONArray array = null;
		try {
			// Null or unparseable input gives null without logging.
			array = new JSONArray(json);
		} catch (Exception e) {
		}
		return array;
	}

	public static HashMap<String, String> getMapFromArray(JSONArray array, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		// array must not be null, because the loop condition is outside the try. An element whose
		// key or value is not a String is skipped, and later duplicate keys overwrite earlier
		// ones.
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jsonObject = getJsonObject(array, i);
				map.put(getObjValue(jsonObject, key, null), getObjValue(jsonObject, value, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static int contains(JSONArray array, JSONObject obj, String key) {
		// The loop does not stop at a match, so the last matching index is returned. The result is
		// -1 when nothing matches or when obj lacks the key.
		int index = -1;
		try {
			Object v1 = getObjValue(obj, key, null);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Object v2 = getObjValue(jsonObject, key, null);
				if (v2 != null && v2.equals(v1))
					index = i;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	public static JSONArray listToArray(List<JSONObject> list) {
		JSONArray array = new JSONArray();
		try {
			// A null list is caught and gives an empty array.
			for (JSONObject jsonObject : list) {
				array.put(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	public static List<JSONObject> arrayToList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				list.add(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void addArray(JSONArray array, JSONArray newArray) {
		try {
			for (int i = 0; i < newArray.length(); i++) {
				array.put(getJsonObject(newArray, i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeArray(JSONArray array, int position) {
		// Keeps indices 0..position and removes the rest from the end backward. For example,
		// length 5 with position 1 removes 4, 3 and 2, leaving two elements.
		removeArray(array, position, array.length());
	}

	private static void removeArray(JSONArray array, int position, int num) {
		try {
			for (int i = num - 1; i > position; i--) {
				array.remove(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both objects null gives 0, and only one null gives 1. For each key: missing in both counts
	 * as equal, missing in one gives 1, and otherwise the hash difference is returned before
	 * equals is tried. Only zero versus nonzero is meaningful, not the sign.
	 */
	public static int compare(JSONObject obj1, JSONObject obj2, String... keys) {
		if (obj1 == null && obj2 == null)
			return 0;
		if (obj1 == null && obj2 != null || obj1 != null && obj2 == null)
			return 1;
		try {
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				Object v1 = JsonUtil.getObjValue(obj1, key, null);
				Object v2 = JsonUtil.getObjValue(obj2, key, null);
				if (v1 == null || v2 == null) {
					if (v1 != v2)
						return 1;
					continue;
				}
				if (v1.hashCode() != v2.hashCode())
					return v1.hashCode() - v2.hashCode();
				if (!v1.equals(v2))
					return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Either array null gives -1. Different lengths give the length difference (3 vs 5 gives -2).
	 * Otherwise the result is the first nonzero compare of the elements at the same index on the
	 * one key.
	 */
	public static int compare(JSONArray ja1, JSONArray ja2, String key) {
		if (ja1 == null || ja2 == null)
			return -1;
		try {
			if (ja1.length() - ja2.length() != 0)
				return ja1.length() - ja2.length();
			for (int i = 0; i < ja1.length(); i++) {
				int result = compare(getJsonObject(ja1, i), getJsonObject(ja2, i), key);
				if (result != 0)
					return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns a new array; the input array is not changed. A position outside 0..length throws
	 * IndexOutOfBoundsException, which is not caught.
	 */
	public static JSONArray insertJson(int position, JSONArray array, JSONObject json) {
		List<JSONObject> list = arrayToList(array);
		list.add(position, json);
		return listToArray(list);
	}

	/**
	 * A later pair with the same key overwrites the earlier one, and a put that throws stops the
	 * remaining pairs from being added.
	 */
	public static JSONObject initJSONObject(BaseKeyValue... jsons) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < jsons.length; i++) {
				json.put(jsons[i].getKey(), jsons[i].getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
