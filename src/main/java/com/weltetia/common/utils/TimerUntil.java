package com.weltetia.common.utils;

/**
 * 启动计时
 */
public class TimerUntil {

	/**
	 * When the main screen was created (ms since the epoch).
	 */
	public static long startTime;

}
