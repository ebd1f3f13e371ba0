/*
 * Builds a serializable province and its cities from JSON, taking the city list from the "cities"
 * array through CityMode1.toList. getCityMode1IndexById then finds a city's position in that list
 * by id.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情中可选的省份，带下属城市
 */
public class ProvinceMode1 implements Serializable {

	private static final long serialVersionUID = -3046427466018432745L;
	private int id;
	private String name;
	private ArrayList<CityMode1> children = new ArrayList<CityMode1>();

	/**
	 * keys chosen here: id, name, cities
	 */
	public ProvinceMode1(JSONObjectProxy jsonObject) {
		Integer i = jsonObject.getIntOrNull("id");
		// A missing id becomes 0, so id 0 cannot be told apart from an absent one.
		id = i == null ? 0 : i;
		name = jsonObject.getStringOrNull("name");
		children = CityMode1.toList(jsonObject.getJSONArrayOrNull("cities"));
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<ProvinceMode1> toList(JSONArrayPoxy jsonArray) {
		ArrayList<ProvinceMode1> list = new ArrayList<ProvinceMode1>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
				if (item != null) {
					list.add(new ProvinceMode1(item));
				}
			}
		}
		return list;
	}

	/**
	 * Linear scan that returns the first match: for city ids [3, 7] and cityId 7 it returns 1, and
	 * it returns null when no city matches.
	 */
	public Integer getCityMode1IndexById(int cityId) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).getId() == cityId) {
				return i;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<CityMode1> getChildren() {
		return children;
	}
}
