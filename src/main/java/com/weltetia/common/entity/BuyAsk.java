/*
 * Parses purchase questions from JSON into four string fields, each null when its key is absent.
 * toList returns null for a null array. Otherwise it builds the list in array order.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 购买咨询
 */
public class BuyAsk implements Serializable {

	private static final long serialVersionUID = -5620914187363460119L;
	private String content;
	private String userId;
	private String creationTime;
	private String replyContent;

	/**
	 * keys: content, userId, creationTime, replyContent
	 */
	public BuyAsk(JSONObjectProxy jsonObject, int type) {
		content = jsonObject.getStringOrNull("content");
		userId = jsonObject.getStringOrNull("userId");
		creationTime = jsonObject.getStringOrNull("creationTime");
		replyContent = jsonObject.getStringOrNull("replyContent");
	}

	public static ArrayList<BuyAsk> toList(JSONArrayPoxy jsonArray, int type) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<BuyAsk> list = new ArrayList<BuyAsk>();
		// A JSONException from getJSONObject ends the whole loop, not just that item. For example,
		// a bad element at index 2 of 5 yields a list holding only the first 2.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new BuyAsk(jsonArray.getJSONObject(i), type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getContent() {
		return content;
	}

	public String getUserId() {
		return userId;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public String getReplyContent() {
		return replyContent;
	}
}
