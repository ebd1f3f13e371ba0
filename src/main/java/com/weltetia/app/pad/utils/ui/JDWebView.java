/*
 * A WebView that batches layout requests: each requestLayout is held back 300 ms and only the last
 * one in a burst reaches the framework. It also turns itself visible once it has a positive height
 * and ignores exceptions thrown while window focus changes.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class JDWebView extends WebView{
	
	/**
	 * Delay in milliseconds before a held layout request is checked and performed.
	 */
	private static final int GAP = 300;
	/**
	 * Time stamp of the latest requestLayout call; delayed messages carrying an older stamp are
	 * dropped.
	 */
	private long token = 0;
	private static final int REQUEST_LAYOUT_DELAY_MESSAGE = 1;
	private Handler handler = new Handler(){
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case REQUEST_LAYOUT_DELAY_MESSAGE:
				final Long receiverToken = (Long)msg.obj;
				// only the most recent layout request is performed
				if(receiverToken != null && receiverToken - token == 0) {
					reallyRequestLayout();
				}
				break;
			}
		};
	};
	
	@SuppressWarnings("deprecation")
	public JDWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, false);
    }
	
	public JDWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs, android.R.attr.webViewStyle);
    }
	
	public JDWebView(final Context context) {
        super(context);
    }
	
	// always reports the focus request as granted
	@Override   
    public boolean requestFocus(int direction,Rect previouslyFocusedRect)   
    {   
       return true;   
    } 
	
	@Override
    public void requestLayout() {
		// Field initializers run after the WebView constructor, so a layout request made during
		// construction finds no handler and lays out at once.
		if(handler == null) {
			reallyRequestLayout();
		} else {
			// Two calls within the same millisecond share a stamp, so both of their messages pass
			// the check.
			token = System.currentTimeMillis();
			final Message message = new Message();
			message.what = REQUEST_LAYOUT_DELAY_MESSAGE;
			message.obj = token;
			handler.sendMessageDelayed(message, GAP);
		}
	}
	
	public void reallyRequestLayout() {
        super.requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A view left INVISIBLE is shown after a measure pass once it has a height from an earlier
		// layout; a GONE view is not affected.
		if(getHeight() > 0) {
			if(getVisibility() == View.INVISIBLE) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	@Override   
    public void onWindowFocusChanged(boolean hasWindowFocus) {   
        try {   
            // Exceptions from the base focus handling are caught and dropped.
            super.onWindowFocusChanged(hasWindowFocus);   
        } catch (Exception e) {   
            // ignored
        }   
	}
}
