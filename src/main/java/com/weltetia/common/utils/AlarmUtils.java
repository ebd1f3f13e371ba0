package com.weltetia.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weltetia.common.constant.IConstants;
import com.weltetia.common.service.MessagePullService;

public class AlarmUtils {

	/**
	 * 默认拉取消息的间隔（30分钟）
	 */
	public static final long DEFAULT_PUSH_MSG_DELAY = 30 * 60 * 1000L;

	/**
	 * Schedules the next message pull by MessagePullService delay ms from now; a negative delay
	 * uses the last delay saved, or 30 minutes. With the message switch off (pref
	 * msg_auto_update_switch) a scheduled pull is cancelled instead. The time and delay of the
	 * next pull are saved in the preferences.
	 */
	public static void alarmPushMsgTask(Context context, long delay) {
		SharedPreferences sharedPreferences = CommonUtil.getJdSharedPreferences();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MessagePullService.class);
		intent.setAction(MessagePullService.ACTION_PULL_MESSAGE);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (!sharedPreferences.getBoolean(IConstants.SHARED_PREFERENCES_MSG_AUTO_UN_PUSH_TIME_KEY, true)) {
			alarmManager.cancel(pendingIntent);
			return;
		}
		if (delay < 0) {
			delay = sharedPreferences.getLong(
					IConstants.SHARED_PREFERENCES_NEXT_PUSH_MSG_TASK_DELAY_TIME, DEFAULT_PUSH_MSG_DELAY);
		}
		long triggerAtTime = System.currentTimeMillis() + delay;
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
		sharedPreferences.edit()
				.putLong(IConstants.SHARED_PREFERENCES_NEXT_PUSH_MSG_TASK_TIME, triggerAtTime)
				.putLong(IConstants.SHARED_PREFERENCES_NEXT_PUSH_MSG_TASK_DELAY_TIME, delay).commit();
	}

}
