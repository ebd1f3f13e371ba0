/*
 * Reads entry points to other order kinds from JSON into read-only objects holding icon, name, url
 * and functionId. toList treats a missing array differently from an empty one: a null array
 * returns null, while an empty array returns an empty list. Elements that are not objects are
 * skipped.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他订单入口（如机票、彩票订单）
 */
public class JdOrderStat {

	private String icon;
	private String name;
	private String url;
	private String functionId;

	/**
	 * keys: icon, name, url, functionId
	 */
	public JdOrderStat(JSONObjectProxy jsonObject) {
		icon = jsonObject.getStringOrNull("icon");
		name = jsonObject.getStringOrNull("name");
		url = jsonObject.getStringOrNull("url");
		functionId = jsonObject.getStringOrNull("functionId");
	}

	/**
	 * null数组返回null，否则返回可修改的列表
	 */
	public static List<JdOrderStat> toList(JSONArrayPoxy jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<JdOrderStat> list = new ArrayList<JdOrderStat>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// getJSONObjectOrNull lets a non-object element be dropped without failing the whole
			// list.
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new JdOrderStat(item));
			}
		}
		return list;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getFunctionId() {
		return functionId;
	}
}
