/*
 * Holds the server's answer to submitting an order, filled by update according to the function id.
 * update overwrites only the fields its branch reads, so one instance can be refreshed by later
 * responses. captchaCode is never touched by update and comes from user input through its setter.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;

/**
 * [订单中心]提交订单后服务器返回的信息
 */
public class SubmitOrderInfo implements Serializable {

	private static final long serialVersionUID = 2987743506721364021L;

	private Boolean flag;
	private String orderId;
	private String factPrice;
	private String message;
	private String feedBackMsg;
	private Boolean isOnlinePay;
	private String captchaUrl;
	private String captchaKey;
	private String captchaCode; // 用户输入的验证码

	/**
	 * Leaves every field null; values come later through update or the setters.
	 */
	public SubmitOrderInfo() {
	}

	/**
	 * Same as an empty instance followed by one update call.
	 */
	public SubmitOrderInfo(JSONObjectProxy jsonObject, int functionId) {
		update(jsonObject, functionId);
	}

	/**
	 * SUBMIT_ORDER(19) keys chosen here: flag, orderId, factPrice, message, feedBackMsg,
	 * isOnlinePay, captchaUrl, captchaKey (captchaUrl non-empty asks for a captcha).
	 * EASY_BUY_SUBMIT_TEMPLATE(22): createTemp {Flag, Message}.
	 * LAST_ORDER(1) and EASY_BUY_GET_ORDER_TEMPLATE(21) carry nothing for it.
	 */
	public void update(JSONObjectProxy jsonObject, int functionId) {
		// For SUBMIT_ORDER all eight fields are overwritten, and each becomes null when its key is
		// missing.
		switch (functionId) {
		case OrderInfo.SUBMIT_ORDER:
			flag = jsonObject.getBooleanOrNull("flag");
			orderId = jsonObject.getStringOrNull("orderId");
			factPrice = jsonObject.getStringOrNull("factPrice");
			message = jsonObject.getStringOrNull("message");
			feedBackMsg = jsonObject.getStringOrNull("feedBackMsg");
			isOnlinePay = jsonObject.getBooleanOrNull("isOnlinePay");
			captchaUrl = jsonObject.getStringOrNull("captchaUrl");
			captchaKey = jsonObject.getStringOrNull("captchaKey");
			break;
		case OrderInfo.EASY_BUY_SUBMIT_TEMPLATE:
			// The template result sits under createTemp with capitalized keys; without it, or for
			// any other function id, every field keeps its earlier value.
			JSONObjectProxy createTemp = jsonObject.getJSONObjectOrNull("createTemp");
			if (createTemp != null) {
				flag = createTemp.getBooleanOrNull("Flag");
				message = createTemp.getStringOrNull("Message");
			}
			break;
		default:
			break;
		}
	}

	public Boolean getFlag() {
		return flag;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getFactPrice() {
		return factPrice;
	}

	public String getMessage() {
		return message;
	}

	public String getFeedBackMsg() {
		return feedBackMsg;
	}

	public Boolean getIsOnlinePay() {
		return isOnlinePay;
	}

	public String getCaptchaUrl() {
		return captchaUrl;
	}

	public void setCaptchaUrl(String captchaUrl) {
		this.captchaUrl = captchaUrl;
	}

	public String getCaptchaKey() {
		return captchaKey;
	}

	public void setCaptchaKey(String captchaKey) {
		this.captchaKey = captchaKey;
	}

	public String getCaptchaCode() {
		return captchaCode;
	}

	public void setCaptchaCode(String captchaCode) {
		this.captchaCode = captchaCode;
	}
}
