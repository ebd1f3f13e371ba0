/*
 * Holds a pair of small and large image paths, filled directly or from JSON when the function id
 * is PRODUCTDETAIL, and can be serialized.
 */
package com.weltetia.common.entity;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {
	public static final int PRODUCTDETAIL = 0;
	private static final long serialVersionUID = 8044539732929710369L;
	private String big;
	private String small;
	
	public Image(String small, String big) {
		this.small = small;
		this.big = big;
	}
	
	/**
	 * For any other id, both paths stay null. A missing "newpath" throws before "bigpath" is read,
	 * which leaves big null too.
	 */
	public Image(JSONObject jsonObject, int functionId) {
		switch (functionId) {
			case PRODUCTDETAIL:
				try {
					setSmall(jsonObject.getString("newpath"));
					setBig(jsonObject.getString("bigpath"));
				} catch (JSONException e) {
				}
				break;
		}
	}
	
	/**
	 * Returns null for a null array. A non-object element throws and stops the loop, and the
	 * images parsed up to that point are returned.
	 */
	public static LinkedList<Image> toList(JSONArray jsonArray, int functionId) {
		LinkedList<Image> list = null;
		try {
			if (jsonArray != null) {
				list = new LinkedList<Image>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Image image = new Image(jsonArray.getJSONObject(i), functionId);
					list.add(image);
				}
			}
		} catch (JSONException e) {

		}
		return list;
	}


	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big= big;
	}
}
