package com.weltetia.common.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.weltetia.common.config.Configuration;
import com.weltetia.common.constant.IConstants;
import com.weltetia.common.entity.MessageCategory;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;

/**
 * Push messages. There is no push vendor: the device registers for a token with the message
 * server (the host named by the msgHost property), binds it to the logged-in user, and
 * MessagePullService fetches new messages when AlarmUtils wakes it.
 */
public class PushMessageUtils {

	/**
	 * 启动后注册推送前的等待时间（毫秒）
	 */
	public static final int DEFAULT_GET_TOKEN_DELAY = 5000;

	private static HttpSetting createSetting(String functionId) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(functionId);
		httpSetting.setHost(Configuration.getProperty("msgHost"));
		httpSetting.putJsonParam("deviceToken", getDeviceTokenFromLocal());
		return httpSetting;
	}

	public static String getDeviceTokenFromLocal() {
		return CommonUtil.getJdSharedPreferences().getString(
				IConstants.SHARED_PREFERENCES_MSG_DEVICE_TOKEN, "");
	}

	/**
	 * 是否已把设备与用户绑定
	 */
	public static void saveBindState(boolean hasBind) {
		CommonUtil.getJdSharedPreferences().edit()
				.putBoolean(IConstants.SHARED_PREFERENCES_MSG_HAS_BIND, hasBind).commit();
	}

	/**
	 * Registers the device (functionId regDeviceToken, {"deviceId"}) and keeps the "deviceToken"
	 * of the reply. A null httpGroup uses the shared pool; a null deviceId uses the device UUID.
	 */
	public static void regPushMessageToken(final HttpGroup.OnCommonListener listener,
			HttpGroup httpGroup, String deviceId) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("regDeviceToken");
		httpSetting.setHost(Configuration.getProperty("msgHost"));
		httpSetting.putJsonParam("deviceId",
				deviceId == null ? StatisticsReportUtil.readDeviceUUID() : deviceId);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {

			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				listener.onReady(httpSettingParams);
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				String deviceToken = httpResponse.getJSONObject().getStringOrNull("deviceToken");
				if (!TextUtils.isEmpty(deviceToken)) {
					CommonUtil.getJdSharedPreferences().edit()
							.putString(IConstants.SHARED_PREFERENCES_MSG_DEVICE_TOKEN, deviceToken)
							.commit();
				}
				listener.onEnd(httpResponse);
			}

			@Override
			public void onError(HttpError error) {
				listener.onError(error);
			}
		});
		(httpGroup == null ? HttpGroupUtils.getHttpGroupaAsynPool() : httpGroup).add(httpSetting);
	}

	/**
	 * Binds the device token to the user of the session cookie (functionId bindUser), after
	 * delay ms when delay is positive.
	 */
	public static void bindUser(Context context, long delay) {
		Runnable bind = new Runnable() {
			@Override
			public void run() {
				HttpSetting httpSetting = createSetting("bindUser");
				httpSetting.setListener(new HttpGroup.OnCommonListener() {

					@Override
					public void onReady(HttpSettingParams httpSettingParams) {
					}

					@Override
					public void onEnd(HttpResponse httpResponse) {
						saveBindState(true);
					}

					@Override
					public void onError(HttpError error) {
						saveBindState(false);
					}
				});
				HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
			}
		};
		if (delay > 0) {
			new Handler(context.getMainLooper()).postDelayed(bind, delay);
		} else {
			bind.run();
		}
	}

	/**
	 * 解除设备与用户的绑定（functionId unBindUser）
	 */
	public static void unBindUser() {
		HttpSetting httpSetting = createSetting("unBindUser");
		saveBindState(false);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * 消息详情（functionId msgDetail, {"msgId"}）
	 */
	public static void getMessageDetail(HttpGroup httpGroup, String msgId,
			HttpGroup.OnCommonListener listener) {
		HttpSetting httpSetting = createSetting("msgDetail");
		httpSetting.putJsonParam("msgId", msgId);
		httpSetting.setListener(listener);
		httpGroup.add(httpSetting);
	}

	/**
	 * Marks messages read (functionId setMsgReaded). The listener's onReady may add "msgIds"
	 * ("1,2") and "pin"; without msgIds every message of the device counts. The listener may be
	 * null.
	 */
	public static void setAllMessageReaded(HttpGroup.OnCommonListener listener) {
		HttpSetting httpSetting = createSetting("setMsgReaded");
		if (listener != null) {
			httpSetting.setListener(listener);
		}
		CommonUtil.getJdSharedPreferences().edit()
				.putLong(IConstants.LASTE_MESSAGE_READ_TIME, System.currentTimeMillis()).commit();
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * 用户的消息订阅类别（functionId msgCategoryList），回复中为 scribeMsgs
	 */
	public static void getAllUserCategory(HttpGroup.OnCommonListener listener) {
		HttpSetting httpSetting = createSetting("msgCategoryList");
		httpSetting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * Sends the category's new state (functionId msgCategorySubscribe, {"id","isSubcribe"});
	 * the listener's onReady adds "pin".
	 */
	public static void resetMessageCategorySubcribeState(MessageCategory category,
			HttpGroup.OnCommonListener listener) {
		HttpSetting httpSetting = createSetting("msgCategorySubscribe");
		httpSetting.putJsonParam("id", category.getId());
		httpSetting.putJsonParam("isSubcribe", String.valueOf(category.getIsSubcribe()));
		httpSetting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

}
