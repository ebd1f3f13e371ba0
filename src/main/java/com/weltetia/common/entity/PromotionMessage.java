/*
 * Turns the activity objects of a promotion into entries with four nullable strings: activityId,
 * title, imageUrl and endDate. toList maps an array element by element, keeping array order and
 * dropping elements that come back null.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * 促销专题下的活动
 */
public class PromotionMessage {

	private String activityId;
	private String title;
	private String imageUrl;
	private String endDate;

	/**
	 * keys: activityId, title, imageUrl, endDate
	 */
	public PromotionMessage(JSONObjectProxy jsonObject, int type) {
		activityId = jsonObject.getStringOrNull("activityId");
		title = jsonObject.getStringOrNull("title");
		imageUrl = jsonObject.getStringOrNull("imageUrl");
		endDate = jsonObject.getStringOrNull("endDate");
	}

	/**
	 * null数组返回null
	 */
	public static ArrayList<PromotionMessage> toList(JSONArrayPoxy jsonArray, int type) {
		// Unlike Promotion.toList, a null array gives null while an empty array gives an empty
		// list, so callers must tell the two apart.
		if (jsonArray == null) {
			return null;
		}
		ArrayList<PromotionMessage> list = new ArrayList<PromotionMessage>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new PromotionMessage(item, type));
			}
		}
		return list;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getEndDate() {
		return endDate;
	}
}
