/*
 * Models a gift card parsed from a JSON object and turns arrays of them into lists. The
 * constructor delegates to update, which fills fields only for function id 14, so a card built
 * with any other id keeps all fields null. toJsonObject writes back the Id and three of the amount
 * fields under the same keys update reads. Two cards are equal when their id strings match,
 * whatever their amounts.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.R;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardInfo {
	private String Pin;
	private String key;
	private String timeBegin;
	private String timeEnd;
	private Double discount;
	private Double discountUsed;
	private String  id;
	private Double discoundBind;
	private Double discountCurUsed;// 当前使用的礼金
	private Double leaveMoney;

	public GiftCardInfo(JSONObjectProxy jsonObject, int functionId) {
		update(jsonObject, functionId);
	}

	/**
	 * Only function id 14 is handled; any other id changes nothing. The four string fields are
	 * read outside the try. Inside it, each getDouble throws when its key is absent, so the
	 * remaining setters are skipped. For example, a missing "Discount" leaves TimeEnd and all
	 * later amounts unset.
	 */
	public void update(JSONObjectProxy jsonObject, int functionId) {
		switch (functionId) {
			case 14 :
				setPin(jsonObject.getStringOrNull("Pin"));
				setKey(jsonObject.getStringOrNull("Key"));
				setTimeBegin(jsonObject.getStringOrNull("TimeBegin"));
				setId(jsonObject.getStringOrNull("Id"));
				try {
					setDiscount(jsonObject.getDouble("Discount"));
					setTimeEnd(jsonObject.getStringOrNull("TimeEnd"));
					setDiscountUsed(jsonObject.getDouble("DiscountUsed"));
					setLeaveMoney(jsonObject.getDouble("LeaveMoney"));
					setDiscountCurUsed(jsonObject
							.getDouble("DiscountCurUsed"));
					setDiscoundBind(jsonObject.getDouble("DiscountBind"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
	/**
	 * parse to list
	 * @param jsonArray
	 */
	public static ArrayList<GiftCardInfo> toList(JSONArrayPoxy jsonArray, int functionId) {
		ArrayList<GiftCardInfo> list = null;
		try {
			list = new ArrayList<GiftCardInfo>();
			int num = jsonArray.length();
			for (int i = 0; i < num; i++) {
				JSONObjectProxy jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					GiftCardInfo couponGiftInfo = new GiftCardInfo(jsonObject, functionId);
					list.add(couponGiftInfo);
				}
			}
		} catch (JSONException e) {
		}
	    return list;
	}
	
	/**
	 * In org.json, putting a null value removes the key, so amounts that were never parsed are
	 * left out of the output.
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("Id", getId());
			json.put("DiscountCurUsed", getDiscountCurUsed());
			json.put("DiscountBind", getDiscoundBind());
			json.put("DiscountUsed", getDiscountUsed());
		} catch (JSONException e) {
		}
		return json;
	}
	
	
	public String getPin() {
		return Pin;
	}

	public void setPin(String pin) {
		this.Pin = pin;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTimeBegin() {
		return timeBegin;
	}

	public void setTimeBegin(String timeBegin) {
		this.timeBegin = timeBegin;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public Double getDiscountUsed() {
		return discountUsed;
	}

	public void setDiscountUsed(Double discountUsed) {
		this.discountUsed = discountUsed;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    
	public Double getDiscountCurUsed() {
		return discountCurUsed;
	}

	public void setDiscountCurUsed(Double discountCurUsed) {
		this.discountCurUsed = discountCurUsed;
	}

	public Double getLeaveMoney() {
		return leaveMoney;
	}

	public void setLeaveMoney(Double leaveMoney) {
		this.leaveMoney = leaveMoney;
	}

	public Double getDiscoundBind() {
		return discoundBind;
	}

	public void setDiscoundBind(Double discoundBind) {
		this.discoundBind = discoundBind;
	}
	/**
	 * Uses no instance state. With num 2 and money 50.0, it builds the "use" string, then "2", the
	 * card-count string, "50.0" and the currency string. A null money is appended as "null".
	 */
	public String toDescriptions(int num, Double money) {
		StringBuffer str = new StringBuffer();
		str.append(CommonUtil.getString(R.string.use));
		str.append(num + "");
		str.append(CommonUtil.getString(R.string.zhang_gift_card));
		str.append(money + "");
		str.append(CommonUtil.getString(R.string.yuan));
		return str.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
	        return true;
	    if (obj == null)
	        return false;
	    if (getClass() != obj.getClass())
	        return false;
	    GiftCardInfo other = (GiftCardInfo) obj;
	    if (!TextUtils.equals(id, other.id))
	        return false;
	    return true;
	}

	@Override
	public int hashCode() {
	    return id == null ? 0 : id.hashCode();
	}

}
