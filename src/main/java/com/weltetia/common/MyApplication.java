/*
 * Keeps the single application object in a static field. From onCreate it loads configuration,
 * creates a Handler, records the current thread and installs a default crash handler. The main and
 * start screens register themselves through setters, and the static exit helpers read them back to
 * finish both screens, ask the user before quitting or drop the references. Subclasses supply the
 * error and main screen classes and the constants. The static helpers rely on onCreate having set
 * instance.
 */
package com.weltetia.common;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.weltetia.common.config.Configuration;
import com.weltetia.common.constant.IConstants;
import com.weltetia.common.frame.IMainActivity;
import com.weltetia.common.frame.IMyActivity;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.MyUncaughtExceptionHandler;
import com.weltetia.common.utils.TimerUntil;
import com.weltetia.common.utils.ui.DialogController;

/**
 * 应用对象。保存主界面和启动界面，提供UI线程的Handler。
 */
public abstract class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	/**
	 * Set in onCreate and null before it, so the static helpers need onCreate to have run.
	 */
	protected static MyApplication instance;

	protected IMainActivity mainActivity;

	private Activity startActivity;

	private Handler handler;

	private Thread uiThread;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 配置要在HttpGroup的静态字段之前读好
		Configuration.init(this);
		// Created on the thread running onCreate, so posted work runs on that thread's looper.
		handler = new Handler();
		uiThread = Thread.currentThread();
		// 崩溃时由错误界面显示报告
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
	}

	public abstract Class<?> getErrorActivityClass();

	public abstract Class<?> getMainActivityClass();

	public abstract IConstants getConstants();

	public IMainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(IMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public Activity getStartActivity() {
		return startActivity;
	}

	public void setStartActivity(Activity startActivity) {
		this.startActivity = startActivity;
	}

	/**
	 * UI线程的Handler
	 */
	public Handler getHandler() {
		return handler;
	}

	public Thread getUiThread() {
		return uiThread;
	}

	/**
	 * 主界面当前显示的页面
	 */
	public IMyActivity getCurrentMyActivity() {
		// Throws NullPointerException when no main screen is registered, for instance after exit.
		return getMainActivity().getCurrentMyActivity();
	}

	/**
	 * 主界面销毁时调用，放开对它的引用
	 */
	public static void exit() {
		Log.d(TAG, "exit");
		// the time this run used, which the main screen sends at the next start
		CommonUtil.getJdSharedPreferences().edit().putLong("appUseTime", System.currentTimeMillis() - TimerUntil.startTime).commit();
		// Only the references are dropped; neither screen is finished here.
		instance.mainActivity = null;
		instance.startActivity = null;
	}

	/**
	 * 关闭所有界面
	 */
	public static void exitAll() {
		Activity start = instance.getStartActivity();
		if (start != null) {
			start.finish();
		}
		IMainActivity main = instance.getMainActivity();
		if (main != null) {
			main.getThisActivity().finish();
		}
	}

	/**
	 * 询问用户是否退出
	 */
	public static void exitDialog() {
		// Posting builds the dialog on the handler's thread whatever thread calls this, and the
		// main screen is read when the post runs, not when this is called.
		instance.getHandler().post(new Runnable() {
			public void run() {
				IMainActivity main = instance.getMainActivity();
				if (main == null) {
					return;
				}
				DialogController dialogController = new DialogController() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the positive button finishes the screens; any other button just
						// closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							exitAll();
						}
					}
				};
				dialogController.setTitle(instance.getString(R.string.app_name));
				dialogController.setMessage("确定要退出吗？");
				dialogController.setPositiveButton(instance.getString(R.string.exit));
				dialogController.setNegativeButton(instance.getString(R.string.cancel));
				dialogController.init(main.getThisActivity());
				dialogController.show();
			}
		});
	}

	/**
	 * 启动界面，找不到可以处理的界面时不抛出异常
	 */
	public static void startActivityForResultNoExceptionStatic(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
