/*
 * Turns gift-card JSON into read-only objects whose six fields are all kept as strings. toList
 * reads the array one index at a time. It builds a card for each element that is a JSON object and
 * skips any other element, so a null or empty array gives an empty list.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * 我的礼品卡
 */
public class JdGiftCard {

	private String id;
	private String balance;
	private String faceValue;
	private String fromTime;
	private String endTime;
	private String scope;

	/**
	 * keys: id, balance, faceValue, fromTime, endTime, scope
	 */
	public JdGiftCard(JSONObjectProxy jsonObject, int type) {
		id = jsonObject.getStringOrNull("id");
		balance = jsonObject.getStringOrNull("balance");
		faceValue = jsonObject.getStringOrNull("faceValue");
		fromTime = jsonObject.getStringOrNull("fromTime");
		endTime = jsonObject.getStringOrNull("endTime");
		scope = jsonObject.getStringOrNull("scope");
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<JdGiftCard> toList(JSONArrayPoxy jsonArray, int type) {
		ArrayList<JdGiftCard> list = new ArrayList<JdGiftCard>();
		// The null test sits in the loop condition, so a null array ends the loop before length()
		// is called and the empty list is returned.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new JdGiftCard(item, type));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getBalance() {
		return balance;
	}

	public String getFaceValue() {
		return faceValue;
	}

	public String getFromTime() {
		return fromTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getScope() {
		return scope;
	}
}
