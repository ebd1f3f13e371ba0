/*
 * Parses the 411 delivery option for function id 11: type, selection and support flags, postage,
 * messages, a gray-text flag and a send-pay object. Any other function id changes nothing.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class Promise411 {

	/**
	 * Kept as a String here, while Promise and Promise311 store promiseType as an Integer.
	 */
	private String promiseType;//配送标识
	private Boolean selected;//当前配送是否选中
	private Boolean support;//当前配送是否支持
	/**
	 * Stays null until update reads a carriageMoney value successfully.
	 */
	private Double carriageMoney; //邮资
	private String sendMsg; //配送文案信息show
	private String promiseMsg; //配送文案信息
	private Boolean grayFlag; //[true-灰色字显示]
	private JSONObject promiseSendPay;

	/**
	 * No-argument constructor leaves all fields null.
	 */
	public Promise411() {
	}

	public Promise411(JSONObjectProxy json, int functionId) {
		update(json, functionId);
	}

	public void update(JSONObjectProxy json, int functionId) {
		switch (functionId) {
		case 11:
			setPromiseType(json.getStringOrNull("promiseType"));
			setSelected(json.getBooleanOrNull("selected"));
			setSupport(json.getBooleanOrNull("support"));
			// getDouble throws a JSONException on failure; the exception is swallowed, so
			// carriageMoney keeps its earlier value, which is null for a fresh object.
			try {
				setCarriageMoney(json.getDouble("carriageMoney"));
			} catch (JSONException e) {
			}
			setSendMsg(json.getStringOrNull("sendMsg"));
			// promiseSendPay is only overwritten when the nested object is non-null, so a later
			// update without it keeps the previous value.
			JSONObjectProxy promJson = json.getJSONObjectOrNull("promiseSendPay");
			if (promJson != null) {
				setPromiseSendPay(promJson);
			}
			setPromiseMsg(json.getStringOrNull("promiseMsg"));
			setGrayFlag(json.getBooleanOrNull("grayFlag"));
			break;
		}
	}

	public String getPromiseType() {
		return promiseType;
	}

	public void setPromiseType(String promiseType) {
		this.promiseType = promiseType;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Boolean getSupport() {
		return support;
	}

	public void setSupport(Boolean support) {
		this.support = support;
	}

	public Double getCarriageMoney() {
		return carriageMoney;
	}

	public void setCarriageMoney(Double carriageMoney) {
		this.carriageMoney = carriageMoney;
	}

	public String getSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(String sendMsg) {
		this.sendMsg = sendMsg;
	}

	public String getPromiseMsg() {
		return promiseMsg;
	}

	public void setPromiseMsg(String promiseMsg) {
		this.promiseMsg = promiseMsg;
	}

	public Boolean getGrayFlag() {
		return grayFlag;
	}

	public void setGrayFlag(Boolean grayFlag) {
		this.grayFlag = grayFlag;
	}

	public JSONObject getPromiseSendPay() {
		return promiseSendPay;
	}

	public void setPromiseSendPay(JSONObject promiseSendPay) {
		this.promiseSendPay = promiseSendPay;
	}
}
