package com.weltetia.app.pad.product;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.common.utils.ui.PositionUtils;

/**
 * 商品详情：我要提问的弹出窗口
 */
public class ProductUploadBuyaskPopupWindow extends JDPopupWindowInterface {

	private PopupWindow mPopupWindow;
	private View view;
	private RelativeLayout parentView;
	private View viewMain;

	public ProductUploadBuyaskPopupWindow(View view, RelativeLayout parentView, View viewMain) {
		this.view = view;
		this.parentView = parentView;
		this.viewMain = viewMain;
		initPopupWindow();
	}

	private void initPopupWindow() {
		mPopupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 可触摸外面区域
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		// 设置软键盘弹出的消息
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 点击提问框以外的区域关闭窗口
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& !PositionUtils.checkDownPointerInView(viewMain, event.getRawX(), event.getRawY())) {
					mPopupWindow.dismiss();
					flag = true;
				}
				return flag;
			}

		});
	}

	@Override
	public void show() {
		super.show();
		mPopupWindow.showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	@Override
	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
