/*
 * Models a product bundle read from JSON in one of two layouts, the cart layout (CART) or the
 * product-detail layout (PRODUCT_DETAIL), each with its own key names. Both layouts fill
 * productList through Product.toList in the matching Product mode. Any extra args, such as the
 * cart's image domain, pass on to every product. getSimpleClone gives a trimmed copy for the cart,
 * and a missing num counts as 1.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 套装
 */
public class Pack implements Serializable {

	private static final long serialVersionUID = -4732117350918722153L;

	public static final int CART = 1; // 购物车中的套装，附加参数为图片域名
	public static final int PRODUCT_DETAIL = 2; // 商品详情中的套装

	private Long id;
	private String name;
	private Integer num;
	private Long mainId;
	private String finalPrice;
	private String discount;
	private String originalPrice;
	/**
	 * Starts empty and is replaced only by a non-null parsed list, so getProductCount and
	 * getProductList never meet null.
	 */
	private List<Product> productList = new ArrayList<Product>();
	private SourceEntity sourceEntity;

	/**
	 * Called only by getSimpleClone, which sets the fields itself.
	 */
	private Pack() {
	}

	public Pack(JSONObjectProxy jsonObject, int type, Object... args) {
		// An unknown type leaves productList empty and every other field null.
		switch (type) {
		case CART:
			// cart keys chosen here: Id, Name, Num, Price, Discount, Skus (products as the cart
			// reads them)
			id = jsonObject.getLongOrNull("Id");
			name = jsonObject.getStringOrNull("Name");
			num = jsonObject.getIntOrNull("Num");
			finalPrice = jsonObject.getStringOrNull("Price");
			discount = jsonObject.getStringOrNull("Discount");
			// args is passed on so that Product's cart mode can read the image domain from
			// args[0].
			List<Product> skus = Product.toList(jsonObject.getJSONArrayOrNull("Skus"), Product.CART, args);
			if (skus != null) {
				productList = skus;
			}
			break;
		case PRODUCT_DETAIL:
			// keys chosen here: packId, packName, mainId, finalPrice, discount, originalPrice,
			// products (as product lists read them)
			id = jsonObject.getLongOrNull("packId");
			name = jsonObject.getStringOrNull("packName");
			mainId = jsonObject.getLongOrNull("mainId");
			finalPrice = jsonObject.getStringOrNull("finalPrice");
			discount = jsonObject.getStringOrNull("discount");
			originalPrice = jsonObject.getStringOrNull("originalPrice");
			List<Product> products = Product.toList(jsonObject.getJSONArrayOrNull("products"), Product.PRODUCT_LIST);
			if (products != null) {
				productList = products;
			}
			break;
		default:
			break;
		}
	}

	public static ArrayList<Pack> toList(JSONArrayPoxy jsonArray, int type, Object... args) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<Pack> list = new ArrayList<Pack>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Every pack gets the same args. A non-object element throws JSONException, which
				// ends the loop and returns the packs read so far.
				list.add(new Pack(jsonArray.getJSONObject(i), type, args));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 加入购物车用的副本，只带购物车需要的字段
	 */
	public Pack getSimpleClone() {
		// The copy keeps id, name, num, mainId, finalPrice, the products and the source, and drops
		// discount and originalPrice. productList is the same list object, so a change to it shows
		// in both packs.
		Pack pack = new Pack();
		pack.id = id;
		pack.name = name;
		pack.num = num;
		pack.mainId = mainId;
		pack.finalPrice = finalPrice;
		pack.productList = productList;
		pack.sourceEntity = sourceEntity;
		return pack;
	}

	public void addNum(int count) {
		// A null num counts as 1, so addNum(2) on a fresh pack sets num to 3.
		num = getNum() + count;
	}

	/**
	 * 一套中的商品件数
	 */
	public int getProductCount() {
		// Counts the products in one bundle, not multiplied by num: a pack of 3 products with num
		// 2 still gives 3.
		return productList.size();
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num == null ? 1 : num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Long getMainId() {
		return mainId;
	}

	public String getFinalPrice() {
		return finalPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public SourceEntity getSourceEntity() {
		return sourceEntity;
	}

	public void setSourceEntity(SourceEntity sourceEntity) {
		this.sourceEntity = sourceEntity;
	}
}
