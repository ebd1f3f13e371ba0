/*
 * Turns JSON objects into Province id-and-name values; toList runs the constructor on each array
 * element with one shared functionId, which picks the keys read.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class Province implements Serializable {

	private static final long serialVersionUID = 1654861964412250256L;

	public static final int CONSTRUCTOR = 0;
	private String provinceName;
	private String provinceID;

	/**
	 * Only functionId 0 fills the fields, taking the id from "label" and the name from "value";
	 * any other id leaves both null.
	 */
	public Province(JSONObjectProxy jsonObject, int functionId) {
		switch (functionId) {
		case CONSTRUCTOR:
			// 返回 省份id 省份名称
			setProvinceID(jsonObject.getStringOrNull("label"));
			setProvinceName(jsonObject.getStringOrNull("value"));
			break;
		}
	}
	
	public static ArrayList<Province> toList(JSONArrayPoxy jsonArray, int functionId) {

		if (jsonArray == null) {
			return null;
		}

		// Created lazily, so an empty array gives null, just like a null array.
		ArrayList<Province> list = null;

		try {
			for (int i = 0; i < jsonArray.length(); i++) {

				if (list == null) {
					list = new ArrayList<Province>();
				}
				Province province = new Province(jsonArray.getJSONObject(i), functionId);
				list.add(province);

			}
			
		} catch (JSONException e) {
		}

		// A JSONException ends the loop and returns what was parsed so far, or null if it failed
		// on the first element.
		return list;
	}


	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public String getProvinceID() {
		return provinceID;
	}
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}

}
