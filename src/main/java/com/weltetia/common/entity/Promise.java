/*
 * Holds a chosen delivery promise: date, weekday, time range, message, promise type and a send-pay
 * JSON object. toStrForShow builds the display text from these fields, and backToZero clears the
 * selection.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class Promise{
	
	private String promiseDate=null;			//配送时间
	private String week=null;   						//星期几
	private String promiseRange=null;		//时间点
	private String sendMsg ; //文案
	private Integer promiseType; //配送服务标识 [1:311 2:411]
	private JSONObject promiseSendPay;

	public static int PROMISE_311 = 1;
	public static int PROMISE_411 =2 ;
	
	//获取时间段信息
	public String getPromiseDate() {
		return promiseDate;
	}
	public void setPromiseDate(String promiseDate) {
		this.promiseDate = promiseDate;
	}
	public String getPromiseRange() {
		return promiseRange;
	}
	public void setPromiseRange(String promiseRange) {
		this.promiseRange = promiseRange;
	}
	/**
	 * Returns null unless both promiseDate and promiseRange are set; the week in parentheses is
	 * added only when non-empty. Example: date D, week W and range R give "D (W) R"; with no week
	 * the result is "D R".
	 */
	public String toStrForShow(){
		String show=null;
		if(this.promiseRange !=null &&promiseDate !=null){
			StringBuilder str = new StringBuilder();
			str.append(promiseDate).append(" ");
			if(!TextUtils.isEmpty(week)){
				str.append("("+week+")").append(" ");
			}
			str.append(promiseRange);
			show=str.toString();
		}
		return show;
	}
	//获取星期几
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	
	public String getSendMsg() {
		return sendMsg;
	}
	public void setSendMsg(String sendMsg) {
		this.sendMsg = sendMsg;
	}
	public Integer getPromiseType() {
		return promiseType;
	}
	public void setPromiseType(Integer promiseType) {
		this.promiseType = promiseType;
	}
	public JSONObject getPromiseSendPay() {
		return promiseSendPay;
	}
	public void setPromiseSendPay(JSONObject promiseSendPay) {
		this.promiseSendPay = promiseSendPay;
	}

	/**
	 * Clears date, range, send-pay and type; week and sendMsg keep their values.
	 */
	public void  backToZero(){
	     this.promiseDate = null;
	     this.promiseRange = null;
	     this.promiseSendPay = null;
		this.promiseType = null;
	}
	
	 
}
