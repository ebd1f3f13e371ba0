/*
 * Watches vertical drags on their way to its children without ever taking them, and toggles the
 * visibility of its first child when a drag goes far enough while every list inside is at its top.
 * A drag up of more than 30 dp hides the row and a drag down of more than 30 dp shows it, at most
 * once per touch. The two listeners hear of each change around the visibility switch. actionShown
 * tracks the row's state, so a drag towards the state it is already in does nothing.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.weltetia.common.utils.DPIUtil;

/**
 * A vertical layout whose first child is an action row (e.g. "clear all"): pulling the content
 * up while it is at its top puts the row away, pulling it down brings the row back.
 */
public class PullDownLayout extends LinearLayout {

	private OnPullListener onPullListener;

	private OnPullStateListener onPullStateListener;

	/**
	 * Y of the current touch's down event, the base from which the drag distance is measured.
	 */
	private float downY;

	private boolean actionShown = true;

	/**
	 * Set once a drag has toggled the row, so the rest of the same touch cannot toggle it back;
	 * each down event clears it.
	 */
	private boolean handled = false;

	public PullDownLayout(Context context) {
		super(context);
	}

	public PullDownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnActionPullListener(OnPullListener onPullListener) {
		this.onPullListener = onPullListener;
	}

	public void setOnPullStateChangeListener(OnPullStateListener onPullStateListener) {
		this.onPullStateListener = onPullStateListener;
	}

	/**
	 * Updates the flag even when there is no child, so later drags follow the requested state.
	 */
	public void setActionViewVisiable(boolean visible) {
		actionShown = visible;
		if (getChildCount() > 0) {
			getChildAt(0).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			handled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Example: if dip2px(30) gives 60 px, a finger moving 80 px up gives dy -80, which
			// passes the touch slop and the 60 px limit and hides the row.
			if (!handled && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && contentAtTop()) {
				if (dy < -DPIUtil.dip2px(30) && actionShown) {
					handled = true;
					pullIn();
				} else if (dy > DPIUtil.dip2px(30) && !actionShown) {
					handled = true;
					pullOut();
				}
			}
			break;
		default:
		}
		// Always false, so the children still get every event and lists keep scrolling while the
		// row toggles.
		return false;
	}

	private void pullIn() {
		if (onPullListener != null) {
			onPullListener.onPullIn();
		}
		setActionViewVisiable(false);
		if (onPullStateListener != null) {
			onPullStateListener.onHide();
		}
	}

	/**
	 * onPullOut and onShow are heard before the row is visible again, and onSnapToTop after it is.
	 */
	private void pullOut() {
		if (onPullListener != null) {
			onPullListener.onPullOut();
		}
		if (onPullStateListener != null) {
			onPullStateListener.onShow();
		}
		setActionViewVisiable(true);
		if (onPullListener != null) {
			onPullListener.onSnapToTop();
		}
	}

	/**
	 * True when no list inside is scrolled down.
	 */
	private boolean contentAtTop() {
		return contentAtTop(this);
	}

	/**
	 * A list counts as at its top when it is empty or its first item is shown with its top not
	 * above the padding. Any other view group is at its top only if all its descendants are, and
	 * plain views always are.
	 */
	private static boolean contentAtTop(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!contentAtTop(group.getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	public interface OnPullListener {

		void onPullOut();

		void onPullIn();

		void onSnapToTop();

	}

	public interface OnPullStateListener {

		void onShow();

		void onHide();

	}

}
