package com.weltetia.common.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltetia.common.MyApplication;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.ui.DialogController;

/**
 * Start-up work with the server: the function states (serverConfig), the device registration
 * (regDevice) and the upgrade check (version).
 */
public class GlobalInitialization implements CPAUtils.GlobalInitializationInterface {

	private static final GlobalInitialization instance = new GlobalInitialization();

	private static boolean networkReady;

	private GlobalInitialization() {
	}

	/**
	 * Reads the function states (functionId serverConfig, reply {"modules":{functionId:state}})
	 * into HttpGroup, then registers the device. Runs once unless force is set.
	 */
	public static void initNetwork(boolean force) {
		if (networkReady && !force) {
			return;
		}
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("serverConfig");
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy modules = httpResponse.getJSONObject().getJSONObjectOrNull("modules");
				if (modules != null) {
					HttpGroup.setModules(modules);
				}
				networkReady = true;
				regDevice();
			}

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * 注册设备（functionId regDevice, {"uuid"}），应用离开较久回来时再注册一次
	 */
	public static void regDevice() {
		CPAUtils.Processor processor = new CPAUtils.Processor(MyApplication.getInstance()
				.getHandler(), HttpGroupUtils.getHttpGroupaAsynPool(), instance);
		if (!processor.beforeRegisterDevice()) {
			instance.registerDevice(true);
		}
	}

	@Override
	public void registerDevice(boolean status) {
		if (!status) {
			return;
		}
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("regDevice");
		httpSetting.putJsonParam("uuid", StatisticsReportUtil.readDeviceUUID());
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				// the help centre's page (pref helpurl, read by the more dialog) and the register agreement's
				// (pref regiterAgreementUrl, read by the register form)
				for (String key : new String[] { "helpurl", "regiterAgreementUrl" }) {
					String url = httpResponse.getJSONObject().getStringOrNull(key);
					if (!TextUtils.isEmpty(url)) {
						CommonUtil.getJdSharedPreferences().edit().putString(key, url).commit();
					}
				}
			}

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	@Override
	public void exit() {
		MyApplication.exitAll();
	}

	/**
	 * Asks for the newest version (functionId version, reply {"versionName","downloadUrl",
	 * "description"}). A newer one than this build opens a dialog whose OK button downloads it in
	 * the browser; otherwise a toast says this is the newest.
	 */
	public static void checkVersion() {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("version");
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy json = httpResponse.getJSONObject();
				final String versionName = json.getStringOrNull("versionName");
				final String downloadUrl = json.getStringOrNull("downloadUrl");
				final String description = json.getStringOrNull("description");
				final boolean newer = !TextUtils.isEmpty(downloadUrl)
						&& compareVersion(versionName, StatisticsReportUtil.getSoftwareVersionName()) > 0;
				MyApplication.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						Activity activity = MyApplication.getInstance().getMainActivity()
								.getThisActivity();
						if (!newer) {
							Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
							return;
						}
						DialogController dialogController = new DialogController() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									CommonUtil.toBrowser(Uri.parse(downloadUrl));
								}
								dialog.dismiss();
							}
						};
						dialogController.setTitle("发现新版本 " + versionName);
						dialogController.setMessage(description == null ? "" : description);
						dialogController.setPositiveButton("立即更新");
						dialogController.setNegativeButton("以后再说");
						dialogController.init(activity);
						dialogController.show();
					}
				});
			}

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * Compares dotted versions number by number, e.g. "1.10" is newer than "1.9". A missing part
	 * counts as 0, and a part that is not a number as -1.
	 */
	private static int compareVersion(String a, String b) {
		String[] as = a == null ? new String[0] : a.split("\\.");
		String[] bs = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? parseVersionPart(as[i]) : 0;
			int y = i < bs.length ? parseVersionPart(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseVersionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

}
