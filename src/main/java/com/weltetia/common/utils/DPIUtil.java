package com.weltetia.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.weltetia.common.MyApplication;

/**
 * Screen measures, read from the application's display metrics on each call, so they follow
 * rotation.
 */
public class DPIUtil {

	/**
	 * 大屏的长边（dp）
	 */
	private static final int BIG_SCREEN_DP = 960;

	private static DisplayMetrics getMetrics() {
		return MyApplication.getInstance().getResources().getDisplayMetrics();
	}

	public static float getDensity() {
		return getMetrics().density;
	}

	public static int dip2px(float dip) {
		return (int) (dip * getDensity() + 0.5f);
	}

	public static int px2dip(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽（像素）
	 */
	public static int getWidth() {
		return getMetrics().widthPixels;
	}

	/**
	 * 屏幕高（像素）
	 */
	public static int getHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * The given share of the screen height, in pixels.
	 */
	public static int percentHeight(float percent) {
		return (int) (getHeight() * percent);
	}

	/**
	 * True when the longer side is at least 960dp.
	 */
	public static boolean isBigScreen() {
		DisplayMetrics metrics = getMetrics();
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		return longSide / metrics.density >= BIG_SCREEN_DP;
	}

}
