/*
 * Parses promotion coupons from JSON into message and balance strings. toList returns null for a
 * null array. Otherwise it stops at the first element getJSONObject rejects and returns the
 * coupons before it.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 商品详情促销中的赠券
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = 3364012964520398817L;
	private String message;
	private String balance;

	/**
	 * keys chosen here: message, balance
	 */
	public Coupon(JSONObjectProxy jsonObject, int type) {
		message = jsonObject.getStringOrNull("message");
		// The balance stays as text; it is not parsed into a number here.
		balance = jsonObject.getStringOrNull("balance");
	}

	public static ArrayList<Coupon> toList(JSONArrayPoxy jsonArray, int type) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<Coupon> list = new ArrayList<Coupon>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new Coupon(jsonArray.getJSONObject(i), type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getMessage() {
		return message;
	}

	public String getBalance() {
		return balance;
	}
}
