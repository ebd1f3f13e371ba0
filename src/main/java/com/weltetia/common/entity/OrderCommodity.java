/*
 * Builds the rows of an order-center product list from JSON, each with a row type, price, stock
 * state and optional gifts read into OrderCommodityGift objects. The image domain given to toList
 * goes to every row and is put in front of that row's image path. getGiftDesc turns the gifts into
 * one display line per gift.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [订单中心]商品清单中的一行。type: 1 商品, 4 套装(id 为 "-" 时是套装标题行), 0/2/3/16 赠品等
 */
public class OrderCommodity implements Serializable {

	private static final long serialVersionUID = 3190857216450938774L;
	private int type;
	private String id;
	private String name;
	private String imageUrl;
	private Integer num;
	private String jdPrice;
	private String stockStatus;
	private boolean noStock;
	private ArrayList<OrderCommodityGift> gifts;

	/**
	 * keys chosen here: Type, Id, Name, ImgUrl (joined to imageDomain), Num, Price, StockStatus
	 * ("-" none, "现货" in stock, otherwise shown), NoStock, Gifts [{Id,Name,Num}]
	 */
	public OrderCommodity(JSONObjectProxy jsonObject, String imageDomain) {
		Integer t = jsonObject.getIntOrNull("Type");
		// A missing Type makes the row an ordinary product (1).
		type = t == null ? 1 : t;
		id = jsonObject.getStringOrNull("Id");
		name = jsonObject.getStringOrNull("Name");
		String img = jsonObject.getStringOrNull("ImgUrl");
		// The domain is joined only when both parts are present. With domain "D" and ImgUrl
		// "a.jpg" the URL is "Da.jpg"; a null domain keeps the raw path.
		imageUrl = (img != null && imageDomain != null) ? imageDomain + img : img;
		num = jsonObject.getIntOrNull("Num");
		jdPrice = jsonObject.getStringOrNull("Price");
		stockStatus = jsonObject.getStringOrNull("StockStatus");
		// Only an explicit true sets noStock; a missing or false value leaves it false.
		noStock = Boolean.TRUE.equals(jsonObject.getBooleanOrNull("NoStock"));
		JSONArrayPoxy giftArray = jsonObject.getJSONArrayOrNull("Gifts");
		// gifts stays null when no Gifts array is read and becomes an empty list when the array is
		// empty; getGiftDesc treats both cases as no gifts.
		if (giftArray != null) {
			gifts = new ArrayList<OrderCommodityGift>();
			for (int i = 0; i < giftArray.length(); i++) {
				JSONObjectProxy item = giftArray.getJSONObjectOrNull(i);
				if (item != null) {
					gifts.add(new OrderCommodityGift(item));
				}
			}
		}
	}

	/**
	 * 从不返回null
	 */
	public static ArrayList<OrderCommodity> toList(JSONArrayPoxy jsonArray, String imageDomain) {
		ArrayList<OrderCommodity> list = new ArrayList<OrderCommodity>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new OrderCommodity(item, imageDomain));
			}
		}
		return list;
	}

	/**
	 * 赠品说明，如 "赠品：耳机 x1"；没有赠品时为null
	 */
	public String getGiftDesc() {
		if (gifts == null || gifts.size() < 1) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (OrderCommodityGift gift : gifts) {
			// A newline goes before every gift except the first. Gifts 耳机 x1 and 电池 x2 give "赠品：耳机
			// x1\n赠品：电池 x2".
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("赠品：").append(gift.getName()).append(" x").append(gift.getNum());
		}
		return sb.toString();
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Integer getNum() {
		return num;
	}

	public String getJdPrice() {
		return jdPrice;
	}

	public String getStockStatus() {
		return stockStatus;
	}

	public boolean isNoStock() {
		return noStock;
	}

	public ArrayList<OrderCommodityGift> getGifts() {
		return gifts;
	}
}
