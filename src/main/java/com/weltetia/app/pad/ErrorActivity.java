package com.weltetia.app.pad;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.weltetia.common.utils.MyUncaughtExceptionHandler;

/**
 * Started by MyUncaughtExceptionHandler after the application has failed; it shows the report
 * it was started with, or a general message.
 */
public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = getIntent().getStringExtra(MyUncaughtExceptionHandler.EXTRA_ERROR);
		if (message == null) {
			message = "程序出现错误，请重新启动";
		}
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText(message);
		setContentView(textView);
	}

}
