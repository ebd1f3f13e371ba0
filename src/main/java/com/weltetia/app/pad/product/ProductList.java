/*
 * Holds shared constants: two string keys, integer product list type codes from 0 to 6, and
 * integer sort codes from 1 to 5, each described by the comment beside it. There is no state or
 * behavior; callers compare or pass these values directly.
 */
package com.weltetia.app.pad.product;

public class ProductList {
	
	public static final String TYPE_KEY = "product_type";
	public static final String COUPON = "coupon";
	
	//分布类型的产品
	public static final int PRODUCT_TYPE_CATALOG = 0;
	//分布加移动收费的产品
	public static final int PRODUCT_TYPE_CATALOG_FILTER = 1;
	
	//最新添加
	public static final int PRODUCT_TYPE_SEARCH = 2;
	//最新添加+移动特殊编码
	public static final int PRODUCT_TYPE_SEARCH_FILTER = 3;
	
	//活动特价
	public static final int PRODUCT_TYPE_ACTIVITIES = 4;
	
	//闲逛
	public static final int PRODUCT_TYPE_STROLLCHANNEL = 5;
	
	//快速购买
	public static final int PRODUCT_TYPE_SHORTCUTS = 6;
	
	
	
	/**排序定义*/
	//默认
	public static final int SORT_QUANTITY = 1;
	//价格从低到高
	public static final int SORT_PRICE_DOWN = 2;
	//价格从高到低
	public static final int SORT_PRICE_UP = 3;
	//评论由高到低
	public static final int SORT_COMMENT = 4;
	//上架时间由新到旧
	public static final int SORT_TIME = 5;
	

}
