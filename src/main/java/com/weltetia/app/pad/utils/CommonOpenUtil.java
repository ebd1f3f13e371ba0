package com.weltetia.app.pad.utils;

import android.content.Intent;
import android.net.Uri;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;

/**
 * Opens things that an outside caller (a push message, a link) asks for.
 */
public class CommonOpenUtil {

	/**
	 * Opens the client link carried by tokenKey: a web address goes to the browser.
	 */
	public static void toClient(String tokenKey) {
		MainActivity mainActivity = PadApplication.getInstance_2().getMainActivity();
		if (mainActivity == null || tokenKey == null || tokenKey.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tokenKey));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mainActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
