/*
 * Sends one take-coupon request for a campaign and reports the outcome as a short toast. The toast
 * shows the server's message when the reply carries one, a fixed success text when it does not,
 * and a fixed failure text when the request ends in an error.
 */
package com.weltetia.app.pad.utils;

import android.widget.Toast;

import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONObjectProxy;

/**
 * Takes the coupon of a campaign for the logged-in user.
 */
public class CouponUtil {

	/**
	 * Sends functionId with the campaign's roleIds and couponURL and shows the server's message.
	 */
	public static void queryTakeCoupon(final MyActivity myActivity, String functionId, String roleIds, String couponURL) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(functionId);
		httpSetting.putJsonParam("roleIds", roleIds);
		httpSetting.putJsonParam("couponURL", couponURL);
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {

			@Override
			public void onReady(HttpSettingParams params) {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy json = httpResponse.getJSONObject();
				// A reply with no JSON body, or one without a "message" string, falls through to
				// the success text below, so an empty reply still reads as success.
				String message = json == null ? null : json.getStringOrNull("message");
				if (message == null) {
					message = "优惠券领取成功";
				}
				JDToast.toastOnUIThread(myActivity.getThisActivity(), message, Toast.LENGTH_SHORT);
			}

			@Override
			public void onError(HttpError error) {
				JDToast.toastOnUIThread(myActivity.getThisActivity(), "优惠券领取失败", Toast.LENGTH_SHORT);
			}
		});
		// The request is queued on the activity's asynchronous pool, so the method returns at once
		// and either toast comes later from the listener.
		myActivity.getHttpGroupaAsynPool().add(httpSetting);
	}

}
