/*
 * Parses the user's coupons from JSON into seven strings, each null when its key is absent.
 * Amounts and times stay as text. toList returns an empty list for a null array and skips items
 * getJSONObjectOrNull returns null for, so the result can be shorter than the array.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * 我的优惠券
 */
public class JdCoupon {

	private String id;
	private String typeName;
	private String money;
	private String consumption;
	private String scope;
	private String startTime;
	private String endTime;

	/**
	 * keys: id, typeName (京券/东券 as the app strings jing_quan2/dong_quan2), money, consumption,
	 * scope, startTime, endTime
	 */
	public JdCoupon(JSONObjectProxy jsonObject, int type) {
		id = jsonObject.getStringOrNull("id");
		typeName = jsonObject.getStringOrNull("typeName");
		money = jsonObject.getStringOrNull("money");
		consumption = jsonObject.getStringOrNull("consumption");
		scope = jsonObject.getStringOrNull("scope");
		startTime = jsonObject.getStringOrNull("startTime");
		endTime = jsonObject.getStringOrNull("endTime");
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<JdCoupon> toList(JSONArrayPoxy jsonArray, int type) {
		ArrayList<JdCoupon> list = new ArrayList<JdCoupon>();
		// The null check is in the loop condition, so a null array runs zero iterations and the
		// method never returns null.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new JdCoupon(item, type));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getMoney() {
		return money;
	}

	public String getConsumption() {
		return consumption;
	}

	public String getScope() {
		return scope;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
