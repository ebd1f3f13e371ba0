/*
 * Reads a product color option's name and wareId from JSON; toList converts an array into a list
 * of these options.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 颜色信息
 */
public class SkuColor implements Serializable {

	public static final int CONSTRUCTOR = 0x00;

	private static final long serialVersionUID = 4432875406581339270L;
	private Long wareId;
	private String colorName;

	/**
	 * Only CONSTRUCTOR reads the JSON; any other value leaves both fields null.
	 */
	public SkuColor(JSONObjectProxy jsonObject, int constructor) {
		switch (constructor) {
			case CONSTRUCTOR:
				// keys chosen here: color, wareId (as SkuSize reads size, wareId)
				setColorName(jsonObject.getStringOrNull("color"));
				setWareId(jsonObject.getLongOrNull("wareId"));
				break;
			default:
				break;
		}
	}

	/**
	 * Returns null for a null or an empty array, because the list is created inside the loop. If
	 * getJSONObject throws, the entries built so far are returned, or null when the first element
	 * failed.
	 */
	public static ArrayList<SkuColor> toList(JSONArrayPoxy jsonArray, int constructor) {
		if (jsonArray != null) {
			ArrayList<SkuColor> list = null;
			try {
				for (int i = 0; i < jsonArray.length(); ++i) {
					if (list == null) {
						list = new ArrayList<SkuColor>();
					}
					list.add(new SkuColor(jsonArray.getJSONObject(i), constructor));
				}
				return list;
			} catch (JSONException e) {
				return list;
			}
		}
		return null;
	}

	public Long getWareId() {
		return wareId;
	}

	public void setWareId(Long wareId) {
		this.wareId = wareId;
	}

	public String getColorName() {
		// Never returns null; a missing color gives "".
		return colorName == null ? "" : colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
}
