package com.weltetia.common.utils;

import android.content.Intent;

import com.weltetia.common.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches a crash of any thread: the report (stack trace plus the last page step recorded with
 * resetErrorInfo) is shown by the application's error activity, then the previous handler ends
 * the process as usual. Install it with
 * Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler()).
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Intent extra of the error activity that holds the report.
	 */
	public static final String EXTRA_ERROR = "error";

	private static String errorInfo = "";

	private final Thread.UncaughtExceptionHandler defaultHandler;

	public MyUncaughtExceptionHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Replaces the recorded step, e.g. the page module and its bundle.
	 */
	public static void resetErrorInfo(String info) {
		errorInfo = info;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String report = errorInfo + "\n" + writer.toString();
		Log.d("MyUncaughtExceptionHandler", report);
		try {
			MyApplication application = MyApplication.getInstance();
			Intent intent = new Intent(application, application.getErrorActivityClass());
			intent.putExtra(EXTRA_ERROR, report);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			application.startActivity(intent);
		} catch (Exception e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
