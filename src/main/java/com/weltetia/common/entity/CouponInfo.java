/*
 * Parses order coupons from a JSON reply and turns chosen ones back into JSON for the order
 * request. Only the functionId OrderInfo.USED_ELEC_COUPONS fills the fields; any other id leaves
 * them null. lookupJingForList and lookupDongForList filter a parsed list by type. equals and
 * hashCode compare by coupon id alone. A static flag, shared by all instances, records whether the
 * existing coupons are cancelled.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [订单中心]优惠券：类型0为京券，1为东券
 */
public class CouponInfo implements Serializable {

	private static final long serialVersionUID = 6513400617045122839L;

	public static final int JING = 0;
	public static final int DONG = 1;

	/**
	 * 是否作废原有优惠券（OrderStr 的 isChange）
	 */
	private static boolean couponCanceled;

	private String couponId;
	private Integer couponType;
	private Float discount;
	private Float quota;
	private String scope;
	private String timeEnd;

	/**
	 * USED_ELEC_COUPONS(13) keys chosen here: Id, Type (0 京券, 1 东券), Discount, Quota, Scope,
	 * TimeEnd
	 */
	public CouponInfo(JSONObjectProxy jsonObject, int functionId) {
		switch (functionId) {
		case OrderInfo.USED_ELEC_COUPONS:
			couponId = jsonObject.getStringOrNull("Id");
			couponType = jsonObject.getIntOrNull("Type");
			// optDouble with default 0 makes a missing discount 0.0 rather than null. The value is
			// then narrowed to float and boxed.
			discount = (float) jsonObject.optDouble("Discount", 0);
			quota = (float) jsonObject.optDouble("Quota", 0);
			scope = jsonObject.getStringOrNull("Scope");
			timeEnd = jsonObject.getStringOrNull("TimeEnd");
			break;
		default:
			break;
		}
	}

	public static ArrayList<CouponInfo> toList(JSONArrayPoxy jsonArray, int functionId) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<CouponInfo> list = new ArrayList<CouponInfo>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// A JSONException stops the loop, so the list keeps only the coupons before the
				// bad element.
				list.add(new CouponInfo(jsonArray.getJSONObject(i), functionId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<CouponInfo> lookupJingForList(ArrayList<CouponInfo> list) {
		return lookupForList(list, JING);
	}

	public static ArrayList<CouponInfo> lookupDongForList(ArrayList<CouponInfo> list) {
		return lookupForList(list, DONG);
	}

	private static ArrayList<CouponInfo> lookupForList(ArrayList<CouponInfo> list, int type) {
		ArrayList<CouponInfo> result = new ArrayList<CouponInfo>();
		// Coupons with a null type are skipped. The list argument must not be null. For example,
		// types [0, 1, null, 0] give two coupons for JING and one for DONG.
		for (CouponInfo info : list) {
			if (info.getCouponType() != null && info.getCouponType() == type) {
				result.add(info);
			}
		}
		return result;
	}

	public static boolean isCouponCanceled() {
		return couponCanceled;
	}

	public static void setCouponCanceled(boolean couponCanceled) {
		CouponInfo.couponCanceled = couponCanceled;
	}

	public String toDescriptionDong() {
		// Uses this coupon's own discount. A discount of 50 prints as "50.0", because
		// concatenating a Float keeps the decimal.
		return "使用1张东券, 面额" + discount + "元";
	}

	/**
	 * Reads no fields of this coupon; count and money come from the caller, such as a total over
	 * several coupons.
	 */
	public String toDescriptionJing(int count, float money) {
		return "使用" + count + "张京券, 面额" + money + "元";
	}

	/**
	 * OrderStr 的 TheCoupons 中的一项: Id, Type
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("Id", couponId);
			// A null id or type is left out of the object, since JSONObject.put with a null value
			// removes the key.
			json.put("Type", couponType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getCouponId() {
		return couponId;
	}

	public Integer getCouponType() {
		return couponType;
	}

	public Float getDiscount() {
		return discount;
	}

	public Float getQuota() {
		return quota;
	}

	public String getScope() {
		return scope;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	/**
	 * Identity is the id alone, as for GiftCardInfo: the lists are rebuilt from each reply.
	 */
	@Override
	public boolean equals(Object obj) {
		// TextUtils.equals treats two null ids as equal, so coupons without ids compare equal.
		// hashCode returns 0 for a null id to match.
		return obj instanceof CouponInfo && TextUtils.equals(couponId, ((CouponInfo) obj).couponId);
	}

	@Override
	public int hashCode() {
		return couponId == null ? 0 : couponId.hashCode();
	}
}
