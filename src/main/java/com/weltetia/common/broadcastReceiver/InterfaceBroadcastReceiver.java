package com.weltetia.common.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltetia.common.MyApplication;
import com.weltetia.common.frame.IMainActivity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;

/**
 * The way in for other apps (and the message notification): a broadcast, or the start intent of
 * the main screen, whose extras name a module ("moduleId", see IMainActivity.toTargetActivity)
 * and may carry a referral ("unionId", "subunionId"). A referral is turned into a session id
 * (usid) by the server, which later orders carry.
 */
public class InterfaceBroadcastReceiver extends BroadcastReceiver {

	public static String unionId;

	public static String subunionId;

	/**
	 * 推广会话号，由 cps 取得
	 */
	public static String usid;

	@Override
	public void onReceive(Context context, Intent intent) {
		Command command = Command.createCommand(intent);
		if (command == null) {
			return;
		}
		IMainActivity mainActivity = MyApplication.getInstance().getMainActivity();
		if (mainActivity != null) {
			mainActivity.toTargetActivity(command);
		} else {
			Intent start = new Intent(context, MyApplication.getInstance().getMainActivityClass());
			start.putExtras(intent.getExtras());
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}

	public static void cps() {
		cps(null);
	}

	/**
	 * With a referral (unionId) and no usid yet, asks the server for one (functionId cps,
	 * {"unionId","subunionId"}, reply "usid") and runs the runnable (may be null) once it is
	 * there. Without a referral nothing is sent.
	 */
	public static void cps(final Runnable runnable) {
		if (unionId == null) {
			return;
		}
		if (usid != null) {
			if (runnable != null) {
				runnable.run();
			}
			return;
		}
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("cps");
		httpSetting.putJsonParam("unionId", unionId);
		httpSetting.putJsonParam("subunionId", subunionId);
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				usid = httpResponse.getJSONObject().getStringOrNull("usid");
				if (usid != null && runnable != null) {
					runnable.run();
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

	/**
	 * What an outside intent asks the main screen to open.
	 */
	public static class Command {

		private final int moduleId;

		private final Bundle outBundle;

		private Command(int moduleId, Bundle outBundle) {
			this.moduleId = moduleId;
			this.outBundle = outBundle;
		}

		/**
		 * Null when the intent names no module. The whole extras become the out bundle, e.g.
		 * "id" for a product or "tokenKey" for a client; a referral in them is kept for cps.
		 */
		public static Command createCommand(Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null || !extras.containsKey("moduleId")) {
				return null;
			}
			if (extras.getString("unionId") != null) {
				if (!TextUtils.equals(extras.getString("unionId"), unionId)
						|| !TextUtils.equals(extras.getString("subunionId"), subunionId)) {
					usid = null;
				}
				unionId = extras.getString("unionId");
				subunionId = extras.getString("subunionId");
			}
			return new Command(extras.getInt("moduleId"), new Bundle(extras));
		}

		public int getModuleId() {
			return moduleId;
		}

		public Bundle getOutBundle() {
			return outBundle;
		}
	}

}
