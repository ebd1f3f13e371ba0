/*
 * Forwards debug messages to android.util.Log under the given tag.
 */
package com.weltetia.common.utils;

/**
 * 日志输出
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

}
