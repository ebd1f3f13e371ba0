/*
 * Holds one review count parsed from JSON. toList returns null for a null array. Otherwise it
 * returns one item per object entry, in array order.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评价数：依次为好评、中评、差评
 */
public class CommentCount implements Serializable {

	private static final long serialVersionUID = -1985310962407281442L;
	private int scoreCount;

	public CommentCount(JSONObjectProxy jsonObject, int type) {
		// key chosen here: count
		Integer count = jsonObject.getIntOrNull("count");
		// A missing count becomes 0, so an absent count is indistinguishable from a real zero.
		scoreCount = count == null ? 0 : count;
	}

	/**
	 * null 数组返回 null
	 */
	public static ArrayList<CommentCount> toList(JSONArrayPoxy jsonArray, int type) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<CommentCount> list = new ArrayList<CommentCount>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Skipping a null item shifts every later count down one position. With the good, mid,
			// bad order, a bad first entry makes the mid count appear first.
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new CommentCount(item, type));
			}
		}
		return list;
	}

	public int getScoreCount() {
		return scoreCount;
	}
}
