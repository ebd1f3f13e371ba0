/*
 * Turns promotion JSON objects into entries that hold only promotionId and imageUrl, each null
 * when its key is absent. toList wraps every non-null object element of an array, keeping array
 * order.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * 促销专题
 */
public class Promotion {

	private String promotionId;
	private String imageUrl;

	/**
	 * keys chosen here: promotionId, imageUrl
	 */
	public Promotion(JSONObjectProxy jsonObject, int type) {
		promotionId = jsonObject.getStringOrNull("promotionId");
		imageUrl = jsonObject.getStringOrNull("imageUrl");
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<Promotion> toList(JSONArrayPoxy jsonArray, int type) {
		// The list is created before the null check, so a null or empty array yields an empty list
		// and never null.
		ArrayList<Promotion> list = new ArrayList<Promotion>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
				if (item != null) {
					list.add(new Promotion(item, type));
				}
			}
		}
		return list;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
