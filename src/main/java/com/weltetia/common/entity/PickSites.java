/*
 * Parses pick-up site records (name, id, map URL, address) from JSON proxies, and toList turns a
 * JSON array into a list holding only sites with a present, non-negative id.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

public class PickSites {

	private  String name ; // PickSites name
	private Long id ; // PickSites id
	private String mapUrl ; // url
	private String address ; // address
	
	public PickSites(JSONObjectProxy json){
		setName(json.getStringOrNull("Name"));
		setId(json.getLongOrNull("Id"));
		setMapUrl(json.getStringOrNull("MapUrl"));
		setAddress(json.getStringOrNull("Address"));
	}
	
	//封装成List
	public static ArrayList<PickSites> toList(JSONArrayPoxy ja){
		// Stays null when ja is null or empty; a JSONException stops the loop silently and the
		// sites parsed so far are returned.
		ArrayList<PickSites> pss = null;
		try {
			if(ja != null && ja.length()>=1){
				pss = new ArrayList<PickSites>();
				for(int i=0;i<ja.length();i++){
					PickSites ps = new PickSites(ja.getJSONObject(i));
					if(isAdd(ps)){
						pss.add(ps);
					}
				}
			}
		} catch (JSONException e) {
		}
		return pss;
	}
	
	/**
	 * Filter used by toList: a missing id, or one below zero such as -1, drops the site.
	 */
	private static boolean isAdd(PickSites ps){
		return ps.getId()!=null && ps.getId()>=0L;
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

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}


}
