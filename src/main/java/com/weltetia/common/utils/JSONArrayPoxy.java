/*
 * JSONArray copy whose object and array reads return proxies. Each converted element is written
 * back into its index, so later reads return the same proxy and edits made to it stay in this
 * array. The OrNull reads turn a missing index or a wrong type into null.
 */
package com.weltetia.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONArray 加上取不到时返回 null 的读取方法。<br>
 * 取出的对象和数组也是代理，并替换原来的元素。
 */
public class JSONArrayPoxy extends JSONArray {

	/**
	 * Elements are copied one by one with opt, and nested values are converted only when first
	 * read.
	 */
	public JSONArrayPoxy(JSONArray jsonArray) {
		super();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			put(jsonArray.opt(i));
		}
	}

	@Override
	public JSONObjectProxy getJSONObject(int index) throws JSONException {
		JSONObject jsonObject = super.getJSONObject(index);
		if (jsonObject instanceof JSONObjectProxy) {
			return (JSONObjectProxy) jsonObject;
		}
		JSONObjectProxy proxy = new JSONObjectProxy(jsonObject);
		// Replacing the element makes the next read take the instanceof shortcut.
		put(index, proxy);
		return proxy;
	}

	public JSONObjectProxy getJSONObjectOrNull(int index) {
		try {
			return getJSONObject(index);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONArrayPoxy getJSONArrayOrNull(int index) {
		try {
			JSONArray jsonArray = getJSONArray(index);
			if (jsonArray instanceof JSONArrayPoxy) {
				return (JSONArrayPoxy) jsonArray;
			}
			JSONArrayPoxy proxy = new JSONArrayPoxy(jsonArray);
			put(index, proxy);
			return proxy;
		} catch (JSONException e) {
			return null;
		}
	}

}
