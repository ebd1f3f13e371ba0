package com.weltetia.app.pad.order;

import com.weltetia.common.http.HttpSetting;

/**
 * 填写订单各步骤的回调。每个页面只覆盖自己关心的方法，其余为空实现。
 */
public abstract class FillingOrderListener {

	// 开始加载
	public void onStart() {
	}

	// 一次任务链结束
	public void onFinish() {
	}

	// 从购物车开始填写订单
	public void fillDataFromShoppingCar() {
	}

	// 商品清单
	public void fillCommodityList() {
	}

	// 收货人信息
	public void fillReceiverInfo() {
	}

	// 支付方式
	public void fillPayWay() {
	}

	// 配送方式
	public void fillShippmentWay() {
	}

	// 发票信息
	public void fillInvoinceInfo() {
	}

	// 优惠券
	public void fillCoupon() {
	}

	// 礼品卡
	public void fillGift() {
	}

	// 虚拟支付可用信息
	public void fillVirtualPayAvailableInfo() {
	}

	// 账户余额
	public void fillUsedBalanceInfo() {
	}

	// 京豆支付
	public void fillJingDouPayInfo() {
	}

	// 支付密码
	public void fillShowSecurityPayBlock4Client() {
	}

	// 金额结算
	public void fillCalcInfo() {
	}

	// 提交订单返回
	public void onSubmitOrder() {
	}

	// 需要输入验证码
	public void fillCaptcha() {
	}

	// 常用地址
	public void fillGetCommonAddr() {
	}

	// 省
	public void fillProvincesAddr() {
	}

	// 市
	public void fillCitysAddr() {
	}

	// 区县
	public void fillAreasAddr() {
	}

	// 乡镇（街道）
	public void fillTownsAddr() {
	}

	// 由页面把请求加入自己的 HttpGroup
	public void addHttpSetting(HttpSetting httpSetting) {
	}

	// 新增常用地址结果
	public void fillAddCommonAddr(Boolean flag, String message) {
	}

	// 修改常用地址结果
	public void fillUpdateCommonAddr(Boolean flag, String message) {
	}

	// 删除常用地址结果
	public void fillDeleteCommonAddr(Boolean flag) {
	}
}
