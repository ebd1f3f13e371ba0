package com.weltetia.app.pad.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that fills the window and reports the soft keyboard: when the window shrinks by more
 * than a quarter of its height the keyboard is shown (-3), when it grows back it is hidden (-2).
 */
public class KeyboardListener extends View {

	public static final int KEYBOARD_STATE_SHOW = -3;

	public static final int KEYBOARD_STATE_HIDE = -2;

	private OnKeyBoardStateChangeListener onKeyBoardStateChangeListener;

	private boolean keyBoardShown = false;

	public KeyboardListener(Context context) {
		super(context);
	}

	public KeyboardListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnkbdStateListener(OnKeyBoardStateChangeListener listener) {
		this.onKeyBoardStateChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh <= 0 || onKeyBoardStateChangeListener == null) {
			return;
		}
		if (!keyBoardShown && oldh - h > oldh / 4) {
			keyBoardShown = true;
			onKeyBoardStateChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (keyBoardShown && h > oldh) {
			keyBoardShown = false;
			onKeyBoardStateChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}

	public interface OnKeyBoardStateChangeListener {

		void onKeyBoardStateChange(int state);

	}

}
