/*
 * Holds, for each of balance, jingCoupon, dongCoupon, giftCard and jdBean, a usable flag and a tip
 * text read from a JSON object. The JSON constructor and later calls to update share one switch,
 * so an instance can be refreshed in place, but only when functionID is 16.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;

public class VirtualPayAvailableInfo implements Serializable {

    /**
     * Fixed so that compatible field changes still let earlier serialized instances be read;
     * changing it makes them unreadable.
     */
    private static final long serialVersionUID = -7595449996896091088L;

    /**
     * Boolean rather than boolean so each flag can hold null as well as true and false; unboxing a
     * null flag throws NullPointerException.
     */
    private Boolean balanceAvailable;
    private String balanceTip;
    private Boolean jingCouponAvailable;
    private String jingCouponTip;
    private Boolean dongCouponAvailable;
    private String dongCouponTip;
    private Boolean giftCardAvailable;
    private String giftCardTip;
    private Boolean jdBeanAvailable;
    private String jdBeanTip;

    /**
     * All ten fields stay null until setters or update fill them.
     */
    public VirtualPayAvailableInfo() {
    }

    public VirtualPayAvailableInfo(JSONObjectProxy jsonObject, int functionID) {
        // With any functionID other than 16, the object ends up with all fields null, the same as
        // after the no-arg constructor.
        update(jsonObject, functionID);
    }

    public void update(JSONObjectProxy jsonObject, int functionID) {
        // Only case 16 is handled, and any other functionID leaves the fields as they were. For
        // example, update(json, 3) on an instance already filled with ID 16 changes nothing.
        switch (functionID) {
            case 16:
                // Case 16 overwrites all ten fields on each call with the getters' results, so
                // earlier values are replaced even when the new result is null.
                setBalanceAvailable(jsonObject.getBooleanOrNull("balanceAvailable"));
                setBalanceTip(jsonObject.getStringOrNull("balanceTip"));
                setJingCouponAvailable(jsonObject.getBooleanOrNull("jingCouponAvailable"));
                setJingCouponTip(jsonObject.getStringOrNull("jingCouponTip"));
                setDongCouponAvailable(jsonObject.getBooleanOrNull("dongCouponAvailable"));
                setDongCouponTip(jsonObject.getStringOrNull("dongCouponTip"));
                setGiftCardAvailable(jsonObject.getBooleanOrNull("giftCardAvailable"));
                setGiftCardTip(jsonObject.getStringOrNull("giftCardTip"));
                setJdBeanAvailable(jsonObject.getBooleanOrNull("jdBeanAvailable"));
                setJdBeanTip(jsonObject.getStringOrNull("jdBeanTip"));
                break;
        }
    }

    public String getGiftCardTip() {
        return giftCardTip;
    }

    public void setGiftCardTip(String giftCardTip) {
        this.giftCardTip = giftCardTip;
    }

    public Boolean getGiftCardAvailable() {
        return giftCardAvailable;
    }

    public void setGiftCardAvailable(Boolean giftCardAvailable) {
        this.giftCardAvailable = giftCardAvailable;
    }

    public String getDongCouponTip() {
        return dongCouponTip;
    }

    public void setDongCouponTip(String dongCouponTip) {
        this.dongCouponTip = dongCouponTip;
    }

    public Boolean getDongCouponAvailable() {
        return dongCouponAvailable;
    }

    public void setDongCouponAvailable(Boolean dongCouponAvailable) {
        this.dongCouponAvailable = dongCouponAvailable;
    }

    public String getBalanceTip() {
        return balanceTip;
    }

    public void setBalanceTip(String balanceTip) {
        this.balanceTip = balanceTip;
    }

    public Boolean getBalanceAvailable() {
        return balanceAvailable;
    }

    public void setBalanceAvailable(Boolean balanceAvailable) {
        this.balanceAvailable = balanceAvailable;
    }

    public String getJingCouponTip() {
        return jingCouponTip;
    }

    public void setJingCouponTip(String jingCouponTip) {
        this.jingCouponTip = jingCouponTip;
    }

    public Boolean getJingCouponAvailable() {
        return jingCouponAvailable;
    }

    public void setJingCouponAvailable(Boolean jingCouponAvailable) {
        this.jingCouponAvailable = jingCouponAvailable;
    }

    public Boolean getJdBeanAvailable() {
        return jdBeanAvailable;
    }

    public void setJdBeanAvailable(Boolean jdBeanAvailable) {
        this.jdBeanAvailable = jdBeanAvailable;
    }

    public String getJdBeanTip() {
        return jdBeanTip;
    }

    public void setJdBeanTip(String jdBeanTip) {
        this.jdBeanTip = jdBeanTip;
    }
}
