package com.weltetia.common.utils;

public class TimeUtils {

	/**
	 * 免打扰时段的说明，如 22 到 7 为"22:00 至 次日07:00"，8 到 18 为"08:00 至 18:00"。
	 */
	public static String getUnPushTimeSummary(int startHour, int endHour) {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("%02d:00 至 ", startHour));
		if (endHour <= startHour) {
			builder.append("次日");
		}
		builder.append(String.format("%02d:00", endHour));
		return builder.toString();
	}

	/**
	 * True when the hour of day lies in the silent span from startHour up to endHour, which may
	 * run past midnight.
	 */
	public static boolean isInUnPushTime(int hour, int startHour, int endHour) {
		if (startHour <= endHour) {
			return hour >= startHour && hour < endHour;
		}
		return hour >= startHour || hour < endHour;
	}

}
