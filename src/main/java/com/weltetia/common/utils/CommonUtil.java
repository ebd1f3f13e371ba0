package com.weltetia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weltetia.common.MyApplication;
import com.weltetia.common.constant.IConstants;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CommonUtil {

	/**
	 * Key appended to the fields of a panic-buying order before they are signed with md5.
	 */
	private static final String MIAO_SHA_KEY = "weltetiaMiaoShaSign";

	private static final String PROVINCE_ID = "provinceId";
	private static final String PROVINCE_NAME = "provinceName";
	private static final String CITY_ID = "cityId";
	private static final String DISTRICT_ID = "districtId";
	private static final String TOWN_ID = "townId";
	private static final String REGION = "region";
	private static final String REGION_NAME = "regionName";
	private static final String REMEMBER_STATE = "rememberState";
	private static final String SELECTED_ORDER = "selectedOrder";

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 汉字、字母、数字、"_"和"-"
	 */
	private static final Pattern USERNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]+$");

	/**
	 * 可见的ASCII字符，不含空格
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]+$");

	/**
	 * 网页地址取得以后调用
	 */
	public interface BrowserUrlListener {
		void onComplete(String url);
	}

	/**
	 * state 0 成功，1 失败
	 */
	public interface BrowserOpenReadyListener {
		void onComplete(int state);
	}

	public static SharedPreferences getJdSharedPreferences() {
		return MyApplication.getInstance().getSharedPreferences(IConstants.JD_SHARE_PREFERENCE,
				Context.MODE_PRIVATE);
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean CheckNetWork() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String md5(String str) {
		return Md5Encrypt.md5(str);
	}

	public static String getString(int resId) {
		return MyApplication.getInstance().getString(resId);
	}

	public static int getColor(int resId) {
		return MyApplication.getInstance().getResources().getColor(resId);
	}

	public static float getDimen(int resId) {
		return MyApplication.getInstance().getResources().getDimension(resId);
	}

	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean checkEmailWithSuffix(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean checkUsername(String name) {
		return name != null && USERNAME.matcher(name).matches();
	}

	/**
	 * As checkUsername(String), with the length (in characters) between min and max inclusive.
	 */
	public static boolean checkUsername(String name, int min, int max) {
		return checkUsername(name) && name.length() >= min && name.length() <= max;
	}

	public static boolean checkPassword(String password, int min, int max) {
		return password != null && password.length() >= min && password.length() <= max
				&& PASSWORD.matcher(password).matches();
	}

	/**
	 * 隐藏软键盘，键盘原来是打开的返回true
	 */
	public static boolean closeIMM(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Two nulls are equal; a null and a number are not.
	 */
	public static boolean equalInteger(Integer a, Integer b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.intValue() == b.intValue();
	}

	public static boolean isZero(float f) {
		return Math.abs(f) < 0.000001f;
	}

	/**
	 * Two decimals, e.g. "5" gives "5.00". Text that is not a number is returned as it is.
	 */
	public static String formatForMoney(String money) {
		try {
			return new DecimalFormat("0.00").format(Double.parseDouble(money));
		} catch (Exception e) {
			return money;
		}
	}

	/**
	 * True when the array holds at least one non-empty string.
	 */
	public static boolean isValid(String[] strs) {
		if (strs == null) {
			return false;
		}
		for (String str : strs) {
			if (!TextUtils.isEmpty(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The non-empty strings of the array, in order.
	 */
	public static String[] toNotEmptyStrings(String[] strs) {
		ArrayList<String> list = new ArrayList<String>();
		if (strs != null) {
			for (String str : strs) {
				if (!TextUtils.isEmpty(str)) {
					list.add(str);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public static String[][] toTwoArray(ArrayList<String[]> list) {
		return list.toArray(new String[list.size()][]);
	}

	public static String getMiaoShaKey() {
		return MIAO_SHA_KEY;
	}

	public static void setProvinceIDToSharedPreferences(String id) {
		getJdSharedPreferences().edit().putString(PROVINCE_ID, id).commit();
	}

	public static void setProvinceNameToSharedPreferences(String name) {
		getJdSharedPreferences().edit().putString(PROVINCE_NAME, name).commit();
	}

	public static void setCityIDToSharedPreferences(String id) {
		getJdSharedPreferences().edit().putString(CITY_ID, id).commit();
	}

	public static void setDistrictIdToSharedPreferences(String id) {
		getJdSharedPreferences().edit().putString(DISTRICT_ID, id).commit();
	}

	public static void setTownIdToSharedPreferences(String id) {
		getJdSharedPreferences().edit().putString(TOWN_ID, id).commit();
	}

	/**
	 * 搜索过滤中选中的地区，"0"为未选
	 */
	public static String getRegionSharedPreferences() {
		return getJdSharedPreferences().getString(REGION, "0");
	}

	public static void setRegionSharedPreferences(String region) {
		getJdSharedPreferences().edit().putString(REGION, region).commit();
	}

	public static String getRegionNameSharedPreferences() {
		return getJdSharedPreferences().getString(REGION_NAME, "");
	}

	public static void setRegionNamePreferences(String name) {
		getJdSharedPreferences().edit().putString(REGION_NAME, name).commit();
	}

	public static boolean getRememberStateSharedPreferences() {
		return getJdSharedPreferences().getBoolean(REMEMBER_STATE, false);
	}

	public static void setRememberStateSharedPreferences(boolean remember) {
		getJdSharedPreferences().edit().putBoolean(REMEMBER_STATE, remember).commit();
	}

	public static int getSelectedOrderSharedPreferences() {
		return getJdSharedPreferences().getInt(SELECTED_ORDER, 0);
	}

	public static void setSelectedOrderSharedPreferences(int which) {
		getJdSharedPreferences().edit().putInt(SELECTED_ORDER, which).commit();
	}

	/**
	 * 用系统浏览器打开
	 */
	public static void toBrowser(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(intent);
	}

	/**
	 * Asks the server for the page of the action and opens it in the system browser. The ready
	 * listener gets 0 once the browser has been started, 1 if no URL came back.
	 */
	public static void toBrowser(String action, URLParamMap params,
			BrowserOpenReadyListener readyListener) {
		queryBrowserUrl(action, params, new BrowserUrlListener() {
			@Override
			public void onComplete(String url) {
				toBrowser(Uri.parse(url));
			}
		}, readyListener);
	}

	/**
	 * Asks the server (functionId browserUrl, body {"action":..,"params":{..}}) for the web URL of
	 * an action, e.g. "to" with {"to":url}, "pay" with {"orderId":..} or "login" with the query of
	 * the page that wants a login. The reply carries it as "url". Both listeners are called on the
	 * HTTP thread: the URL listener only when a URL came, then the ready listener (may be null)
	 * with 0, or with 1 on failure.
	 */
	public static void queryBrowserUrl(String action, URLParamMap params,
			final BrowserUrlListener urlListener, final BrowserOpenReadyListener readyListener) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("browserUrl");
		httpSetting.putJsonParam("action", action);
		httpSetting.putJsonParam("params", new JSONObject(params));
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				String url = httpResponse.getJSONObject().getStringOrNull("url");
				if (TextUtils.isEmpty(url)) {
					if (readyListener != null) {
						readyListener.onComplete(1);
					}
					return;
				}
				urlListener.onComplete(url);
				if (readyListener != null) {
					readyListener.onComplete(0);
				}
			}

			@Override
			public void onError(HttpError error) {
				if (readyListener != null) {
					readyListener.onComplete(1);
				}
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

}
