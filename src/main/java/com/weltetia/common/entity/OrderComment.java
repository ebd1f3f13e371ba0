/*
 * Parses order-comment posts and their replies from JSON, and the type argument decides how much
 * is read. A post (ORDER_COMMENT) reads everything, while a reply (REPLY) reads only the author,
 * time and text. newToList builds the list and toList forwards to it, so both behave the same on
 * null and bad input.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 晒单（type 3）及其回复（type 2）
 */
public class OrderComment implements Serializable {

	public static final int REPLY = 2;
	public static final int ORDER_COMMENT = 3;

	private static final long serialVersionUID = -836421735067318854L;
	private String id;
	private String title;
	private String userId;
	private String creationTime;
	private String replyCount;
	private String content;
	private List<Image> imageList;

	/**
	 * keys: id, title, userId, creationTime, replyCount, content, imageList [{newpath,bigpath}]
	 */
	public OrderComment(JSONObjectProxy jsonObject, int type) {
		// Any type other than REPLY or ORDER_COMMENT leaves every field null.
		switch (type) {
		case ORDER_COMMENT:
			id = jsonObject.getStringOrNull("id");
			title = jsonObject.getStringOrNull("title");
			replyCount = jsonObject.getStringOrNull("replyCount");
			// Images are read in Image's PRODUCTDETAIL mode; for a reply imageList stays null.
			imageList = Image.toList(jsonObject.getJSONArrayOrNull("imageList"), Image.PRODUCTDETAIL);
			// fall through: both read the author, time and text
		case REPLY:
			userId = jsonObject.getStringOrNull("userId");
			creationTime = jsonObject.getStringOrNull("creationTime");
			content = jsonObject.getStringOrNull("content");
			break;
		default:
			break;
		}
	}

	public static ArrayList<OrderComment> newToList(JSONArrayPoxy jsonArray, int type) {
		// A null array gives null rather than an empty list.
		if (jsonArray == null) {
			return null;
		}
		ArrayList<OrderComment> list = new ArrayList<OrderComment>();
		// getJSONObject throws JSONException on an element that is not an object, and the catch
		// ends the loop. The comments read so far are still returned, so a bad third element gives
		// a two-item list.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new OrderComment(jsonArray.getJSONObject(i), type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<OrderComment> toList(JSONArrayPoxy jsonArray, int type) {
		return newToList(jsonArray, type);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public String getContent() {
		return content;
	}

	public List<Image> getImageList() {
		return imageList;
	}
}
