/*
 * Holds a consignee's contact details and region ids for the order flow. The JSON constructor
 * fills twelve fields from the capitalized keys listed on it, for the two function ids that carry
 * them, while addrId and commAddr are not read from JSON. receiverChange is one static flag shared
 * by all instances, not state of each object.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;

/**
 * [订单中心]收货人信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = -1204530187366287409L;

	/**
	 * 收货人是否被修改过（修改后重新获取商品清单等）
	 */
	private static boolean receiverChange;

	private String pin;
	private String userName;
	private String userMobile;
	private String userPhone;
	private String userWhere;
	private String userZip;
	private String email;
	/**
	 * The numeric fields are Integer, so a missing key stays null instead of becoming 0.
	 */
	private Integer userLevel;
	/**
	 * provinceID, cityID, areaID and townID make up the region path of the address, each read from
	 * its own Id key.
	 */
	private Integer provinceID;
	private Integer cityID;
	private Integer areaID;
	private Integer townID;
	private Long addrId;
	private CommAddr commAddr; // 正在编辑的地址

	/**
	 * Empty instance for building a consignee field by field through the setters.
	 */
	public UserInfo() {
	}

	/**
	 * LAST_ORDER(1) 和 EASY_BUY_GET_ORDER_TEMPLATE(21) 读同一组键，与 OrderStr 中的收货人键相同:
	 * pin, Name, Mobile, Phone, Where, Zip, Email, UserLevel, IdProvince, IdCity, IdArea, IdTown
	 */
	public UserInfo(JSONObjectProxy jsonObject, int functionId) {
		// Any other function id leaves every field null, just as the empty constructor does.
		switch (functionId) {
		case OrderInfo.LAST_ORDER:
		case OrderInfo.EASY_BUY_GET_ORDER_TEMPLATE:
			// Keys are matched exactly as written, so "Name" and "name" are different keys.
			pin = jsonObject.getStringOrNull("pin");
			userName = jsonObject.getStringOrNull("Name");
			userMobile = jsonObject.getStringOrNull("Mobile");
			userPhone = jsonObject.getStringOrNull("Phone");
			userWhere = jsonObject.getStringOrNull("Where");
			userZip = jsonObject.getStringOrNull("Zip");
			email = jsonObject.getStringOrNull("Email");
			userLevel = jsonObject.getIntOrNull("UserLevel");
			provinceID = jsonObject.getIntOrNull("IdProvince");
			cityID = jsonObject.getIntOrNull("IdCity");
			areaID = jsonObject.getIntOrNull("IdArea");
			townID = jsonObject.getIntOrNull("IdTown");
			break;
		default:
			break;
		}
	}

	/**
	 * Because the flag is static, a change made through any page is seen by every reader until
	 * setReceiverChange(false) resets it.
	 */
	public static boolean isReceiverChange() {
		return receiverChange;
	}

	public static void setReceiverChange(boolean receiverChange) {
		UserInfo.receiverChange = receiverChange;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserWhere() {
		return userWhere;
	}

	public void setUserWhere(String userWhere) {
		this.userWhere = userWhere;
	}

	public String getUserZip() {
		return userZip;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getUserLevel() {
		return userLevel;
	}

	public Integer getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(Integer provinceID) {
		this.provinceID = provinceID;
	}

	public Integer getCityID() {
		return cityID;
	}

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}

	public Integer getAreaID() {
		return areaID;
	}

	public void setAreaID(Integer areaID) {
		this.areaID = areaID;
	}

	public Integer getTownID() {
		return townID;
	}

	public void setTownID(Integer townID) {
		this.townID = townID;
	}

	public Long getAddrId() {
		return addrId;
	}

	public void setAddrId(Long addrId) {
		this.addrId = addrId;
	}

	public CommAddr getCommAddr() {
		return commAddr;
	}

	public void setCommAddr(CommAddr commAddr) {
		this.commAddr = commAddr;
	}
}
