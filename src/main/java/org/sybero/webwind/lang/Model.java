/*
 * A HashMap from String keys to any values, with typed getters that turn a stored value into text
 * with String.valueOf and parse it through Lang.string. Each getter falls back to a default when
 * the key is absent, maps to null or doesn't parse. The map can also render itself as a flat
 * JSON-like string and copy out its keys or values as lists.
 */
package org.sybero.webwind.lang;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Model extends HashMap<String, Object> implements Map<String, Object>, Serializable {
	private static final long serialVersionUID = -4571610404870500145L;

	public static final Model me() {
		return new Model();
	}

	public void set(String key, Object value) {
		// Ends with key mapped to value; a stored null value is later treated as absent by exists
		// and the getters.
		if (super.containsKey(key))
			super.remove(key);
		super.put(key, value);
	}

	public String getStringValue(String key, String defaultValue) {
		Object v = get(key);
		return v != null ? String.valueOf(v) : defaultValue;
	}

	public boolean exists(String key) {
		// 值为 null 的 key 视为不存在
		return get(key) != null;
	}

	public Double getDoubleValue(String key, double defaultValue) {
		// A missing key becomes the default's own text, which is then parsed back, e.g. default 5
		// gives "5.0" and then 5.0.
		return Lang.string.asDouble(getStringValue(key, String.valueOf(defaultValue)), defaultValue);
	}

	public Integer getIntegerValue(String key, int defaultValue) {
		// A stored Double 2.0 becomes "2.0", which passes isNumber but fails Integer parsing, so
		// defaultValue is returned rather than 2.
		return Lang.string.asInt(getStringValue(key, String.valueOf(defaultValue)), defaultValue);
	}

	public Long getLongValue(String key, long defaultValue) {
		return Lang.string.asLong(getStringValue(key, String.valueOf(defaultValue)), defaultValue);
	}

	public String json(String prefix, String suffix) {
		StringBuilder s = new StringBuilder();
		s.append(prefix);
		for (Map.Entry<String, ?> e : entrySet()) {
			// Every value is written as a quoted, escaped string, null as "", e.g. {a=1} with "{" and
			// "}" gives {"a":"1"}. Order follows HashMap iteration.
			s.append(JSONObject.quote(e.getKey())).append(":");
			s.append(JSONObject.quote(getStringValue(e.getKey(), ""))).append(",");
		}
		// Drops the comma after the last pair so none precedes suffix.
		if (s.length() > 0 && s.charAt(s.length() - 1) == ',') {
			s.setLength(s.length() - 1);
		}
		s.append(suffix);
		return s.toString();
	}

	public List<String> keyList() {
		List<String> keys = Lang.factory.list();
		// A new list copy; later changes to the map don't alter it.
		keys.addAll(keySet());
		return keys;
	}

	public List<Object> valueList() {
		List<Object> values = Lang.factory.list();
		values.addAll(values());
		return values;
	}
}
