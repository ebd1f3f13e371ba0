/*
 * Holds the server function names used at each step of filling in an order, and switches some of
 * them by mode. Every name starts as the normal-order name. setMode swaps six of them to easyBuy
 * names for both template modes and writes the normal names back for FILLING_ORDER, so switching
 * back restores them. The other names, including the template add and modify calls, are never
 * changed here.
 */
package com.weltetia.app.pad.order;

/**
 * 填写订单用到的接口名。普通下单和一键购模板共用同一套流程，一键购模式下部分接口换成 easyBuy 开头的接口。
 */
public class FillingOrderFunctionId {

	/**
	 * FILLING_ORDER 从购物车填写订单；EASYBUY_ADD / EASYBUY_MODIFY 新建、修改一键购模板
	 */
	public enum Mode {
		FILLING_ORDER, EASYBUY_ADD, EASYBUY_MODIFY
	}

	/**
	 * Starts as FILLING_ORDER, which matches the initial names below; only setMode changes it.
	 */
	protected Mode mMode = Mode.FILLING_ORDER;

	protected String functionIdCommodityList = "commodityList";
	protected String functionIdLastOrder = "lastOrder";
	protected String functionIdUsedBalance = "usedBalance";
	protected String functionIdAddAddress = "addAddress";
	protected String functionIdGetAddressByPin = "getAddressByPin";
	protected String functionIdOrderAddress = "orderAddress";
	protected String functionIdInvoiceTypes = "invoiceTypes";
	protected String functionIdInvoiceHeaderTypes = "invoiceHeaderTypes";
	protected String functionIdInvoiceContentsGeneral = "invoiceContentsGeneral";
	protected String functionIdInvoiceContentsBook = "invoiceContentsBook";
	protected String functionIdVirtualPayAvailable = "virtualPayAvailable";
	protected String functionIdCalcOrder = "calcOrder";
	protected String functionIdPaymentType = "paymentType";
	protected String functionIdPostAddress = "postAddress";
	protected String functionIdShipmentTypes = "shipmentTypes";
	protected String functionIdPickSites = "pickSites";
	protected String functionIdSubmitOrder = "submitOrder";
	/**
	 * These two template calls are not switched by mode, so setMode never chooses between them.
	 */
	protected String functionIdEasyBuyAddOrderTemp = "easyBuyAddOrderTemp";
	protected String functionIdEasyBuyModifyOrderTemp = "easyBuyModifyOrderTemp";
	protected String functionIdUsedElecCoupons = "usedElecCoupons";
	protected String functionIdGetGiftCart = "getGiftCart";
	protected String functionIDShowSecurityPayBlock4Client = "showSecurityPayBlock4Client";
	protected String functionIDUpdateAddress = "updateAddress";
	protected String functionIDelAddress = "delAddress";

	/**
	 * 一键购模式下地址、支付、配送、自提点和发票接口改用 easyBuy 接口，其余不变
	 */
	public void setMode(Mode mode) {
		this.mMode = mode;
		// Example: after setMode(EASYBUY_ADD), the payment step uses "easyBuyPaymentType", while
		// invoiceHeaderTypes and invoiceContentsBook keep their normal names.
		if (mode == Mode.EASYBUY_ADD || mode == Mode.EASYBUY_MODIFY) {
			functionIdOrderAddress = "easyBuyOrderAddress";
			functionIdPaymentType = "easyBuyPaymentType";
			functionIdPickSites = "easyBuyPickSites";
			functionIdShipmentTypes = "easyBuyShipmentTypes";
			functionIdInvoiceTypes = "easyBuyInvoiceTypes";
			functionIdInvoiceContentsGeneral = "easyBuyInvoiceContentsGeneral";
		} else {
			functionIdOrderAddress = "orderAddress";
			functionIdPaymentType = "paymentType";
			functionIdPickSites = "pickSites";
			functionIdShipmentTypes = "shipmentTypes";
			functionIdInvoiceTypes = "invoiceTypes";
			functionIdInvoiceContentsGeneral = "invoiceContentsGeneral";
		}
	}
}
