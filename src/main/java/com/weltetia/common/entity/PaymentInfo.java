/*
 * Models one payment option parsed from JSON and offers static helpers to parse an array, pick the
 * current option from a list, and map fixed type codes to labels. Which keys are read depends on a
 * numeric function id. Parsing runs from the constructor into update, so calling update again
 * overwrites only the fields that branch reads.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo implements Serializable,Cloneable{

    private static final long serialVersionUID = 1356928368330323760L;
 
	/**
	 * Type codes used by the static getPaymentName; codes 1 to 4 have labels, and PAYMENT_TYPE has
	 * no case there, so it yields null.
	 */
	public static final int PAY_AFTER_RECEIVE = 1;//货到付款
	public static final int POST  = 2;//邮局汇款
	public static final int GET_BY_SELF  = 3; //到京东自提
	public static final int PAY_ONLINE  = 4;//在线支付
	public static final int PAYMENT_TYPE = 5;

	private static final String get_by_self  = "到京东自提"; //到京东自提
	private static final String pay_on_line  = "在线支付";//在线支付
	private static final String pay_after_receive = "货到付款";//货到付款
	private static final String post = "邮局汇款";  //邮局汇款
	
	private Integer paymentId; //支付方式的id
	private String paymentName;//支付方式的名称
	private Boolean selected;
	
	public PaymentInfo(){}
	
	public PaymentInfo(JSONObjectProxy jsonObject,int functionId){
		update(jsonObject, functionId);
	}
	
	/**
	 * Ids 1 and 21 read only IdPaymentType; id 5 reads Id, Name and Selected; any other id sets
	 * nothing, so a fresh instance keeps all fields null.
	 */
	public void update(JSONObjectProxy jsonObject, int functionId) {
		switch (functionId) {
		case 1:
		case 21: {
			setPaymentId(jsonObject.getIntOrNull("IdPaymentType"));
			break;
		}
		case 5:{
			setPaymentId(jsonObject.getIntOrNull("Id"));
			setPaymentName(jsonObject.getStringOrNull("Name"));
			setSelected(jsonObject.getBooleanOrNull("Selected"));
			break;
		}
	}
	}

	/**
	 * The list exists before the loop, so a JSONException part-way returns the entries parsed so
	 * far rather than null.
	 */
	public static ArrayList<PaymentInfo> toList(JSONArrayPoxy jsonArray,int functionId){
		ArrayList<PaymentInfo> paymentInfoList = null;
		try{
			paymentInfoList = new ArrayList<PaymentInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject)jsonArray.get(i);
				PaymentInfo paymentInfo = new PaymentInfo(new JSONObjectProxy(json), functionId);
				paymentInfoList.add(paymentInfo);
			}
		}catch(JSONException e){}
		return paymentInfoList;
	}	
    /**
     * 取出当前正在用的paymentInfoList中的默认的支付方式
     * @param paymentInfoList
     * @param curPaymentId
     * @return
     */
	public static PaymentInfo findPaymentInfoByList(ArrayList<PaymentInfo> paymentInfoList,Integer curPaymentId){
		// Null or empty input returns null.
		if(paymentInfoList==null||paymentInfoList.size()<1){
			return null;
		}
		if(curPaymentId!=null){
			PaymentInfo result = null;
			for (PaymentInfo paymentInfo : paymentInfoList) {
				// Compares unboxed int values, so equal ids match even when the Integer objects
				// differ. Example: ids [1, 4] with curPaymentId 4 return the second entry, and 9
				// matches nothing, so the first is returned.
				if(paymentInfo.getPaymentId()==curPaymentId.intValue()){
					result = paymentInfo;
					break;
				}
			}
			if(result==null){
				result = paymentInfoList.get(0);
			}
			return result;
		}else{
			// Without a current id, the first entry is the default.
			PaymentInfo result = paymentInfoList.get(0);
			return result;
		}
	}
	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	
	public Integer getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * Example: 2 returns the remittance label; 5 or any code outside 1 to 4 returns null.
	 */
	public static String getPaymentName(int type_code){
		String back = null;
		switch(type_code) {
			case PAY_AFTER_RECEIVE:
				back = pay_after_receive;
				break;
			case POST:
				back = post;
				break;
			case PAY_ONLINE:
				back = pay_on_line;
				break;
			case GET_BY_SELF:
				back = get_by_self;
				break;
		}
		return back;
	}

	@Override
	public String toString() {
		return "PaymentInfo [paymentId=" + paymentId + ", paymentName="
				+ paymentName + ", selected=" + selected + "]";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The shallow copy shares only immutable Integer, String and Boolean values.
		return super.clone();
	}
}
