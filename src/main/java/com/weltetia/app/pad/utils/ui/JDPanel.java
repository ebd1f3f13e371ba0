/*
 * Shows or hides all of its direct children as one unit and tells one listener which way it went.
 * onFinishInflate hides the children, so an inflated panel starts closed. setOpen flips the open
 * flag, then either sets visibility at once and posts the listener call, or slides the panel by
 * its own height for 250 ms and notifies when the slide ends. The open flag is the only state, and
 * the slide's end callback reads that flag, not the argument.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A panel that opens (its content shown) and closes (hidden), at once or sliding.
 */
public class JDPanel extends LinearLayout {

	/**
	 * Holds the target state at once, so during a closing slide it is already false while the
	 * children are still visible.
	 */
	private boolean open = false;

	private OnPanelListener onPanelListener;

	public JDPanel(Context context) {
		super(context);
	}

	public JDPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A panel starts closed.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setChildrenVisibility(View.GONE);
	}

	public boolean isOpen() {
		return open;
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		this.onPanelListener = onPanelListener;
	}

	public void setOpen(final boolean open, boolean animate) {
		// Asking for the state already held does nothing, so the listener is not told twice.
		if (this.open == open) {
			return;
		}
		this.open = open;
		// A panel with no height yet, such as one not laid out, has nothing to slide, so it
		// switches at once.
		if (!animate || getHeight() == 0) {
			setChildrenVisibility(open ? View.VISIBLE : View.GONE);
			// told once the caller's code has run, as after a slide, so that a listener set right after is told
			post(new Runnable() {
				@Override
				public void run() {
					notifyListener();
				}
			});
			return;
		}
		// Children must be visible for both slides: an opening slide moves them in from above, and
		// a closing one moves them up and hides them only at its end.
		setChildrenVisibility(View.VISIBLE);
		// With a height of 200 px, opening slides from y -200 to 0 and closing slides from 0 to
		// -200.
		TranslateAnimation animation = open ? new TranslateAnimation(0, 0, -getHeight(), 0)
				: new TranslateAnimation(0, 0, 0, -getHeight());
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the field, so the children are hidden only if the panel is still meant to
				// be closed when the slide ends.
				if (!JDPanel.this.open) {
					setChildrenVisibility(View.GONE);
				}
				notifyListener();
			}
		});
		startAnimation(animation);
	}

	private void setChildrenVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}

	private void notifyListener() {
		if (onPanelListener == null) {
			return;
		}
		if (open) {
			onPanelListener.onPanelOpened(this);
		} else {
			onPanelListener.onPanelClosed(this);
		}
	}

	public interface OnPanelListener {

		void onPanelOpened(JDPanel panel);

		void onPanelClosed(JDPanel panel);

	}

}
