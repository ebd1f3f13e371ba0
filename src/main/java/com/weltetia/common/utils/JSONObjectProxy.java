/*
 * JSONObject copy whose object and array getters return proxies and write them back under the same
 * key, so repeated reads share one proxy and edits to it stay here. The OrNull getters turn a
 * missing key or a wrong type into null instead of a JSONException.
 */
package com.weltetia.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSONObject 加上取不到时返回 null 的读取方法。<br>
 * 取出的子对象和子数组也是代理，并替换原来的值，所以对它们的修改会留在本对象里。
 */
public class JSONObjectProxy extends JSONObject {

	public JSONObjectProxy() {
		super();
	}

	public JSONObjectProxy(JSONObject jsonObject) {
		super();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				// A key whose put fails is printed and skipped, so the copy may lack it.
				super.put(key, jsonObject.opt(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public JSONObjectProxy getJSONObject(String name) throws JSONException {
		JSONObject jsonObject = super.getJSONObject(name);
		if (jsonObject instanceof JSONObjectProxy) {
			return (JSONObjectProxy) jsonObject;
		}
		JSONObjectProxy proxy = new JSONObjectProxy(jsonObject);
		// super.put is used so the proxy replaces the plain object and later reads hit the
		// instanceof branch.
		super.put(name, proxy);
		return proxy;
	}

	@Override
	public JSONArrayPoxy getJSONArray(String name) throws JSONException {
		JSONArray jsonArray = super.getJSONArray(name);
		if (jsonArray instanceof JSONArrayPoxy) {
			return (JSONArrayPoxy) jsonArray;
		}
		JSONArrayPoxy proxy = new JSONArrayPoxy(jsonArray);
		super.put(name, proxy);
		return proxy;
	}

	/**
	 * @return 没有这个键或值为 null 时返回 null，其他值返回它的文字
	 */
	public String getStringOrNull(String name) {
		// Unlike getString, which fails on a missing key, this returns the text of any value. A
		// number 12 gives "12", and JSON null gives null rather than "null".
		Object value = opt(name);
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		return value.toString();
	}

	public Integer getIntOrNull(String name) {
		try {
			// getInt coerces a numeric string, so "7" gives 7 and 7.9 gives 7. A missing or
			// non-numeric value gives null.
			return getInt(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public Long getLongOrNull(String name) {
		try {
			return getLong(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public Boolean getBooleanOrNull(String name) {
		try {
			return getBoolean(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONObjectProxy getJSONObjectOrNull(String name) {
		try {
			return getJSONObject(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONArrayPoxy getJSONArrayOrNull(String name) {
		try {
			return getJSONArray(name);
		} catch (JSONException e) {
			return null;
		}
	}

}
