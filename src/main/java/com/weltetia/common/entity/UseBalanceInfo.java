/*
 * Keeps the balance-offset details of an order, filled from JSON by update, which uses a function
 * id to pick the keys it reads. The constructor with arguments delegates to update. Later update
 * calls on the same object refresh the values and may mark the balance as changed.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;

/**
 * 余额抵用信息
 */
public class UseBalanceInfo implements Serializable {

	private static final long serialVersionUID = 5846114525962051704L;

	/**
	 * 是否使用余额
	 */
	private Boolean isUseBanlance;

	/**
	 * 使用余额抵用金额
	 */
	private String banlance;

	/**
	 * 余额文案
	 */
	private String descriptions;

	private String msg1;

	private String msg2;

	/**
	 * Once set to true it is never reset, so it records that the balance differed between any two
	 * updates.
	 */
	private boolean isChange = false;

	public UseBalanceInfo(){}

	public UseBalanceInfo(JSONObjectProxy jsonObjectProxy, int functionId) {
		update(jsonObjectProxy, functionId);
	}

	public void update(JSONObjectProxy jsonObjectProxy, int functionId) {

		// Id 1 reads only the use-balance flag, id 15 reads the amount and three message texts,
		// and any other id changes nothing.
		switch (functionId) {
			case 1:
				setIsUseBanlance(jsonObjectProxy.getBooleanOrNull("IsUseBalance"));
				break;
			case 15:
				String balance = jsonObjectProxy.getStringOrNull("Balance");
				// Must run before setBanlance, because it compares the new amount with the one
				// still stored.
				isBalanceChange(balance);
				setBanlance(balance);
				setDescriptions(jsonObjectProxy.getStringOrNull("Message"));
				setMsg1(jsonObjectProxy.getStringOrNull("Message1"));
				setMsg2(jsonObjectProxy.getStringOrNull("Message2"));
				break;
		}
	}
    
    /**
     * 判断余额是否有更新
     */
    private void isBalanceChange(String balance) {
    	// The first amount received, when nothing is stored yet, never counts as a change. "10"
    	// followed by "12" does count, and so does "10" followed by null, since TextUtils.equals
    	// treats null as different from text.
    	if(banlance!=null && !TextUtils.equals(banlance, balance)){
    		isChange = true;
    	}
    }

	public Boolean getIsUseBanlance() {
		return isUseBanlance;
	}

	public void setIsUseBanlance(Boolean isUseBanlance) {
		this.isUseBanlance = isUseBanlance;
	}

	public String getBanlance() {
		return banlance;
	}
	public void setBanlance(String banlance) {
		this.banlance = banlance;
	}

	public String getDescriptions() {
		return descriptions;
	}
	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public boolean isChange() {
		return isChange;
	}

	public String getMsg1() {
		return msg1;
	}

	public void setMsg1(String msg1) {
		this.msg1 = msg1;
	}

	public String getMsg2() {
		return msg2;
	}

	public void setMsg2(String msg2) {
		this.msg2 = msg2;
	}
}
