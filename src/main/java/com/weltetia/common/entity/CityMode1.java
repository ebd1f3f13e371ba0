/*
 * Parses a tree of cities from JSON. Each node has an id, a name and a product id, plus children
 * parsed the same way from its counties array. Missing numbers become 0, and a missing counties
 * array gives an empty children list, never null.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情中可选的城市；productId 为该城市对应的商品编号
 */
public class CityMode1 implements Serializable {

	private static final long serialVersionUID = 2218553610359326871L;
	private int id;
	private String name;
	private long productId;
	/**
	 * The constructor replaces this initial list with toList's result, which is also never null.
	 */
	private ArrayList<CityMode1> children = new ArrayList<CityMode1>();

	/**
	 * keys chosen here: id, name, wareId, counties (the city's counties, of the same form)
	 */
	public CityMode1(JSONObjectProxy jsonObject) {
		Integer i = jsonObject.getIntOrNull("id");
		id = i == null ? 0 : i;
		name = jsonObject.getStringOrNull("name");
		Long wareId = jsonObject.getLongOrNull("wareId");
		productId = wareId == null ? 0 : wareId;
		// Recursive: each node calls toList on its own counties, so the tree's depth follows the
		// JSON nesting. A county without counties ends the recursion with an empty list.
		children = toList(jsonObject.getJSONArrayOrNull("counties"));
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<CityMode1> toList(JSONArrayPoxy jsonArray) {
		ArrayList<CityMode1> list = new ArrayList<CityMode1>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
				if (item != null) {
					list.add(new CityMode1(item));
				}
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getProductId() {
		return productId;
	}

	public ArrayList<CityMode1> getChildren() {
		return children;
	}
}
