/*
 * Shows short text toasts through one Toast and one TextView held in static fields and reused by
 * every call. Each call replaces the text and duration on the shared toast and shows it again. The
 * toastOnUIThread variants post the same work onto the activity's UI thread.
 */
package com.weltetia.app.pad.utils.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.utils.InflateUtil;

public class JDToast extends Toast{

	/**
	 * Created with the application context of the first activity passed in; later activities reuse it.
	 */
	public static Toast toast;
	public static TextView textView;
	
	private JDToast(Activity activity) {
		super(activity);
	}

	/**
	 * For callers off the main thread; the toast itself is built and shown inside the posted
	 * runnable.
	 */
	public static void toastOnUIThread(final Activity activity, final int resID, final int duration){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				JDToast.toast(activity, resID, duration);
			}
		});
	}
	
	public static void toastOnUIThread(final Activity activity, final String text, final int duration){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				JDToast.toast(activity, text, duration);
			}
		});
	}
	
	/**
	 * Resolves the string resource and then takes the same path as the text variant.
	 */
	public static void toast(Activity activity, int resID, int duration){
		String text = activity.getString(resID);
		toast(activity, text, duration);
	}
	
	public static void toast(Activity activity, String text, int duration){
		toast(activity,text,duration,Color.WHITE);
	}
	
	public static void toast(Activity activity, String text, int duration, int color){
		
		// Built from the application context, so the static field does not keep the activity
		// alive.
		if(toast == null){
			toast = new Toast(activity.getApplicationContext());
		}
		// The custom view is inflated and attached only once; afterwards only its text is changed.
		if(textView == null){
			View toastView = InflateUtil.inflate(R.layout.jd_toast, null);
			toast.setView(toastView);
			textView = (TextView) toastView.findViewById(R.id.jd_toast_text);
		}
		
		textView.setText(text);
		toast.setDuration(duration);
		// Because the toast is shared, a new call while one is showing reuses the same toast with
		// the new text.
		toast.show();
	}
}
