package com.weltetia.app.pad.utils;

import com.weltetia.app.pad.frame.MyActivity;

/**
 * Checks before a page starts loading.
 */
public class StateUtil {

	/**
	 * True when the page is gone (or not yet shown), so there is nothing to load data into.
	 */
	public static boolean checkOutOfData(MyActivity myActivity) {
		return myActivity == null || myActivity.getActivity() == null || myActivity.isDetach();
	}

}
