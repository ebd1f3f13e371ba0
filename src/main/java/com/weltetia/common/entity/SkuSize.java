/*
 * Parses the size entries of a SKU from JSON. The constructor reads four keys when given
 * CONSTRUCTOR, and toList applies it to every element of an array. The getters turn missing
 * booleans into false and a missing size name into empty text, while the ware id stays null.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * sku信息
 */
public class SkuSize implements Serializable {

	/**
	 * Selects the parsing branch in the constructor; any other value leaves every field null.
	 */
	public static final int CONSTRUCTOR = 0x00;

	private static final long serialVersionUID = -2367217923502645109L;
	private Boolean directShow;
	private Boolean promotion;
	private Long wareId;
	private String sizeName;

	public SkuSize(JSONObjectProxy jsonObject, int constructor) {
		switch (constructor) {
			case CONSTRUCTOR:
				setDirectShow(jsonObject.getBooleanOrNull("directShow"));
				setPromotion(jsonObject.getBooleanOrNull("promotion"));
				setSizeName(jsonObject.getStringOrNull("size"));
				setWareId(jsonObject.getLongOrNull("wareId"));
				break;
			default:
				break;
		}
	}

	/**
	 * Returns null for a null array and also for an empty one, because the list is created only
	 * when the first element is read.
	 */
	public static ArrayList<SkuSize> toList(JSONArrayPoxy jsonArray, int constructor) {
		if (jsonArray != null) {
			ArrayList<SkuSize> list = null;
			try {
				for (int i = 0; i < jsonArray.length(); ++i) {
					if (list == null) {
						list = new ArrayList<SkuSize>();
					}
					SkuSize ware = new SkuSize(jsonArray.getJSONObject(i), constructor);
					list.add(ware);
				}
				return list;
			} catch (JSONException e) {
				// keep the items parsed so far
				return list;
			}
		}
		return null;
	}

	public Boolean getDirectShow() {
		return directShow == null ? false : directShow;
	}

	public void setDirectShow(Boolean directShow) {
		this.directShow = directShow;
	}

	public Boolean getPromotion() {
		return promotion == null ? false : promotion;
	}

	public void setPromotion(Boolean promotion) {
		this.promotion = promotion;
	}

	public Long getWareId() {
		return wareId;
	}

	public void setWareId(Long wareId) {
		this.wareId = wareId;
	}

	public String getSizeName() {
		return sizeName == null ? "" : sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}
}
