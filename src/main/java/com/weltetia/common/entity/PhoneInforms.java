/*
 * Parses phone option records (Name, Id, CanSelected) from JSON proxies and gathers them into a
 * list through toList, which keeps only records whose id is present and non-negative.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

public class PhoneInforms {
	
	private  Long id ;
	private  String name ;
	private Boolean canSelected;

	public PhoneInforms(JSONObjectProxy json){
		setName(json.getStringOrNull("Name"));
		setId(json.getLongOrNull("Id"));
		setCanSelected(json.getBooleanOrNull("CanSelected"));
	}
	
	//封装成List
	public static ArrayList<PhoneInforms> toList(JSONArrayPoxy ja){
		// Stays null, not an empty list, when ja is null or has no elements; a JSONException
		// mid-loop is printed and the entries built so far are returned.
		ArrayList<PhoneInforms> pis = null;
		try {
			if(ja != null && ja.length()>=1){
				pis = new ArrayList<PhoneInforms>();
				for(int i=0;i<ja.length();i++){
					PhoneInforms pi = new PhoneInforms(ja.getJSONObject(i));
					if(isAdd(pi)){
						pis.add(pi);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pis;
	}
		
	/**
	 * Filter used by toList: for example, ids 3, -1 and null give a list holding only the record
	 * with id 3.
	 */
	private static boolean isAdd(PhoneInforms pi){
		return pi.getId()!=null && pi.getId()>=0L;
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
