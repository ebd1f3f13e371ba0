/*
 * A WebView with the same three constructors as JDWebView whose only change is that exceptions
 * thrown while window focus changes are caught and ignored.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class JDWebView2 extends WebView{
	
	@SuppressWarnings("deprecation")
	public JDWebView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, false);
    }
	
	public JDWebView2(final Context context, final AttributeSet attrs) {
        super(context, attrs, android.R.attr.webViewStyle);
    }
	
	public JDWebView2(final Context context) {
        super(context);
    }

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		try {
			super.onWindowFocusChanged(hasWindowFocus);
		} catch (Exception e) {
			// ignored
		}
	}
	
}
