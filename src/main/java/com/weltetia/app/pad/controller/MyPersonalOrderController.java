/*
 * Requests the user's order list. queryPersonalOrderListData takes the function id from the
 * caller, adds the pin given at construction as a JSON param in onReady, and queues the setting on
 * the HttpGroup passed to the constructor. On success the listener's onFinish receives the parsed
 * JSON root. On a network error it receives null, so callers must check for null before reading
 * it.
 */
package com.weltetia.app.pad.controller;

import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONObjectProxy;

/**
 * 我的订单数据请求控制类
 */
public class MyPersonalOrderController {
	private static final String TAG = "MyPersonalOrderController";
	
	private HttpGroup httpGroup;
	private String pin;
	
    public MyPersonalOrderController(String pin, HttpGroup httpGroup) {
    	this.pin = pin;
        this.httpGroup = httpGroup;
    }
	
	/**
	 * 获得我的订单列表数据
	 */
	public void queryPersonalOrderListData(String function, final MyPersonalOrderListener listener) {
        HttpSetting setting = new HttpSetting();
        HttpGroup.OnCommonListener onCommonListener = new HttpGroup.OnCommonListener() {
            public void onReady(HttpSettingParams settingparams) {
				settingparams.putJsonParam("pin", pin);
            }

            public void onError(HttpError error) {
                listener.onFinish(null);//网络连接
            }

            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy jsonRoot = httpResponse.getJSONObject();
            	listener.onFinish(jsonRoot);
            }
        };
        setting.setFunctionId(function);
        setting.setListener(onCommonListener);
		setting.setEffect(0);
		setting.setNotifyUser(true);
	    // The setting is queued on the caller-supplied group, not on the shared pool that
	    // PersonalController uses.
	    httpGroup.add(setting);
	}
	
    public interface MyPersonalOrderListener {
        public void onFinish(JSONObjectProxy jsonRoot);
    }
}
