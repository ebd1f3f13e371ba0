/*
 * Holds constants for where a promotions view was opened from and which promotion type a page
 * shows.
 */
package com.weltetia.app.pad.promotion;

public class PromotionConstant {
	// 进入优惠活动的来源是首页还是分类
	public static final String COME_FROM_HOME="home";
	public static final String COME_FROM_CATEGORY="category";
	
	// 1.推荐类型的优惠活动
	public static final int TYPE_RECOMMEND = 1;
	// 2.促销类型的优惠活动
	public static final int TYPE_PROMOTION = 2;
}
