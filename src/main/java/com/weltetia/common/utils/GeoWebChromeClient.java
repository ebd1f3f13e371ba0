package com.weltetia.common.utils;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Lets the pages of the web dialog use the device location without asking the user again.
 */
public class GeoWebChromeClient extends WebChromeClient {

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}

}
