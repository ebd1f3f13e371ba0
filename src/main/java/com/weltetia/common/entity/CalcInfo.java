/*
 * Holds an order's price breakdown, filled by update according to functionId. An id of 1 sets the
 * integer totals, and 17 sets the messages and a list of labelled lines. Each line becomes a
 * CalcItem, kept in order in cakcItems. When its label equals one of several localized strings, it
 * is also stored in a named slot such as the goods total or freight. isReceiverChanged is read
 * during an update with 17 to decide isRpMessageShow when the goods total rises, and is cleared at
 * the end of that update. It must therefore be set before that call.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.R;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;

import org.json.JSONException;

public class CalcInfo implements Serializable {

	private static final long serialVersionUID = -1214417540916681296L;
	// 秒杀总价
	private Integer price;

	// 优惠券抵消的金额
	private Integer promotionPrice;

	// 应减钱数
	private Integer rePrice;

	// 折扣
	private Integer discount;

	// 商品总价
	private CalcItem productPrice;

	// 运费
	private CalcItem freightPrice;

	// 优惠券
	private CalcItem couponPrice;

	// 余额
	private CalcItem balancePrice;

	// 礼品卡
	private CalcItem giftPrice;

	// 应付款
	private CalcItem paymentPrice;

	// 返现金额
	private CalcItem feedbackPrice;

	/** 计算明细项 **/
	private CalcItem[] cakcItems;

	/** 计算明细项的数目 **/
	private Integer num;

	// 京豆金额
	private CalcItem jdBeanPrice;

	/**
	 * Filled from the "Rpmessage" key by an update with 17.
	 */
	private String RpMessage;

	private String message;

	private String message2;

	// 是否显示运费抵扣状态栏 (true:显示; false:不显示)
	private boolean isRpMessageShow = false;
	// isReceiverChanged 是否改变了收货人地址 如果true 标识已经改变收货人，否则 false
	private boolean isReceiverChanged = false;

	/**
	 * 默认的构造函数
	 * 
	 */
	public CalcInfo() {
		super();
	}

	/**
	 * Runs the same parsing as update, starting from empty fields.
	 */
	public CalcInfo(JSONObjectProxy jsonObject, int functionId) {
		update(jsonObject, functionId);
	}

	public void update(JSONObjectProxy jsonObject, int functionId) {
		// Any functionId other than 1 or 17 leaves every field unchanged.
		switch (functionId) {
		case 1: {// 计算价格
			// Values are stored as the getter returns them. getPrice and getPromotionPrice later
			// turn null into 0, while getDiscount and getRePrice return null as is.
			setPromotionPrice(jsonObject.getIntOrNull("PromotionPrice"));
			setPrice(jsonObject.getIntOrNull("Price"));
			setRePrice(jsonObject.getIntOrNull("RePrice"));
			setDiscount(jsonObject.getIntOrNull("Discount"));
			break;

		}

		case 17: {
			setMessage(jsonObject.getStringOrNull("message"));
			setMessage2(jsonObject.getStringOrNull("message2"));
			setRpMessage(jsonObject.getStringOrNull("Rpmessage"));

			// A missing array leaves cakcItems, num and the named slots from any earlier update
			// untouched, but the receiver flag is still cleared below. Slots are never reset here
			// either, so a label absent from a later response keeps its earlier item.
			JSONArrayPoxy jsonArray = jsonObject
					.getJSONArrayOrNull("yunfeeList");

			if (jsonArray != null) {
				try {
					int length = jsonArray.length();
					// num is set to the full length before parsing. If JSONException stops the
					// loop part way, the remaining cakcItems entries stay null.
					setNum(length);
					cakcItems = new CalcItem[length];

					for (int i = 0; i < length; i++) {
						// CalcItem is an inner class, so this creates it bound to this CalcInfo
						// instance.
						CalcItem calcItem = new CalcItem(
								jsonArray.getJSONObject(i), functionId);
						cakcItems[i] = calcItem;

						// Labels are compared with localized resource strings. A label that
						// matches none of them fills no slot and appears only in cakcItems. A
						// repeated label overwrites the earlier slot.
						if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil.getString(R.string.goods_price))) {
							// This must run before the assignment below, since it compares the new
							// line with the goods total left by the previous update.
							isRpMsgShouldShow(productPrice, calcItem);
							productPrice = calcItem;
						} else if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil
										.getString(R.string.transport_fee))) {
							freightPrice = calcItem;
						} else if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil.getString(R.string.coupon))) {
							couponPrice = calcItem;
						} else if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil.getString(R.string.gift_card))) {
							giftPrice = calcItem;
						} else if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil.getString(R.string.back_money))) {
							feedbackPrice = calcItem;
						} else if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil.getString(R.string.balance))) {
							balancePrice = calcItem;
						} else if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil.getString(R.string.should_total_pay))) {
							paymentPrice = calcItem;
						} else if (TextUtils.equals(calcItem.getLabel(),
								CommonUtil.getString(R.string.jd_bean))) {
							jdBeanPrice = calcItem;
						}
					}
				} catch (JSONException e) {
					// 不作处理
				}
			}
			// Because the flag is cleared here, a later update shows the freight message only if
			// the receiver is marked changed again first.
			setReceiverChanged(false);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * isRpMessageShow is recomputed only when a previous goods total exists and both values are
	 * non-null and parse as doubles. Otherwise it keeps its old value. Example: an old total of
	 * "100.00" and a new one of "120.50" with the receiver changed gives true. A new total of "90"
	 * gives false.
	 */
	private void isRpMsgShouldShow(CalcItem productPrice,
			CalcItem calcItemNew) {
		if(productPrice != null && productPrice.getValue() != null
				&& calcItemNew.getValue() != null) {
			try { 
				// 新的商品总价大于之前的且收货人已改变时，显示运费抵扣状态栏
				double calItemNewDouble = Double.parseDouble(calcItemNew.getValue());
				double calItemDouble = Double
						.parseDouble(productPrice.getValue());
				
				if ((calItemNewDouble > calItemDouble) && isReceiverChanged() ) {
					setRpMessageShow(true);
				} else {
					setRpMessageShow(false);
				}
			} catch (NumberFormatException e) { 
			}
		} 
	}

	/** 秒杀总价 */
	public Integer getPrice() {
		// Null, including before any update with 1 has run, reads as 0.
		if (price == null) {
			return 0;
		}

		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	/** 优惠券抵消的金额 */
	public Integer getPromotionPrice() {
		if (promotionPrice == null) {
			return 0;
		}
		return promotionPrice;
	}

	public void setPromotionPrice(Integer promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	/** 折扣 */
	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	/** 商品总价  */
	public CalcItem getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(CalcItem productPrice) {
		this.productPrice = productPrice;
	}

	/** 运费金额  */
	public CalcItem getFreightPrice() {
		return freightPrice;
	}

	public void setFreightPrice(CalcItem freightPrice) {
		this.freightPrice = freightPrice;
	}

	/** 优惠券  */
	public CalcItem getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(CalcItem couponPrice) {
		this.couponPrice = couponPrice;
	}

	/** 礼品卡  */
	public CalcItem getGiftPrice() {
		return giftPrice;
	}

	public void setGiftPrice(CalcItem giftPrice) {
		this.giftPrice = giftPrice;
	}

	/** 余额 */
	public CalcItem getBalancePrice() {
		return balancePrice;
	}

	public void setBalancePrice(CalcItem balancePrice) {
		this.balancePrice = balancePrice;
	}

	/** 返现金额*/
	public CalcItem getFeedbackPrice() {
		return feedbackPrice;
	}

	public void setFeedbackPrice(CalcItem feedbackPrice) {
		this.feedbackPrice = feedbackPrice;
	}

	/** 应付款*/
	public CalcItem getPaymentPrice() {
		return paymentPrice;
	}

	public void setPaymentPrice(CalcItem paymentPrice) {
		this.paymentPrice = paymentPrice;
	}

	@Override
	public String toString() {
		return "CalcInfo [balancePrice=" + balancePrice + ", couponPrice="
				+ couponPrice + ", discount=" + discount + ", feedbackPrice="
				+ feedbackPrice + ", freightPrice=" + freightPrice
				+ ", giftPrice=" + giftPrice + ", paymentPrice=" + paymentPrice
				+ ", price=" + price + ", productPrice=" + productPrice
				+ ", promotionPrice=" + promotionPrice + "]";
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public CalcItem[] getCakcItems() {
		return cakcItems;
	}

	public Integer getRePrice() {
		return rePrice;
	}

	public void setRePrice(Integer rePrice) {
		this.rePrice = rePrice;
	}

	public String getRpMessage() {
		return RpMessage;
	}

	public void setRpMessage(String rpMessage) {
		RpMessage = rpMessage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	/** 是否显示 运费抵扣状态栏*/
	public boolean isRpMessageShow() {
		return isRpMessageShow;
	}

	public void setRpMessageShow(boolean isRpMessageShow) {
		this.isRpMessageShow = isRpMessageShow;
	}

	public boolean isReceiverChanged() {
		return isReceiverChanged;
	}

	public void setReceiverChanged(boolean isReceiverChanged) {
		this.isReceiverChanged = isReceiverChanged;
	}

	public CalcItem getJdBeanPrice() {
		return jdBeanPrice;
	}

	public void setJdBeanPrice(CalcItem jdBeanPrice) {
		this.jdBeanPrice = jdBeanPrice;
	}

	/**
	 * Represents one labelled line of the breakdown. The value is kept as text and is parsed only
	 * where it is compared.
	 */
	public class CalcItem implements Serializable {

		private static final long serialVersionUID = 8505144732483093001L;
		private String label;
		private String operator;
		private String value;

		public CalcItem() {
			super();
		}

		public CalcItem(JSONObjectProxy jsonObject, int functionId) {
			super();
			update(jsonObject, functionId);
		}

		/**
		 * Only functionId 17 fills the fields. Any other id leaves label, operator and value as
		 * they were, which is null for a new item.
		 */
		public void update(JSONObjectProxy jsonObject, int functionId) {
			switch (functionId) {
			case 17:
			{
				setLabel(jsonObject.getStringOrNull("label"));
				setOperator(jsonObject.getStringOrNull("operator"));
				setValue(jsonObject.getStringOrNull("value"));
				break;
			}
			default:
				break;
			}

		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getOperator() {
			return operator;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		@Override
		public String toString() {
			return "CalcItem [label=" + label + ", operator=" + operator
					+ ", value=" + value + "]";
		}

	}

}
