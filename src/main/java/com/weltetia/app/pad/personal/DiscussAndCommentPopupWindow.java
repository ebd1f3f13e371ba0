/*
 * Keeps one shared full-screen popup for the discuss-and-comment view and closes it when a press
 * lands outside a given inner view. Callers first pass the content, anchor and inner views to
 * updatePopupWindow(), which builds a new PopupWindow. After that, they call show(), dismiss(),
 * isShow() or setListner(). Each update replaces the popup, so a dismiss listener set earlier has
 * to be set again.
 */
package com.weltetia.app.pad.personal;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.common.utils.ui.PositionUtils;

public class DiscussAndCommentPopupWindow extends JDPopupWindowInterface {

	private static final String TAG = "DiscussAndCommentPopupWindow";
	/**
	 * Created lazily on the first getInstance() call and shared by every caller after that.
	 */
	private static DiscussAndCommentPopupWindow discussAndCommentPopupWindow;
	private PopupWindow mPopupWindow;
	private View view;
	private View parentView;
	private View viewMain;

	public static DiscussAndCommentPopupWindow getInstance() {
		if (discussAndCommentPopupWindow == null) {
			discussAndCommentPopupWindow = new DiscussAndCommentPopupWindow();
		}
		return discussAndCommentPopupWindow;
	}

	/**
	 * This must run before show(), dismiss(), isShow() or setListner(), since mPopupWindow is null
	 * until then.
	 */
	public void updatePopupWindow(View view, View parentView, View viewMain) {
		this.view = view;
		this.parentView = parentView;
		this.viewMain = viewMain;
		initPopupWindow();
	}

	private void initPopupWindow() {
		mPopupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// A background drawable is set so outside touches and the back key can dismiss the popup
		// on older Android versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 可触摸外面区域
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		// 设置软键盘弹出的消息
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 添加拦截Touch事件
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 boolean flag=false;
				int action = event.getAction();
				float ex, ey;
				switch (action) {
				case MotionEvent.ACTION_DOWN: // 按下
					ex = event.getRawX();
					ey = event.getRawY();
					// Raw screen coordinates are tested against viewMain; a press outside it
					// closes the popup, and returning true consumes that press.
					if (!PositionUtils.checkDownPointerInView(viewMain, ex, ey)) {
						mPopupWindow.dismiss();
						flag=true;
					}
					break;
				default:
					break;
				}
				return flag;
			}

		});
	}

	@Override
	public void show() {
		super.show();
		// If the content or inner view is missing, nothing is shown and no exception is thrown.
		if (view != null && viewMain != null) {
			try {
				// The popup is placed at the top-left corner of the window that holds parentView.
				mPopupWindow
						.showAtLocation(parentView, Gravity.LEFT | Gravity.TOP,
								0, 0);
			} catch (Exception e) {
				// Any exception from showAtLocation is swallowed, and the popup stays hidden.
				return;
			}
		}
	}

	@Override
	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public boolean isShow() {
		return mPopupWindow.isShowing();
	}

	public void setListner(PopupWindow.OnDismissListener onDismissListener) {
		// This is attached only to the current PopupWindow; the next updatePopupWindow() call
		// drops it.
		mPopupWindow.setOnDismissListener(onDismissListener);
	}
}
