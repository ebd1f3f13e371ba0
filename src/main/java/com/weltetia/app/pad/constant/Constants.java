package com.weltetia.app.pad.constant;

import com.weltetia.common.constant.IConstants;

import org.json.JSONObject;

/**
 * Constants of the pad client, and a few values that screens hand to each other.
 */
public class Constants implements IConstants {

	/**
	 * Name of every page entry on the fragment back stack.
	 */
	public static final String BACK_STACK_TAG = "backStack";

	/**
	 * The last submitted order: {"orderId": ...}.
	 */
	public static JSONObject jbOrderNum;

	/**
	 * Easy-buy state of the product detail page.
	 */
	public static boolean bEasyBuy = false;

	public static boolean bAddEasyBuy = false;

	public static boolean bModifyEasyBuy = false;

	public static long easyBuyProdId;

	/**
	 * Main product of the packs panel opened last.
	 */
	public static long packMainProdId;

	@Override
	public ClientType getClientType() {
		return ClientType.PAD;
	}

	@Override
	public int getPlatform() {
		return 2;
	}

	@Override
	public String getClientName() {
		return "android_pad";
	}

}
