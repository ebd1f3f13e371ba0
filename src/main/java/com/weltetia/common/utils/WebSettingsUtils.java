/*
 * Turns on the WebView settings a page needs to request the device location, plus database and DOM
 * storage.
 */
package com.weltetia.common.utils;

import android.webkit.WebSettings;

public class WebSettingsUtils {

	/**
	 * 允许网页取得位置，位置权限由 GeoWebChromeClient 答复
	 */
	public void setGeolocationEnabled(WebSettings settings) {
		settings.setGeolocationEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
	}

}
