/*
 * Holds one checkout order's state: buyer, shipment, payment, invoice, pick-up site, balance, bean
 * payment, coupons, gift cards, cart contents and easy-buy template fields. It also turns that
 * state into JSON request bodies. Server data enters through the constructor or update, which uses
 * a functionId code to choose which parts to rebuild; everything else is filled through setters as
 * the order is edited. The toJsonObjectFor... methods read the parts back through the getters to
 * build the submit body, the template modify body, the cart body and the region lookup bodies.
 * Each of them catches exceptions while filling and returns whatever was already put.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.Md5Encrypt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [订单中心]订单信息
 *
 */
public class OrderInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 8136392986640283108L;
	/**
	 * Function codes passed as functionId to the constructor and update, and from there to each
	 * part's own constructor; only LAST_ORDER and EASY_BUY_GET_ORDER_TEMPLATE change any field in
	 * update, and every other code leaves this object as it was.
	 */
	public static final int LAST_ORDER = 1; // 上一次提交订单的收货地址
	public static final int INVOICE_TYPES = 6; // 订单开具发票的类型
	public static final int INVOICE_HEADER_TYPES = 7; // 开具发票的抬头
	public static final int INVOICE_CONTENTS_BOOK = 8; // 图书开票
	public static final int INVOICE_CONTENTS_GENERAL = 9; // 普通开票
	public static final int SHIPMENT_TYPES = 11; // 送货方式
	public static final int GET_ADDRESS_BY_PIN = 12; // 登陆后，根据PIN获得的相关收货相关地址
	public static final int USED_ELEC_COUPONS = 13; // 订单中已经选择的优惠券
	public static final int GET_GIFT_CART = 14; // 订单中已经选择的礼券
	public static final int GET_BALANCE = 15; // 余额
	public static final int GET_VIRTUAL_PAY_AVAILABLE = 16; // 在线支付网银
	public static final int CAL_CORDER = 17; // 计算订单
	public static final int POST_ADDRESS = 18; // 发送地址给服务器，然后获取订单详情
	public static final int SUBMIT_ORDER = 19; // 发送订单给服务器

	public static final int EASY_BUY_GET_ORDER_TEMPLATE = 21;
	/**
	 * Same value as EASY_BUY_GET_ORDER_TEMPLATE, so update parses a default-template response
	 * exactly like one entry of the template list.
	 */
	public static final int EASY_BUY_GET_DEFAULT_TEMP = EASY_BUY_GET_ORDER_TEMPLATE;
	public static final int EASY_BUY_SUBMIT_TEMPLATE = 22;


	public static final int SECUTITYPAY_PAY_BLOCK=23;//安全支付
	public static final int JING_DOU_PAY=24;//京豆支付
	
	/**
	 * Every part starts as an empty instance, so the JSON builders can call getters on it right
	 * away; they only meet null if a setter stores null.
	 */
	private UserInfo userInfo = new UserInfo(); // 用户信息

	private PaymentInfo paymentInfo = new PaymentInfo(); // 支付信息

	private ShipmentInfo shipmentInfo = new ShipmentInfo(); // 配送信息

	private InvoiceInfo invoiceInfo = new InvoiceInfo(); // 发票信息

	private PickSitesInfo pickSitesInfo = new PickSitesInfo(); // 自提站点信息

	private UseBalanceInfo useBalanceInfo = new UseBalanceInfo(); // 使用余额信息

	/**
	 * The field has the same name as its type, so in expressions inside this class the bare name
	 * means this field, while in new JdBeanPayInfo(...) it means the type.
	 */
	private JdBeanPayInfo JdBeanPayInfo = new JdBeanPayInfo(); // 使用京豆支付
	private VirtualPayAvailableInfo virtualPayAvailableInfo = new VirtualPayAvailableInfo(); // 网银在线支付

	/**
	 * The selected lists hold what the user picked, and toJsonObjectForOrderStr sends them; the
	 * serverList lists hold what the server returned and are not read by any builder here.
	 */
	private ArrayList<CouponInfo> selectedCouponInfo = new ArrayList<CouponInfo>(); // 已选中的用户的优惠券信息
	private ArrayList<GiftCardInfo> selectedGiftInfo = new ArrayList<GiftCardInfo>(); // 已选中的用户的礼品卡信息
	private ArrayList<CouponInfo> serverListCouponInfo = new ArrayList<CouponInfo>(); // 服务器返回的已选中的用户的优惠券信息
	private ArrayList<GiftCardInfo> serverListGiftInfo = new ArrayList<GiftCardInfo>(); // 服务器返回的已选择的用户的礼品卡信息
	private CalcInfo calcInfo = new CalcInfo(); // 订单计算信息
	private SubmitOrderInfo submitOrderInfo = new SubmitOrderInfo(); // 提交订单后返回的订单信息
	private ArrayList<Product> cartList = new ArrayList<Product>();// 购物车中商品
	private ArrayList<Pack> packsList = new ArrayList<Pack>();// 购物车中套装
	private ArrayList<PickSitesInfo> serverListPickSitesInfo = new ArrayList<PickSitesInfo>(); // 服务器返回 用户所选择的自提站点的信息
	private ArrayList<PaymentInfo> serverListPaymentInfo = new ArrayList<PaymentInfo>(); // 服务器返回的用户所选择的付款方式的信息
	private ArrayList<ShipmentInfo> serverListShipmentInfo = new ArrayList<ShipmentInfo>(); // 服务器返回的用户所选择的送货方式的信息
	/**
	 * Region data kept for the address pickers; these are only read and written through accessors,
	 * and the town one is reached through getServerTownsInfo/setServerTownsInfo.
	 */
	private DistrictInfo serverProvincesInfo = new DistrictInfo(); // 服务器返回地区信息中的省份信息
	private DistrictInfo serverCitysInfo = new DistrictInfo(); // 服务器返回地区信息中的城市信息
	private DistrictInfo serverAreasInfo = new DistrictInfo(); // 服务器返回地区信息中的区县信息
	private DistrictInfo serverTownInfo = new DistrictInfo(); // 服务器返回地区信息中的乡镇信息

	// 经服务器转发的地址列表
	private ArrayList<CommAddr> addrList = new ArrayList<CommAddr>();
	// 商品列表和套装列表组合
	private ArrayList<OrderCommodity> commodityList = new ArrayList<OrderCommodity>();

	/**
	 * Null unless update or the setter supplies it; org.json put with a null value removes the
	 * key, so a null here leaves IdCompanyBranch out of both order bodies.
	 */
	private Integer companyBranchId; // 公司ID，自提站id的类型
	private Boolean orderBulk; // 送货方式，标记是否大件商品送货
	private String remark; // 客户备注

    //////////////////轻松购相关字段//////////////////
	private String templateName; //模板名称
	private Integer templateOrderNumber; //订单数
	private Integer templateTypeId; //模板类型
	/**
	 * Starts false; update sets it through the Integer overload, so a response without IsDefault
	 * also ends up false.
	 */
	private Boolean templateIsDefault = false;// 是否默认模板
	private Integer templateId; //模板id int
	//////////////////轻松购相关字段//////////////////
	
	private Double couponDiscount; // 优惠券金额
	
	/**
	 * All field initializers, including securityPayBlocksInfo declared at the bottom, run before
	 * this body, so the values update writes are not replaced by defaults afterwards.
	 */
	public OrderInfo(JSONObjectProxy jsonObject, int functionId) {
		update(jsonObject, functionId);
	}

	public OrderInfo() {	}

	/**
	 * 根据订单类型，采用相应参数
	 */
	public void update(JSONObjectProxy jsonObject, int functionId) {
		// Each handled case replaces its parts with new objects parsed from the JSON; parts it
		// does not touch keep their current values.
		switch (functionId) {
		case LAST_ORDER:
			// The last order's response carries all parts at top level, and only this case also
			// rebuilds useBalanceInfo and JdBeanPayInfo.
			userInfo = new UserInfo(jsonObject, functionId);
			paymentInfo = new PaymentInfo(jsonObject, functionId);
			shipmentInfo = new ShipmentInfo(jsonObject, functionId);
			invoiceInfo = new InvoiceInfo(jsonObject, functionId);
			pickSitesInfo = new PickSitesInfo(jsonObject, functionId);
			calcInfo = new CalcInfo(jsonObject, functionId);
			submitOrderInfo = new SubmitOrderInfo(jsonObject, functionId);
			useBalanceInfo   = new UseBalanceInfo(jsonObject, functionId);
			JdBeanPayInfo = new JdBeanPayInfo(jsonObject,functionId);
			// Read as nullable, so a response without IdCompanyBranch or OrderBulk sets the field
			// back to null instead of keeping an earlier value.
			companyBranchId = jsonObject.getIntOrNull("IdCompanyBranch");
			orderBulk = jsonObject.getBooleanOrNull("OrderBulk");
			break;
			
			
		case EASY_BUY_GET_ORDER_TEMPLATE:
			// Template metadata sits at the top level of each template entry, while the order
			// parts sit in the nested Info object.
			templateId = jsonObject.getIntOrNull("Id");
			templateName = jsonObject.getStringOrNull("Name");
			setTemplateIsDefault(jsonObject.getIntOrNull("IsDefault")); //是否默认模板 1/0
			templateOrderNumber = jsonObject.getIntOrNull("OrderNum");
			templateTypeId = jsonObject.getIntOrNull("TypeId"); //模板类型
			JSONObjectProxy orderJson = jsonObject.getJSONObjectOrNull("Info");
			// Without Info only the template metadata changes; every order part keeps its prior
			// value, which for a new object is the empty default.
			if (orderJson != null) {
				userInfo = new UserInfo(orderJson, functionId);
				paymentInfo = new PaymentInfo(orderJson, functionId);
				shipmentInfo = new ShipmentInfo(orderJson, functionId);
				invoiceInfo = new InvoiceInfo(orderJson, functionId);
				pickSitesInfo = new PickSitesInfo(orderJson, functionId);
				calcInfo = new CalcInfo(orderJson, functionId);
				submitOrderInfo = new SubmitOrderInfo(orderJson, functionId);
				companyBranchId = orderJson.getIntOrNull("IdCompanyBranch");
				orderBulk = orderJson.getBooleanOrNull("OrderBulk");
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * 获取经序列化的订单信息
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJsonObjectForOrderStr() {
		// Builds the full submit body by flattening the user, shipment, payment, invoice, balance,
		// bean, price, pick-site, coupon, gift-card and security-pay data into one flat object.
		JSONObject json = new JSONObject();
		try {
			// Any getter that returns null makes put drop that key instead of writing a JSON null.
			json.put("Phone", getUserInfo().getUserPhone());
			json.put("UserLevel", getUserInfo().getUserLevel());// 用户等级
			json.put("Where", getUserInfo().getUserWhere());
			json.put("Name", getUserInfo().getUserName());
			json.put("Mobile", getUserInfo().getUserMobile());
			json.put("IdProvince", getUserInfo().getProvinceID());
			json.put("IdCity", getUserInfo().getCityID());
			json.put("IdArea", getUserInfo().getAreaID());
			json.put("IdTown", getUserInfo().getTownID());
			json.put("Zip", getUserInfo().getUserZip());
			json.put("Email", getUserInfo().getEmail());
			json.put("pin", getUserInfo().getPin());

			json.put("IsCodInform", getShipmentInfo().getIsCodInform());
			// CODTime and PaymentWay both come from the shipment part here, while IdPaymentType
			// comes from the payment part.
			json.put("CODTime", getShipmentInfo().getSelectedCodTimeId());// CODTime
																			// 与京配时段id对应
			json.put("IdShipmentType", getShipmentInfo().getShipmentId());
			json.put("PaymentWay", getShipmentInfo().getSelectedPaymentWayID());
			json.put("ShipTime", getShipmentInfo().getShipTime());
			json.put("codDate", getShipmentInfo().getCodDate());
			BigHouseholdappliancesInfo bigInfo = getShipmentInfo().getBigHouseholdInfo();
			// BigItemCodDate is only sent when the shipment has large-appliance delivery data.
			if(bigInfo != null){
				json.put("BigItemCodDate",bigInfo.getValue());
			}
			// 送货时效信息
			put311_411data(json);

			json.put("IdPaymentType", getPaymentInfo().getPaymentId());

			json.put("InvoiceTitle", getInvoiceInfo().getInvoiceHeaderContents());
			json.put("IdInvoiceContentsType", getInvoiceInfo().getSelectedInvoiceContentsGeneralId());
			json.put("IdInvoiceContentTypeBook", getInvoiceInfo().getSelectedInvoiceContentsBookId());
			json.put("IsPutBookInvoice", getInvoiceInfo().getIsPutBookInvoice());
			json.put("IdInvoiceType", getInvoiceInfo().getSelectedInvoiceTypeId());
			json.put("IdInvoiceHeaderType", getInvoiceInfo().getSelectedInvoiceHeaderTypeId());
			json.put("CompanyName", getInvoiceInfo().getCompanyUnitName());

			json.put("IsUseBalance", getUseBalanceInfo().getIsUseBanlance());
			json.put("isUseJdBean",getJdBeanPayInfo().getIsUsedJdBean());
			json.put("totalJdBeanCount",getJdBeanPayInfo().getTotalJdBeanCount());
			json.put("canUseJdBeanCount",getJdBeanPayInfo().getCanUseJdBeanCount());
			json.put("PromotionPrice", getCalcInfo().getPromotionPrice());
			json.put("Price", getCalcInfo().getPrice());
			json.put("IdPickSite", getPickSitesInfo().getPickSitesId());

			// TheCoupons is added only when at least one coupon is selected; with none the key is
			// left out rather than sent as an empty array.
			ArrayList<CouponInfo> couponGiftList = getSelectedCouponInfo();
			int num = couponGiftList.size();
			if (num > 0) {
				JSONArray couponJsonArray = new JSONArray();
				for (int i = 0; i < num; ++i) {
					couponJsonArray.put(couponGiftList.get(i).toJsonObject());
				}
				if (couponJsonArray.length() > 0) {
					json.put("TheCoupons", couponJsonArray);
				}
			}

			// isChange: 是否作废原有优惠券
			json.put("isChange", CouponInfo.isCouponCanceled());

			// 支持京豆支付
			json.put("SupportJdBean",true);
			// TheLipinkas follows the same rule as TheCoupons: present only when one or more gift
			// cards are selected.
			ArrayList<GiftCardInfo> giftList = getSelectedGiftInfo();
			num = giftList.size();
			if (num > 0) {
				JSONArray giftJsonArray = new JSONArray();
				for (int i = 0; i < num; ++i) {
					giftJsonArray.put(giftList.get(i).toJsonObject());
				}
				if (giftJsonArray.length() > 0) {
					json.put("TheLipinkas", giftJsonArray);
				}
			}
			// Each sub-item whose key and value are both non-empty adds its own key, holding
			// Md5Encrypt.md5 of the value rather than the value itself. Sub-items with an empty
			// key or value are skipped. Because the key name comes from the data, a later item
			// with the same key overwrites an earlier one, and it can overwrite any field put
			// above.
			ArrayList<SecurityPayBlocksInfo.SecurityPayBlocksSubItem> payBlocksList=getSecurityPayBlocksInfo().getPayBlocksList();
			if(payBlocksList!=null){
				num=payBlocksList.size();
				if(num>0){
					for(int i=0;i<num;i++){//只要对应的值不为空就提交
						SecurityPayBlocksInfo.SecurityPayBlocksSubItem  subItem=payBlocksList.get(i);
						String value=subItem.getSubmitKeyValue();
						String key=subItem.getSubmitKey();
						if(!TextUtils.isEmpty(value)&&!TextUtils.isEmpty(key)){
							json.put(key, Md5Encrypt.md5(value));
						}
					}
				}
			
			}
			json.put("IdCompanyBranch", companyBranchId);
		} catch (Exception e) {
		}
		// With the empty catch, an exception partway through keeps every key put before it and
		// none after it, and the caller still receives the object.
		return json;
	}

	/**
	 * Writes the delivery promise fields, preferring the static promise held by ShipmentInfo and
	 * falling back to this order's Promise311 data.
	 */
	private void put311_411data(JSONObject json) throws JSONException {
		Promise promise = ShipmentInfo.getPromise();
		Promise311 promise311 = getShipmentInfo().getPromise311();

		String promiseDate = promise.getPromiseDate();
		String promiseRange = promise.getPromiseRange();
		JSONObject promiseSendPay = promise.getPromiseSendPay();
		Integer promiseType = promise.getPromiseType();

		// The fallback is only tried when the promise lacks send-pay data or a type. Then, only if
		// promise311 exists and reports support as TRUE, all four values are taken from it and the
		// type becomes PROMISE_311. For example, a promise with date set but type null, plus a
		// supporting promise311, sends promise311's date and range. Otherwise the original values
		// are sent as they are, even if partly null.
		if (promiseSendPay == null || promiseType == null) {
			if (promise311 != null) {
				Boolean isSupport311 = promise311.getSupport();
				if (isSupport311 != null && isSupport311) {
					promiseDate = promise311.getPromiseDate();
					promiseRange = promise311.getPromiseTimeRange();
					promiseSendPay = promise311.getPromiseSendPay();
					promiseType = Promise.PROMISE_311;
				} 
			}
		}

		json.put("promiseDate", promiseDate);
		json.put("promiseTimeRange", promiseRange);
		if (promiseSendPay != null) {
			try {
				// Re-parses the send-pay object from its string form so the request holds its own
				// copy rather than the promise's object; a parse failure just leaves
				// promiseSendPay out.
				JSONObject promiseSendPayForReq = new JSONObject(promiseSendPay.toString());
				json.put("promiseSendPay", promiseSendPayForReq);
			} catch (Exception e) {
			}
		}
		// A null promiseType removes the key, so no promiseType is sent when neither source
		// supplied one.
		json.put("promiseType", promiseType);
	}
	
	/**
	 * 轻松购修改默认模板
	 * @return
	 */
	public JSONObject toJsonObjectForOrderStrEasyBuyModify() {
		// Builds the body for editing an easy-buy template: a subset of the submit body without
		// coupons, gift cards, bean payment, promise or security-pay data.
		JSONObject json = new JSONObject();
		try {
			// 基本信息集合 info
			json.put("IsCodInform", getShipmentInfo().getIsCodInform());
			json.put("Phone", getUserInfo().getUserPhone());
			json.put("UserLevel", getUserInfo().getUserLevel());// 用户等级
			json.put("InvoiceTitle",
					getInvoiceInfo().getInvoiceHeaderContents());// 获取发票抬头
			json.put("IdCompanyBranch", companyBranchId);
			json.put("CODTime", getShipmentInfo().getSelectedCodTimeId()); // 京配时段id
			json.put("IdPaymentType", getPaymentInfo().getPaymentId());
			json.put("IsPutBookInvoice", getInvoiceInfo()
					.getIsPutBookInvoice());
			json.put("Where", getUserInfo().getUserWhere());// 收货地址
			json.put("Mobile", getUserInfo().getUserMobile());
			json.put("IdProvince", getUserInfo().getProvinceID());
			json.put("Zip", getUserInfo().getUserZip());
			json.put("IdCity", getUserInfo().getCityID());
			json.put("IdShipmentType", getShipmentInfo().getShipmentId());
			json.put("IsUseBalance", getUseBalanceInfo().getIsUseBanlance());
			json.put("PromotionPrice", getCalcInfo().getPromotionPrice());// 商店优惠价
			json.put("Name", getUserInfo().getUserName());
			json.put("IdInvoiceContentsType",
					getInvoiceInfo()
							.getSelectedInvoiceContentsGeneralId());
			json.put("Email", getUserInfo().getEmail());
			json.put("IdInvoiceContentTypeBook",
					getInvoiceInfo()
							.getSelectedInvoiceContentsBookId());
			json.put("pin", getUserInfo().getPin());
			json.put("Price", getCalcInfo().getPrice());
			json.put("IdArea", getUserInfo().getAreaID());
			json.put("IdInvoiceType", getInvoiceInfo().getSelectedInvoiceTypeId());
			// Unlike the submit body, PaymentWay here repeats the payment part's id instead of the
			// shipment's selected payment way.
			json.put("PaymentWay", getPaymentInfo().getPaymentId());
			json.put("ShipTime", getShipmentInfo().getShipTime());
			json.put("IdInvoiceHeaderType", getInvoiceInfo().getSelectedInvoiceHeaderTypeId());
			json.put("IdPickSite", getPickSitesInfo().getPickSitesId());
		} catch (JSONException e) {

		}
		return json;
	}

	/**
	 * 获取经序列化的购物车信息
	 * 
	 * @return JSONObject
	 */
	@Deprecated
	public JSONObject toJsonObjectForCartStr() {
		// Builds the cart part shared by the region lookups: single products go to TheSkus with
		// their raw id and count, and packs go to ThePacks with id and count turned into strings.
		JSONObject retJsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		JSONArray skusOfThePacksJsonArray = new JSONArray();

		try {
			for (int i = 0; i < cartList.size(); i++) {
				Product product = cartList.get(i);
				JSONObject json = new JSONObject();
				json.put("Id", product.getId());
				json.put("num", product.getNum());
				jsonArray.put(json);
			}
			// Each array key is added only when non-empty, so an empty cart gives an empty object.
			if (jsonArray.length() > 0) {
				retJsonObject.put("TheSkus", jsonArray);
			}

			JSONArray jsonArray1 = new JSONArray();
			for (int j = 0; j < packsList.size(); j++) {
				Pack pack = packsList.get(j);
				JSONObject json = new JSONObject();
				json.put("Id", "" + pack.getId());
				json.put("num", "" + pack.getNum());
				jsonArray1.put(json);

				// Collects the product ids of every pack into one flat SkusOfThePacks array; the
				// same id in two packs appears twice.
				List<Product> products = pack.getProductList();
				for (Product product : products) {
					skusOfThePacksJsonArray.put(product.getId());
				}
			}
			if (jsonArray1.length() > 0) {
				retJsonObject.put("ThePacks", jsonArray1);
			}

			if (skusOfThePacksJsonArray.length() > 0) {

				retJsonObject.put("SkusOfThePacks", skusOfThePacksJsonArray);
			}
		} catch (JSONException e) {
		}
		return retJsonObject;
	}

	/**
	 * 获取经序列化的地区信息-省
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJsonObjectForGetProvinces() {
		// Region lookups start from the cart body and add an action name and the user's pin, so
		// the cart keys travel with every lookup.
		JSONObject retJsonObject = toJsonObjectForCartStr();
		try {
			retJsonObject.put("action", "GetProvinces");
			retJsonObject.put("pin", getUserInfo().getPin());
		} catch (JSONException e) {
		}
		return retJsonObject;
	}

	/**
	 * 获取经序列化的地区信息-市
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJsonObjectForGetCitysByProvinceId(Integer id) {
		JSONObject retJsonObject = toJsonObjectForCartStr();
		try {
			retJsonObject.put("action", "GetCitys");
			retJsonObject.put("pin", getUserInfo().getPin());
			// A null province id falls back to the fixed string "1"; otherwise the id is sent as a
			// decimal string.
			retJsonObject.put("IdProvince", (id == null ? "1" : Integer.toString(id)));
		} catch (JSONException e) {
		}
		return retJsonObject;
	}

	/**
	 * 获取经序列化的地区信息-县
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJsonObjectForGetAreasByCityId(Integer id) {
		JSONObject retJsonObject = toJsonObjectForCartStr();
		try {
			retJsonObject.put("action", "GetAreas");
			retJsonObject.put("pin", getUserInfo().getPin());
			// A null city id falls back to the fixed string "72".
			retJsonObject.put("IdCity", (id == null ? "72" : Integer.toString(id)));
		} catch (JSONException e) {
		}
		return retJsonObject;
	}

	/**
	 * 获取经序列化的地区信息-镇
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJsonObjectForGetTownByAreaId(Integer id) {
		JSONObject retJsonObject = toJsonObjectForCartStr();
		try {
			retJsonObject.put("action", "GetTowns");
			retJsonObject.put("pin", getUserInfo().getPin());
			// A null area id falls back to the fixed string "1".
			retJsonObject.put("IdArea", (id == null ? "1" : Integer.toString(id)));
		} catch (JSONException e) {
		}
		return retJsonObject;
	}

	/**
	 * Builds one OrderInfo per array element through the normal constructor path with the given
	 * functionId.
	 */
	public static ArrayList<OrderInfo> toTemplateList(JSONArrayPoxy jsonArray, int functionId) {
		ArrayList<OrderInfo> list = null;
		try {
			list = new ArrayList<OrderInfo>();
			// An empty array gives an empty list; a JSONException on some element returns the list
			// with only the elements parsed before it.
			for (int i = 0; i < jsonArray.length(); i++) {
				OrderInfo info = new OrderInfo(jsonArray.getJSONObject(i), functionId);
				list.add(info);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	/**
	 * 获取用户已选中优惠券和礼品卡 用于更新“已选中的优惠券和礼品卡”显示TextView
	 * 
	 * @return
	 */
	public String getDisplayCouponGiftContent() {
		// Builds the summary text for the chosen coupons and gift cards; with nothing selected it
		// returns the fixed "none selected" message.
		String returnStr = "";
		if (selectedCouponInfo.size() == 0 && selectedGiftInfo.size() == 0) {
			returnStr = "您没有选择优惠券或礼品卡";
		} else {
			ArrayList<CouponInfo> jingList = CouponInfo
					.lookupJingForList(selectedCouponInfo);
			ArrayList<CouponInfo> dongList = CouponInfo
					.lookupDongForList(selectedCouponInfo);
			double price = 0;
			// A dong coupon takes priority: the text always says one coupon and shows only the
			// first dong coupon's discount, and jing coupons are then not mentioned.
			if (dongList.size() > 0) {
				returnStr = "使用" + 1 + "张东券, 面额"
						+ dongList.get(0).getDiscount() + "元";
			} else if (jingList.size() > 0) {
				// Jing discounts are summed as doubles, so two coupons of 5 and 10 give "使用2张京券,
				// 面额15.0元".
				for (CouponInfo entity : jingList) {
					price += entity.getDiscount();
				}
				returnStr = "使用" + jingList.size() + "张京券, 面额" + price
						+ "元";
			}

			// The gift-card line starts on a new line only if coupon text exists. If coupons are
			// selected but none is jing or dong, the coupon text stays empty, so the result is
			// just the gift-card line, or an empty string when there are no gift cards.
			if (selectedGiftInfo.size() > 0) {
				price = 0;
				for (GiftCardInfo entity : selectedGiftInfo) {
					price += entity.getDiscount();
				}
				returnStr = returnStr
						+ (TextUtils.isEmpty(returnStr) ? "" : "\n") + "使用"
						+ selectedGiftInfo.size() + "张礼品卡, 面额" + price
						+ "元";

			}

		}
		return returnStr;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	public void setPaymentInfo(PaymentInfo paymentInfo) {
		this.paymentInfo = paymentInfo;
	}

	public ShipmentInfo getShipmentInfo() {
		return shipmentInfo;
	}

	public void setShipmentInfo(ShipmentInfo shipmentInfo) {
		this.shipmentInfo = shipmentInfo;
	}

	public InvoiceInfo getInvoiceInfo() {
		return invoiceInfo;
	}

	public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
		this.invoiceInfo = invoiceInfo;
	}

	public PickSitesInfo getPickSitesInfo() {
		return pickSitesInfo;
	}

	public void setPickSitesInfo(PickSitesInfo pickSitesInfo) {
		this.pickSitesInfo = pickSitesInfo;
	}

	public ArrayList<CouponInfo> getSelectedCouponInfo() {
		return selectedCouponInfo;
	}

	public void setSelectedCouponInfo(ArrayList<CouponInfo> selectedCouponInfo) {
		this.selectedCouponInfo = selectedCouponInfo;
	}

	public ArrayList<GiftCardInfo> getSelectedGiftInfo() {
		return selectedGiftInfo;
	}

	public void setSelectedGiftInfo(ArrayList<GiftCardInfo> selectedGiftInfo) {
		this.selectedGiftInfo = selectedGiftInfo;
	}

	public CalcInfo getCalcInfo() {
		return calcInfo;
	}

	public void setCalcInfo(CalcInfo calcInfo) {
		this.calcInfo = calcInfo;
	}

	public Integer getCompanyBranchId() {
		return companyBranchId;
	}

	public void setCompanyBranchId(Integer companyBranchId) {
		this.companyBranchId = companyBranchId;
	}

	public Boolean getOrderBulk() {
		return orderBulk;
	}

	public void setOrderBulk(Boolean orderBulk) {
		this.orderBulk = orderBulk;
	}

	public ArrayList<Product> getCartList() {
		return cartList;
	}

	public void setCartList(ArrayList<Product> cartList) {
		this.cartList = cartList;
	}

	public ArrayList<Pack> getPacksList() {
		return packsList;
	}

	public void setPacksList(ArrayList<Pack> packsList) {
		this.packsList = packsList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public SubmitOrderInfo getSubmitOrderInfo() {
		return submitOrderInfo;
	}

	public void setSubmitOrderInfo(SubmitOrderInfo submitOrderInfo) {
		this.submitOrderInfo = submitOrderInfo;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public Integer getTemplateOrderNumber() {
		return templateOrderNumber;
	}

	public void setTemplateOrderNumber(Integer templateOrderNumber) {
		this.templateOrderNumber = templateOrderNumber;
	}

	public Integer getTemplateTypeId() {
		return templateTypeId;
	}

	public void setTemplateTypeId(Integer templateTypeId) {
		this.templateTypeId = templateTypeId;
	}

	public Boolean getTemplateIsDefault() {
		return templateIsDefault;
	}

	public void setTemplateIsDefault(Boolean templateIsDefault) {
		this.templateIsDefault = templateIsDefault;
	}

	/**
	 * Maps the server's 1/0 flag: only 1 gives true, while null, 0 or any other number gives
	 * false.
	 */
	public void setTemplateIsDefault(Integer templateIsDefault) {
		if(templateIsDefault != null && templateIsDefault == 1) {
			this.templateIsDefault = true;
		}
		else {
			this.templateIsDefault = false;
		}
	}

	public Integer getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}

	public ArrayList<PickSitesInfo> getServerListPickSitesInfo() {
		return serverListPickSitesInfo;
	}

	public void setServerListPickSitesInfo(
			ArrayList<PickSitesInfo> serverListPickSitesInfo) {
		this.serverListPickSitesInfo = serverListPickSitesInfo;
	}

	public ArrayList<PaymentInfo> getServerListPaymentInfo() {
		return serverListPaymentInfo;
	}

	public void setServerListPaymentInfo(
			ArrayList<PaymentInfo> serverListPaymentInfo) {
		this.serverListPaymentInfo = serverListPaymentInfo;
	}

	public ArrayList<ShipmentInfo> getServerListShipmentInfo() {
		return serverListShipmentInfo;
	}

	public void setServerListShipmentInfo(
			ArrayList<ShipmentInfo> serverListShipmentInfo) {
		this.serverListShipmentInfo = serverListShipmentInfo;
	}

	public DistrictInfo getServerProvincesInfo() {
		return serverProvincesInfo;
	}

	public void setServerProvincesInfo(DistrictInfo serverProvincesInfo) {
		this.serverProvincesInfo = serverProvincesInfo;
	}

	public DistrictInfo getServerCitysInfo() {
		return serverCitysInfo;
	}

	public void setServerCitysInfo(DistrictInfo serverCitysInfo) {
		this.serverCitysInfo = serverCitysInfo;
	}

	public DistrictInfo getServerAreasInfo() {
		return serverAreasInfo;
	}

	public void setServerAreasInfo(DistrictInfo serverAreasInfo) {
		this.serverAreasInfo = serverAreasInfo;
	}

	public ArrayList<CouponInfo> getServerListCouponInfo() {
		return serverListCouponInfo;
	}

	public void setServerListCouponInfo(
			ArrayList<CouponInfo> serverListCouponInfo) {
		this.serverListCouponInfo = serverListCouponInfo;
	}

	public ArrayList<GiftCardInfo> getServerListGiftInfo() {
		return serverListGiftInfo;
	}

	public void setServerListGiftInfo(
			ArrayList<GiftCardInfo> serverListGiftInfo) {
		this.serverListGiftInfo = serverListGiftInfo;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		// Prints only the fields named here; the town region, balance, bean payment, online-pay,
		// address, commodity, security-pay and couponDiscount fields are not included.
		return "OrderInfo [calcInfo=" + calcInfo + ", cartList=" + cartList
				+ ", companyBranchId=" + companyBranchId + ", invoiceInfo="
				+ invoiceInfo + ", orderBulk=" + orderBulk + ", packsList="
				+ packsList + ", paymentInfo=" + paymentInfo
				+ ", pickSitesInfo=" + pickSitesInfo + ", remark=" + remark
				+ ", selectedCouponInfo=" + selectedCouponInfo
				+ ", selectedGiftInfo=" + selectedGiftInfo
				+ ", serverAreasInfo=" + serverAreasInfo
				+ ", serverCitysInfo=" + serverCitysInfo
				+ ", serverListCouponInfo=" + serverListCouponInfo
				+ ", serverListGiftInfo=" + serverListGiftInfo
				+ ", serverListPaymentInfo=" + serverListPaymentInfo
				+ ", serverListPickSitesInfo=" + serverListPickSitesInfo
				+ ", serverListShipmentInfo=" + serverListShipmentInfo
				+ ", serverProvincesInfo=" + serverProvincesInfo
				+ ", shipmentInfo=" + shipmentInfo + ", submitOrderInfo="
				+ submitOrderInfo + ", templateId=" + templateId
				+ ", templateIsDefault=" + templateIsDefault
				+ ", templateName=" + templateName + ", templateOrderNumber="
				+ templateOrderNumber + ", templateTypeId=" + templateTypeId
				+ ", userInfo=" + userInfo + "]";
	}

	public DistrictInfo getServerTownsInfo() {
		return serverTownInfo;
	}

	public void setServerTownsInfo(DistrictInfo serverTownInfo) {
		this.serverTownInfo = serverTownInfo;
	}


	public UseBalanceInfo getUseBalanceInfo() {
		return useBalanceInfo;
	}

	public void setUseBalanceInfo(UseBalanceInfo useBalanceInfo) {
		this.useBalanceInfo = useBalanceInfo;
	}
	
	public VirtualPayAvailableInfo getVirtualPayAvailableInfo() {
		return virtualPayAvailableInfo;
	}
	
	public void setVirtualPayAvailableInfo(
			VirtualPayAvailableInfo virtualPayAvailableInfo) {
		this.virtualPayAvailableInfo = virtualPayAvailableInfo;
	}

	public ArrayList<CommAddr> getAddrList() {
		return addrList;
	}
	
	public void setAddrList(ArrayList<CommAddr> addrList) {
		this.addrList = addrList;
	}

	public ArrayList<OrderCommodity> getCommodityList() {
		return commodityList;
	}
	
	public void setCommodityList(ArrayList<OrderCommodity> commodityList) {
		this.commodityList = commodityList;
	}

	public SecurityPayBlocksInfo getSecurityPayBlocksInfo() {
		return securityPayBlocksInfo;
	}

	public void setSecurityPayBlocksInfo(
			SecurityPayBlocksInfo securityPayBlocksInfo) {
		this.securityPayBlocksInfo = securityPayBlocksInfo;
	}
	
	public Double getCouponDiscount() {
		return couponDiscount;
	}
	
	public void setCouponDiscount(Double couponDiscount) {
		this.couponDiscount = couponDiscount;
	}

	/**
	 * Static, so one flag is shared by every OrderInfo; it is not reset by the constructor or
	 * update, and as a static field it is not part of serialized instances.
	 */
	private static boolean isFirstOrder = false;
	
	public static boolean isFirstOrder() {
		return isFirstOrder;
	}

	public static void setFirstOrder(boolean _isFirstOrder) {
		isFirstOrder = _isFirstOrder;
	}

	public JdBeanPayInfo getJdBeanPayInfo() {
		return JdBeanPayInfo;
	}

	public void setJdBeanPayInfo(JdBeanPayInfo JdBeanPayInfo) {
		this.JdBeanPayInfo = JdBeanPayInfo;
	}

	/**
	 * Declared last but still set to an empty instance before any constructor body runs, so
	 * toJsonObjectForOrderStr can read its list right after construction.
	 */
	private SecurityPayBlocksInfo securityPayBlocksInfo=new SecurityPayBlocksInfo();//安全支付校验通道信息等组合信息
	
}
