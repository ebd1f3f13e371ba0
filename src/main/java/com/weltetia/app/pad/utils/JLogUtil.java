package com.weltetia.app.pad.utils;

import android.app.Activity;
import android.content.Context;

import com.weltetia.common.frame.IMainActivity;

import java.util.Map;

/**
 * Stand-in for the analytics service, which is outside this project: every call does nothing.
 */
public class JLogUtil {

	public static void JaInit(Context context) {
	}

	public static void doOnResume(Activity activity) {
	}

	public static void doOnPause(Activity activity) {
	}

	public static void onJMAEvent(IMainActivity mainActivity, String event, String params) {
	}

	public static void onJMAEvent(IMainActivity mainActivity, String event, Map<String, String> params) {
	}

}
