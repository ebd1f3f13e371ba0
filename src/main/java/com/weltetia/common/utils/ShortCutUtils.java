/*
 * Asks the launcher, through a broadcast, to put a home-screen shortcut that starts this
 * application, using the application's own label and icon.
 */
package com.weltetia.common.utils;

import android.app.Activity;
import android.content.Intent;

public class ShortCutUtils {

	/**
	 * Broadcast action that launchers listen for to install a shortcut.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * 在桌面添加本应用的快捷方式，点击时打开应用的启动界面
	 */
	public static void addSortcutForJdApp(Activity activity) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only the package is set, so the launch intent resolves to this application's launcher
		// activity.
		launchIntent.setPackage(activity.getPackageName());

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
		activity.sendBroadcast(shortcut);
	}

}
