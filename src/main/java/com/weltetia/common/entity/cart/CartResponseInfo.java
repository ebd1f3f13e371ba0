/*
 * Wraps the checked part of the shopping cart and renders it as two JSON objects: one lists item
 * ids and counts, and the other lists their source data for statistics.
 */
package com.weltetia.common.entity.cart;

import com.weltetia.common.entity.ShoppingCart;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去结算时购物车中选中的商品和套装，随 Bundle 交给填写订单页
 */
public class CartResponseInfo implements Serializable {

	private static final long serialVersionUID = -2741055340682431290L;
	private ShoppingCart checkedCart;

	/**
	 * checkedCart must not be null, since both methods call it without a check.
	 */
	public CartResponseInfo(ShoppingCart checkedCart) {
		this.checkedCart = checkedCart;
	}

	/**
	 * CartStr: {TheSkus:[{Id,num}], ThePacks:[{Id,num}]}
	 */
	public JSONObject toCheckedCartStr() {
		JSONObject jsonObject = new JSONObject();
		// A JSONException is swallowed: if the first put fails, the second is skipped and the
		// object is returned with whatever keys were already added.
		try {
			jsonObject.put("TheSkus", checkedCart.getProductJsonArray());
			jsonObject.put("ThePacks", checkedCart.getPackJsonArray());
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * statisticsStr: {TheSkus:[{Id,source_type,source_value}], ThePacks:[...]}
	 */
	public JSONObject toCheckedStatisticsStr() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TheSkus", checkedCart.getProductStatisticsJsonArray());
			jsonObject.put("ThePacks", checkedCart.getPackStatisticsJsonArray());
		} catch (JSONException e) {
		}
		return jsonObject;
	}
}
