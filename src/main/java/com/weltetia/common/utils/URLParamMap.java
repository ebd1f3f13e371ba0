package com.weltetia.common.utils;

import android.net.Uri;

import java.util.HashMap;

/**
 * Parameters of a web page that the server builds a browser URL for (see
 * CommonUtil.queryBrowserUrl).
 */
public class URLParamMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Copies every query parameter of the uri. A name given more than once keeps its first value.
	 */
	public void put(Uri uri) {
		for (String name : uri.getQueryParameterNames()) {
			put(name, uri.getQueryParameter(name));
		}
	}

}
