/*
 * Parses category entries from JSON: id, parent id, level, name, icon URL and description. Missing
 * string keys become null and a missing level becomes 0. toList skips items getJSONObjectOrNull
 * returns null for.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * 商品分类（三级）
 */
public class Catelogy {

	private String cId;
	private String fId;
	private int level;
	private String name;
	private String imgUrl;
	private String description;

	/**
	 * keys chosen here: cid, fid ("0" for roots), level (0-2), name, icon, description
	 */
	public Catelogy(JSONObjectProxy jsonObject, int type) {
		cId = jsonObject.getStringOrNull("cid");
		fId = jsonObject.getStringOrNull("fid");
		Integer l = jsonObject.getIntOrNull("level");
		// A missing level is stored as 0, the lowest level value, so such an entry reads as
		// top-level.
		level = l == null ? 0 : l;
		name = jsonObject.getStringOrNull("name");
		imgUrl = jsonObject.getStringOrNull("icon");
		description = jsonObject.getStringOrNull("description");
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<Catelogy> toList(JSONArrayPoxy jsonArray, int type) {
		ArrayList<Catelogy> list = new ArrayList<Catelogy>();
		// The null check is in the loop condition, so a null array gives an empty list, never
		// null.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new Catelogy(item, type));
			}
		}
		return list;
	}

	public String getcId() {
		return cId;
	}

	public String getfId() {
		return fId;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDescription() {
		return description;
	}
}
