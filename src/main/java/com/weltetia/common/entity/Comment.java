/*
 * Parses product reviews from JSON into string fields and a boxed score, each null when its key is
 * absent. toList returns null for a null array. Otherwise it parses entries in order until
 * getJSONObject throws, keeping the entries before that point.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 商品评价
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 7250317795432018871L;
	private String title;
	private String userName;
	private String pros;
	private String cons;
	private String cmmentUserClass;
	private String content;
	private String insertTime;
	private Integer score;

	/**
	 * keys chosen here: title, userName, pros, cons, userClass, content, insertTime, score
	 */
	public Comment(JSONObjectProxy jsonObject, int type) {
		title = jsonObject.getStringOrNull("title");
		userName = jsonObject.getStringOrNull("userName");
		pros = jsonObject.getStringOrNull("pros");
		cons = jsonObject.getStringOrNull("cons");
		cmmentUserClass = jsonObject.getStringOrNull("userClass");
		content = jsonObject.getStringOrNull("content");
		insertTime = jsonObject.getStringOrNull("insertTime");
		// The score stays null when absent rather than becoming 0, so callers of getScore must
		// check for null.
		score = jsonObject.getIntOrNull("score");
	}

	public static ArrayList<Comment> toList(JSONArrayPoxy jsonArray, int type) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<Comment> list = new ArrayList<Comment>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// A JSONException ends the whole loop. For example, a bad entry at index 3 yields
				// a list of entries 0 to 2.
				list.add(new Comment(jsonArray.getJSONObject(i), type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public String getUserName() {
		return userName;
	}

	public String getPros() {
		return pros;
	}

	public String getCons() {
		return cons;
	}

	public String getCmmentUserClass() {
		return cmmentUserClass;
	}

	public String getContent() {
		return content;
	}

	public String getInsertTime() {
		return insertTime;
	}

	/**
	 * The Number return type widens the stored Integer; the same object, or null, is returned.
	 */
	public Number getScore() {
		return score;
	}
}
