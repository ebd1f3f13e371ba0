/*
 * Builds the query-string tail of client facts that is appended to request URLs. It also keeps two
 * random identifiers, one for the device and one for the cart, which are created on first read and
 * then read back from the shared preferences. Every value goes through encode, so a missing value
 * becomes an empty parameter instead of an exception.
 */
package com.weltetia.common.utils;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.weltetia.common.MyApplication;
import com.weltetia.common.config.Configuration;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 随请求上报的客户端信息，以及本机的标识
 */
public class StatisticsReportUtil {

	private static final String DEVICE_UUID = "deviceUUID";

	private static final String CART_UUID = "cartUUID";

	/**
	 * 拼在请求地址后面的参数串，以“&”开头。<br>
	 * 需要全局初始化的请求还带上机型、屏幕和渠道。
	 */
	public static String getReportString(boolean needGlobalInitialization) {
		// Example: with false the result looks like
		// "&uuid=…&clientVersion=…&client=android&osVersion=…". With true, the model, the screen
		// size and the partner follow.
		StringBuilder sb = new StringBuilder();
		sb.append("&uuid=").append(encode(readDeviceUUID()));
		sb.append("&clientVersion=").append(encode(getSoftwareVersionName()));
		sb.append("&client=android");
		sb.append("&osVersion=").append(encode(Build.VERSION.RELEASE));
		if (needGlobalInitialization) {
			DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
			sb.append("&d_model=").append(encode(Build.MODEL));
			// Not encoded: two pixel counts joined by '*', such as "1080*1920".
			sb.append("&screen=").append(metrics.widthPixels).append('*').append(metrics.heightPixels);
			sb.append("&partner=").append(encode(Configuration.getProperty("partner", "")));
		}
		return sb.toString();
	}

	/**
	 * Null becomes "", and an encoding failure also yields "", so the parameter is still present
	 * with an empty value.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 安装包的版本名
	 */
	public static String getSoftwareVersionName() {
		try {
			MyApplication application = MyApplication.getInstance();
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			// versionName can be null, and "" keeps the report string free of the word "null".
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本机的标识，第一次使用时生成并保存
	 */
	public static String readDeviceUUID() {
		return readUUID(DEVICE_UUID);
	}

	/**
	 * 购物车的标识，第一次使用时生成并保存
	 */
	public static String readCartUUID() {
		return readUUID(CART_UUID);
	}

	/**
	 * Synchronized so that two threads reading a key for the first time cannot each generate and
	 * store a different UUID. commit writes the value before the method returns.
	 */
	private static synchronized String readUUID(String key) {
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		String uuid = sp.getString(key, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(key, uuid).commit();
		}
		return uuid;
	}

}
