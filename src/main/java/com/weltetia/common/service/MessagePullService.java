package com.weltetia.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.weltetia.common.MyApplication;
import com.weltetia.common.R;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.constant.IConstants;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.AlarmUtils;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.FileService;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.NotificationUtils;
import com.weltetia.common.utils.PushMessageUtils;
import com.weltetia.common.utils.TimeUtils;

import java.io.File;
import java.util.Calendar;

/**
 * Background work for messages and caches. Started by the AlarmUtils alarm it fetches new
 * messages (functionId msgSummaryList on the msgHost, reply "msgList") unless messages are
 * switched off or the silent hours are on; new ones are kept in the pref "message" and announced
 * by notification 65623, which opens the main screen on them. Then the next pull is scheduled.
 * Action_Clear_Cache_Image empties the image cache, Action_Stop_Message_Service stops the service.
 */
public class MessagePullService extends Service {

	public static final String ACTION_PULL_MESSAGE = "Action_Pull_Message";

	public static final String ACTION_STOP_MESSAGE_SERVICE = "Action_Stop_Message_Service";

	public static final String ACTION_CLEAR_CACHE_IMAGE = "Action_Clear_Cache_Image";

	public static final int MESSAGE_NOTIFY_ID = 65623;

	/**
	 * There is no home-screen widget that keeps the service running, unless the pref says one is
	 * placed (jd_widget_deleted false).
	 */
	public static boolean widgetIsRunInBg() {
		return !CommonUtil.getJdSharedPreferences().getBoolean(IConstants.JD_WIDGET_DELETED_FLAG, true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_STOP_MESSAGE_SERVICE.equals(action)) {
			stopSelf();
		} else if (ACTION_CLEAR_CACHE_IMAGE.equals(action)) {
			new Thread() {
				public void run() {
					File[] files = FileService.getDirectory(1).getDir().listFiles();
					if (files != null) {
						for (File file : files) {
							file.delete();
						}
					}
					stopSelf(startId);
				}
			}.start();
		} else if (ACTION_PULL_MESSAGE.equals(action)) {
			if (isPushTime()) {
				pullMessage(startId);
			} else {
				AlarmUtils.alarmPushMsgTask(this, -1);
				stopSelf(startId);
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Messages are on (pref msg_auto_update_switch) and it is not within the silent hours, when
	 * those are on (pref msg_auto_slience_time_key, on by default as the more dialog shows it;
	 * hours default 22 to 7).
	 */
	private boolean isPushTime() {
		SharedPreferences sharedPreferences = CommonUtil.getJdSharedPreferences();
		if (!sharedPreferences.getBoolean(IConstants.SHARED_PREFERENCES_MSG_AUTO_UN_PUSH_TIME_KEY, true)) {
			return false;
		}
		if (!sharedPreferences.getBoolean(IConstants.SHARED_PREFERENCES_MSG_SLIENCE_TIME_TOGGLEBUTTON, true)) {
			return true;
		}
		int start = sharedPreferences.getInt(getString(R.string.msg_auto_un_push_time_start_time_key),
				IConstants.PUSH_MESSAGE_SILENCE_START_TIME);
		int end = sharedPreferences.getInt(getString(R.string.msg_auto_un_push_time_end_time_key),
				IConstants.PUSH_MESSAGE_SILENCE_END_TIME);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return !TimeUtils.isInUnPushTime(hour, start, end);
	}

	private void pullMessage(final int startId) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("msgSummaryList");
		httpSetting.setHost(Configuration.getProperty("msgHost"));
		httpSetting.putJsonParam("deviceToken", PushMessageUtils.getDeviceTokenFromLocal());
		httpSetting.putJsonParam("lastReadTime", String.valueOf(CommonUtil.getJdSharedPreferences()
				.getLong(IConstants.LASTE_MESSAGE_READ_TIME, 0)));
		httpSetting.setListener(new HttpGroup.OnCommonListener() {

			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONArrayPoxy msgList = httpResponse.getJSONObject().getJSONArrayOrNull("msgList");
				if (msgList != null && msgList.length() > 0) {
					CommonUtil.getJdSharedPreferences().edit().putString("message", msgList.toString())
							.commit();
					JSONObjectProxy first = msgList.getJSONObjectOrNull(0);
					Intent intent = new Intent(MessagePullService.this, MyApplication.getInstance()
							.getMainActivityClass());
					intent.putExtra("moduleId", 2);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					NotificationUtils.showNotify(MessagePullService.this, MESSAGE_NOTIFY_ID,
							first.getStringOrNull("title"), first.getStringOrNull("content"), intent);
				}
				AlarmUtils.alarmPushMsgTask(MessagePullService.this, -1);
				stopSelf(startId);
			}

			@Override
			public void onError(HttpError error) {
				AlarmUtils.alarmPushMsgTask(MessagePullService.this, -1);
				stopSelf(startId);
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

}
