/*
 * Holds one gift attached to an order-center product row, read from its Id, Name and Num keys.
 * OrderCommodity builds these objects, and its getGiftDesc prints each gift's name and count.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;

/**
 * [订单中心]商品清单中一件商品的赠品
 */
public class OrderCommodityGift implements Serializable {

	private static final long serialVersionUID = -7338240963195071850L;
	private String id;
	private String name;
	private Integer num;

	/**
	 * keys chosen here: Id, Name, Num
	 */
	public OrderCommodityGift(JSONObjectProxy jsonObject) {
		id = jsonObject.getStringOrNull("Id");
		name = jsonObject.getStringOrNull("Name");
		num = jsonObject.getIntOrNull("Num");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getNum() {
		return num;
	}
}
