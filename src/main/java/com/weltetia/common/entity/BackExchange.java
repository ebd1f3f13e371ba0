/*
 * Parses web entries for the personal center from JSON. Each entry holds a url and an action, the
 * action being read from the functionId key. Missing keys give null.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心网页入口（返修退换货、账户安全、手机服务）
 */
public class BackExchange {

	private String url;
	private String action;

	/**
	 * keys: url, functionId (the browser action)
	 */
	public BackExchange(JSONObjectProxy jsonObject) {
		url = jsonObject.getStringOrNull("url");
		action = jsonObject.getStringOrNull("functionId");
	}

	/**
	 * 从不返回null
	 */
	public static List<BackExchange> toList(JSONArrayPoxy jsonArray) {
		List<BackExchange> list = new ArrayList<BackExchange>();
		// The null check is part of the loop condition, so a null array runs zero iterations and
		// yields an empty list.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			// Items for which getJSONObjectOrNull returns null are skipped, so the list can be
			// shorter than the array.
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new BackExchange(item));
			}
		}
		return list;
	}

	public String getUrl() {
		return url;
	}

	public String getAction() {
		return action;
	}
}
