/*
 * Posts and removes app notifications through the system NotificationManager. On Android O and
 * later it registers and uses a single default-importance channel.
 */
package com.weltetia.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationUtils {

	private static final String CHANNEL_ID = "message";

	private static final String CHANNEL_NAME = "消息提醒";

	/**
	 * Shows (or replaces) notification id; tapping it starts the activity of the intent.
	 */
	public static void showNotify(Context context, int id, String title, String text, Intent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This runs on every show. Creating a channel with an id that already exists does not
			// reset the user's settings for that channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The id is also the request code, so each notification id keeps its own pending intent,
		// and FLAG_UPDATE_CURRENT refreshes the extras when the same id is shown again.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The app's own icon is used as the small icon, and auto-cancel removes the notification
		// when it is tapped.
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setContentText(text).setContentIntent(pendingIntent).setAutoCancel(true);
		manager.notify(id, builder.build());
	}

	public static void removeNotify(Context context, int id) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

}
