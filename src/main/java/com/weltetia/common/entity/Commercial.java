/*
 * Parses home-page focus activities from JSON into an id, a title and a horizontal image URL, all
 * strings that are null when absent. toList returns null for a null array and skips items
 * getJSONObjectOrNull returns null for.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页焦点图活动
 */
public class Commercial {

	public static final int INDEX_FOCUS = 0;

	private String id;
	private String title;
	private String horizontalImg;

	/**
	 * keys chosen here: id (numeric), title, horizontalImg
	 */
	public Commercial(JSONObjectProxy jsonObject, int type) {
		// Kept as a string, so a caller that needs a number must parse it.
		id = jsonObject.getStringOrNull("id");
		title = jsonObject.getStringOrNull("title");
		horizontalImg = jsonObject.getStringOrNull("horizontalImg");
	}

	/**
	 * null数组返回null
	 */
	public static List<Commercial> toList(JSONArrayPoxy jsonArray, int type) {
		if (jsonArray == null) {
			return null;
		}
		List<Commercial> list = new ArrayList<Commercial>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new Commercial(item, type));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getHorizontalImg() {
		return horizontalImg;
	}
}
