/*
 * Reads delivery time slots from JSON, each with a name, an id and a flag for whether it can be
 * chosen; toList keeps only slots that have a usable id.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

public class SupCodTime {
	private String name;// 送货时间名称
	private Long id;// 送货时间段id
	private Boolean canSelected;// 是否支持某时间段送货（false不支持，true支持）
	public SupCodTime(JSONObjectProxy jsonObject) {
		this.setName(jsonObject.getStringOrNull("Name"));
		this.setId(jsonObject.getLongOrNull("Id"));
		this.setCanSelected(jsonObject.getBooleanOrNull("CanSelected"));
	}


	/**
	 * A null or empty array yields null; otherwise the result is a list, which is empty if every
	 * slot is filtered out. On a JSONException the stack trace is printed and the slots added so
	 * far are returned.
	 */
	public static ArrayList<SupCodTime> toList(JSONArrayPoxy jsonArray) {
		ArrayList<SupCodTime> list = null;
		if (jsonArray != null){
			if(jsonArray.length()>=1){
				try {
					list = new ArrayList<SupCodTime>();
					SupCodTime time;
					for (int i = 0; i < jsonArray.length(); i++) {
						time = new SupCodTime(jsonArray.getJSONObject(i));
						if(isAdd(time)){//是否添加到list
							list.add(time);
						}
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	private static boolean isAdd(SupCodTime time) {
		// A missing or negative id drops the slot, so id 0 is kept and -1 is not.
		if(time.getId() == null || time.getId() <0){
			return false;
		}else{
			return true;
		}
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


	public Boolean getCanSelected() {
		return canSelected;
	}


	public void setCanSelected(Boolean canSelected) {
		this.canSelected = canSelected;
	}
}
