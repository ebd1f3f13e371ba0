/*
 * Loads product-detail data through the caller's HttpGroup. queryProductBasicInfo and
 * showPromotion store the product id they are given, and getTabContent reuses that stored id for
 * whatever tab function it is asked for. One of those two must therefore run first, or wareId is
 * sent as "null". Each request passes the raw HttpResponse to a one-method listener and ignores
 * errors, so the listener gets no call on failure.
 */
package com.weltetia.app.pad.controller;

import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;

/**
 * 商品详情数据请求地址控制类
 */
public class ProductDetailBasicInfoController {
	
	/**
	 * Last product id requested, read by getTabContent as its wareId.
	 */
	private Long id;
	private HttpGroup httpGroup;
	
    public ProductDetailBasicInfoController(HttpGroup httpGroup) {
        this.httpGroup = httpGroup;
    }
	
	/**
	 * 查询商品基本信息
	 * @param id
	 * @param listener
	 */
	public void queryProductBasicInfo(Long id, final ProductDetailBasicInfoListener listener) {
		this.id = id;
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("emTab");
        setting.putJsonParam("wareId", "" + id);
        setting.setListener(new HttpGroup.OnAllListener() {

			public void onStart() {
			}

			public void onProgress(int total, int progress) {
			}

			public void onEnd(HttpResponse httpResponse) {
				listener.onEnd(httpResponse);
			}

			public void onError(HttpError error) {
			}});
        httpGroup.add(setting);
	}
	
	/**
	 * 请求tab的服务内容
	 * @param function
	 * @param listener
	 */
	public void getTabContent(String function, final ProductDetailBasicInfoListener listener) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId(function);
        setting.putJsonParam("wareId", "" + id);
        setting.setListener(new HttpGroup.OnAllListener() {

			public void onStart() {
			}

			public void onProgress(int total, int progress) {
			}

			public void onEnd(HttpResponse httpResponse) {
				listener.onEnd(httpResponse);
			}

			public void onError(HttpError error) {
			}});
        httpGroup.add(setting);
	}
	
	public void showPromotion(Long id, final ProductDetailBasicInfoListener listener) {
		this.id = id;
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("promotion");
        setting.putJsonParam("wareId", "" + id);
        // Only the promotion request adds level "-1", and it uses CustomOnAllListener rather than
        // OnAllListener.
        setting.putJsonParam("level", "-1");
        setting.setListener(new HttpGroup.CustomOnAllListener() {

			public void onStart() {
			}

			public void onProgress(int total, int progress) {
			}

			public void onEnd(HttpResponse httpResponse) {
				listener.onEnd(httpResponse);
			}

			public void onError(HttpError error) {
			}});
        httpGroup.add(setting);
	}

    public interface ProductDetailBasicInfoListener {
        public void onEnd(HttpResponse httpResponse);
    }
}
