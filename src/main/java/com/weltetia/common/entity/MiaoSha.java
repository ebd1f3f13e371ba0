/*
 * Wraps one flash-sale zone whose products are parsed by Product in its MIAOSHA mode, so each
 * product carries the sale price, rate and the two millisecond countdowns. toList returns null for
 * a null array and skips elements that are not objects.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 秒杀专区，一个专区一组商品
 */
public class MiaoSha {

	private List<Product> wareInfoList;

	/**
	 * key chosen here: wareInfoList (products as Product.MIAOSHA reads them)
	 */
	public MiaoSha(JSONObjectProxy jsonObject) {
		// Product.toList returns null for a null array, so when getJSONArrayOrNull yields null the
		// zone's product list is null, not empty.
		wareInfoList = Product.toList(jsonObject.getJSONArrayOrNull("wareInfoList"), Product.MIAOSHA);
	}

	/**
	 * null数组返回null
	 */
	public static List<MiaoSha> toList(JSONArrayPoxy jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<MiaoSha> list = new ArrayList<MiaoSha>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new MiaoSha(item));
			}
		}
		return list;
	}

	public List<Product> getWareInfoList() {
		return wareInfoList;
	}
}
