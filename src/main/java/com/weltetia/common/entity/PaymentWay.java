/*
 * Holds one payment way read from a JSON object's Name, Id, Selected and Description keys. Also
 * converts a JSON array into a list that keeps only entries with a usable id.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * @description: 支付方式
 * 
 */
public class PaymentWay {

	private String name;
	private Long id;
	private Boolean selected;

	private String description;
	
	public PaymentWay(JSONObjectProxy jsonObject){
		setName(jsonObject.getStringOrNull("Name"));
		setId(jsonObject.getLongOrNull("Id"));
		setSelected(jsonObject.getBooleanOrNull("Selected"));
		setDescription(jsonObject.getStringOrNull("Description"));
	}

	public static ArrayList<PaymentWay> toList(JSONArrayPoxy jsona) {

		ArrayList<PaymentWay> list = null;

		try {
			
			// A null or empty array returns null, not an empty list.
			if (null != jsona&&jsona.length()>=1) {
				
				list = new ArrayList<PaymentWay>();
				
				for (int i=0;i<jsona.length();i++) {

					PaymentWay pay = new PaymentWay(jsona.getJSONObject(i));

					if (isAdd(pay)) {
						list.add(pay);
					}
				}
			}
		} catch (JSONException e) {
			// The trace is printed, and the entries collected before the failure are returned.
			e.printStackTrace();
		}
		return list;
	}

	private static boolean isAdd(PaymentWay pay) {

		// An id of zero or more is kept; a missing id, or a negative one such as -1, drops the
		// entry.
		if (pay.getId() != null && pay.getId() >= 0) {
			return true;
		}
		return false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
