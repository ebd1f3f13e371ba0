/*
 * Reads the title and content of reminder-dialog entries from JSON. toList builds one entry per
 * object element and returns an empty list for a null or empty array.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * 消息提醒对话框中的一条
 */
public class MessageSummary {

	private String title;
	private String content;

	/**
	 * keys chosen here: title, content
	 */
	public MessageSummary(JSONObjectProxy jsonObject) {
		title = jsonObject.getStringOrNull("title");
		content = jsonObject.getStringOrNull("content");
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<MessageSummary> toList(JSONArrayPoxy jsonArray) {
		ArrayList<MessageSummary> list = new ArrayList<MessageSummary>();
		// The null test in the loop condition keeps length() from being called on a null array.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new MessageSummary(item));
			}
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
