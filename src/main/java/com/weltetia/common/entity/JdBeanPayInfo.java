/*
 * Holds the bean-payment state of an order and is filled through update from responses keyed by a
 * function id. Function 1 sets the in-use flag and, when usedJdBeanMap is present, the usable and
 * total counts. Function 24 reads the full map: messages, flag, rate, discount, counts and
 * visibility. Other ids change nothing, and any field a call does not read keeps its previous
 * value.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONObjectProxy;

public class JdBeanPayInfo {
	private boolean isShowJdBean;
	private Boolean isUsedJdBean;//是不是选中京豆支付
	private int canUseJdBeanCount;
	private int totalJdBeanCount;
	private int useJdBeanCount; //订单使用的京豆数量
	private int rate;         //京豆使用比例
	private double jdBeanDiscount;//京豆抵扣的金额
	private boolean flag;
	private String msg1;
	private String msg2;
	
	
	public JdBeanPayInfo(){
		
	}
	
	public JdBeanPayInfo(JSONObjectProxy jsonObject, int functionId) {
		update(jsonObject, functionId);
	}
	
	public void update(JSONObjectProxy jsonObject, int functionId){
		switch (functionId) {
		case 1:{
			
			// A missing key stores null, so getIsUsedJdBean can return null as well as true or
			// false.
			setIsUsedJdBean(jsonObject.getBooleanOrNull("IsUseJdBean"));
			JSONObjectProxy obj = jsonObject.getJSONObjectOrNull("usedJdBeanMap");
			// If usedJdBeanMap is absent, both counts keep whatever they held before.
			if(obj != null){
				setCanUseJdBeanCount(obj.optInt("canUseJdBeanCount"));     //可使用京豆数
				setTotalJdBeanCount(obj.optInt("totalJdBeanCount"));
			}
			break;
		}
		case 24:{
			setIsUsedJdBean(jsonObject.getBooleanOrNull("IsUseJdBean"));
			JSONObjectProxy json = jsonObject.getJSONObjectOrNull("usedJdBeanMap");
			// Without the map only the in-use flag changes; the messages, flag, rate, discount,
			// counts and visibility keep their earlier values.
			if(json != null){
				String msg1 = json.getStringOrNull("Message1");
				String msg2 = json.getStringOrNull("Message2");
				boolean flag = json.optBoolean("flag");
				int rate = json.optInt("rate");
				double jdBeanDiscount = json.optDouble("jdBeanDiscount"); //京豆抵扣的金额
				int useJdBeanCount = json.optInt("useJdBeanCount");
				int canUseJdBeanCount = json.optInt("canUseJdBeanCount");
				int totalJdBeanCount = json.optInt("totalJdBeanCount");
				Boolean isShowJdBean = json.getBooleanOrNull("isShowJd");
				setMsg1(msg1);
				setMsg2(msg2);
				setFlag(flag);
				setRate(rate);
				setJdBeanDiscount(jdBeanDiscount);
				setUseJdBeanCount(useJdBeanCount);
				setCanUseJdBeanCount(canUseJdBeanCount);
				setTotalJdBeanCount(totalJdBeanCount);
				// Only Boolean.TRUE matches, so an absent or null isShowJd turns visibility off.
				setShowJdBean(Boolean.TRUE.equals(isShowJdBean));
			}
			break;
		}
		}
	}

	public double getJdBeanDiscount() {
		return jdBeanDiscount;
	}

	public void setJdBeanDiscount(double jdBeanDiscount) {
		this.jdBeanDiscount = jdBeanDiscount;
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

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public double getUseJdBeanCount() {
		return useJdBeanCount;
	}

	public void setUseJdBeanCount(int useJdBeanCount) {
		this.useJdBeanCount = useJdBeanCount;
	}

	public int getCanUseJdBeanCount() {
		return canUseJdBeanCount;
	}

	public void setCanUseJdBeanCount(int canUseJdBeanCount) {
		this.canUseJdBeanCount = canUseJdBeanCount;
	}
	
	public int getTotalJdBeanCount() {
		return totalJdBeanCount;
	}

	public void setTotalJdBeanCount(int totalJdBeanCount) {
		this.totalJdBeanCount = totalJdBeanCount;
	}

	public Boolean getIsUsedJdBean() {
		return isUsedJdBean;
	}

	public void setIsUsedJdBean(Boolean isUsedJdBean) {
		this.isUsedJdBean = isUsedJdBean;
	}

	public boolean isShowJdBean() {
		return isShowJdBean;
	}

	public void setShowJdBean(boolean isShowJdBean) {
		this.isShowJdBean = isShowJdBean;
	}

}
