/*
 * Holds one subscribable message category read from JSON, with a subscription flag that the app
 * can change later through setIsSubcribe. toList always returns a list and skips elements that are
 * not objects.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * 可订阅的推送消息类别
 */
public class MessageCategory {

	private String id;
	private String name;
	private int isSubcribe; // 1 已订阅, 0 未订阅

	/**
	 * keys chosen here: id, name, isSubcribe (1/0)
	 */
	public MessageCategory(JSONObjectProxy jsonObject) {
		id = jsonObject.getStringOrNull("id");
		name = jsonObject.getStringOrNull("name");
		Integer sub = jsonObject.getIntOrNull("isSubcribe");
		// When getIntOrNull gives null the category counts as not subscribed (0), so the int field
		// never needs a null check.
		isSubcribe = sub == null ? 0 : sub;
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<MessageCategory> toList(JSONArrayPoxy jsonArray) {
		ArrayList<MessageCategory> list = new ArrayList<MessageCategory>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new MessageCategory(item));
			}
		}
		return list;
	}

	public boolean hasSubcribed() {
		// Only the exact value 1 means subscribed; a stored 2, for example, reads as not
		// subscribed.
		return isSubcribe == 1;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIsSubcribe() {
		return isSubcribe;
	}

	public void setIsSubcribe(int isSubcribe) {
		this.isSubcribe = isSubcribe;
	}
}
