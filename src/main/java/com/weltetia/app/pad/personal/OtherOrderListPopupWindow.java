/*
 * Builds a full-screen popup that holds an OtherOrderList and uses padding to show it as a
 * centered panel. Construction sizes the panel from the display, sets up dismissal, and posts one
 * load of "allOrdersFunctionList". A static instance is shared for as long as the same activity
 * asks for it. show places the window centered over the main activity's top fragment view. Closing
 * it by dismiss or by a touch outside the panel resets the navigation fragment's check state with
 * no event.
 */
package com.weltetia.app.pad.personal;

import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.utils.ui.PositionUtils;

public class OtherOrderListPopupWindow extends JDPopupWindowInterface {
	public static final String TAG = "OrderDetailsPopupWindow";
	private View mCustomerLayout;
	private View mPopupWindowView;
	private PopupWindow cPopupWindow;
	private MyActivity mMyActivity = null;			 
	private int mPositionX;
	private int mPositionY;
	private String mFunctionId;
	private OtherOrderList mOtherOrderList;
	private TextView mTitleTextView;
	/**
	 * Shared popup returned by getOtherOrderListInstance, replaced when the caller's activity
	 * differs.
	 */
	private static OtherOrderListPopupWindow instance;

	public OtherOrderListPopupWindow(MyActivity activity) {
		mMyActivity = activity;
		init();		
	}

	/**
	 * Created on first call, and again whenever a different context is passed.
	 */
	public static OtherOrderListPopupWindow getOtherOrderListInstance(MyActivity context) {
		if(instance == null || instance.mMyActivity != context) {
			instance = new OtherOrderListPopupWindow(context);
		}
		return instance;
	}

	@Override
	public void show() {	
		super.show();
		MainActivity mainActivity = PadApplication.getInstance_2().getMainActivity();
		try {
			// Any exception while showing is ignored, so the popup just does not appear.
			cPopupWindow.showAtLocation(mainActivity.getTopFragment().getView(),  Gravity.CENTER, mPositionX, mPositionY); 
		} catch (Exception e) {}
	}

	@Override
	public void dismiss() {
		cPopupWindow.dismiss();
	}

	private void init() {
		mCustomerLayout = InflateUtil.inflate(R.layout.other_order_list_dialog, null);
		mTitleTextView = (TextView)mCustomerLayout.findViewById(R.id.order_details_dialog_title);
		
		mTitleTextView.setText(R.string.pg_my_other_order);
		mPopupWindowView = mCustomerLayout.findViewById(R.id.other_order_list_popupwindow_layout);
		
		mOtherOrderList = new OtherOrderList(mMyActivity, mCustomerLayout);
		
		WindowManager winManager = mMyActivity.getActivity().getWindowManager();
		Display display = winManager.getDefaultDisplay();		
		int displayH = display.getHeight();
		int displayW = display.getWidth();
		
		int dialogWidth = (int)(displayW * 0.74);
		int dialogHeight;
		// Worked example on a 1280x800 display: width 947, height 720 (90%), paddingX 166,
		// paddingY 40. On a 480-high display the height is 360 and paddingY is 60.
		if(displayH <= 480) {
			dialogHeight = (int)(displayH * 0.75);
		} else {
			dialogHeight = (int)(displayH * 0.9);
		}
		
		
		int paddingY = (displayH - dialogHeight)/2;
		int paddingX = (displayW - dialogWidth)/2;
		
		mCustomerLayout.setPadding(paddingX, paddingY, paddingX, paddingY);
		
		// The window fills the screen, and the padding set above makes only the centered panel
		// look like the dialog.
		cPopupWindow = new PopupWindow (mCustomerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		cPopupWindow.setOutsideTouchable(true);
		cPopupWindow.setFocusable(true);
		cPopupWindow.setBackgroundDrawable(new BitmapDrawable());	
		
		cPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, including the outside-touch path below.
				PadApplication.getInstance_2().getMainActivity().getNavigationFragment().setCheckToOldWithNoEvent();
			}
		});
		cPopupWindow.setTouchInterceptor(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final int action = event.getAction();	
						final float x = event.getRawX();
						final float y = event.getRawY();
						boolean result = false;
						switch(action) {
						// A down outside mPopupWindowView dismisses and consumes the touch. A down
						// inside has no break, so it falls into the ACTION_UP case and returns
						// false, letting the touch pass on.
						case MotionEvent.ACTION_DOWN:
							// a touch outside the popup content closes the window
							if(!PositionUtils.checkDownPointerInView(mPopupWindowView, x, y)) {
								cPopupWindow.dismiss();							
								result = true;
								break;
							}							
						case MotionEvent.ACTION_UP:
							result = false;
							break;
						}
						return result;
					}
				});
		
		// The load is posted through the activity rather than started inside the constructor, and
		// it runs once for each new popup instance.
		mFunctionId = "allOrdersFunctionList";
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				mOtherOrderList.onLoadList(mFunctionId);
			}
		});
	}
}
