/*
 * Wraps the order dialog body in a full-screen PopupWindow centred on the top fragment of the main
 * activity. init sizes the visible panel from the display, hands the product list and width to an
 * OrderDetailDialogLayout and, by the type, opens it in logistics, post-pay confirmation or
 * order-detail mode. Touching outside the panel closes the window, and closing calls the
 * cancel-completed listener when the refresh flag is set.
 */
package com.weltetia.app.pad.personal;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.utils.OrderConstant;
import com.weltetia.common.entity.Product;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;

/**
 * 订单详情窗口容器类
 */
public class OrderDetailsPopupWindow extends JDPopupWindowInterface{

	public static final String TAG = "OrderDetailsPopupWindow";
	private MyActivity mMyActivity = null;
	private AdapterView mParentAdapterView;
	private ArrayList<Product> mProductArrayList = null;

	private PopupWindow cPopupWindow;
	private View customerLayout; // 绑定布局容器
	private View mPopupWindowView;

	private int mPositionX = 0;
	private int mPositionY = 0;
	private int mPosition;
	private int mPopupWindowWidth;
	/**
	 * Changed only through setRefresh; when true, closing the window reports cancelCompleted.
	 */
	private boolean isRefresh = false;
    private OnCancelCompletedListener mListener;
	private OrderDetailDialogLayout mOrderDetailDialogLayout;

	private static OrderDetailsPopupWindow instance;
    
	/**
	 * Selects the mode in init; constructors without a type leave it 0.
	 */
	private int mType;

	/**
	 * 构造函数
	 * @param myActivity
	 */
	public OrderDetailsPopupWindow(MyActivity myActivity){
		init();
	}

	/**
	 * 构造函数
	 * @param myActivity
	 * @param pAdapterView
	 * @param position
	 * @param list
	 */
	public OrderDetailsPopupWindow(MyActivity myActivity, AdapterView pAdapterView, int position, ArrayList<Product> list){
		mMyActivity = myActivity;
		mParentAdapterView = pAdapterView;
		mPosition = position;
		mProductArrayList = list;
		init();
	}


    /**
     * 构造函数
     * @param myActivity Activity对象
     * @param pAdapterView listView 父容器
     * @param position ListView Item 位置信息
     * @param list 商品列表对象
     * @param listener
     */
	public OrderDetailsPopupWindow(MyActivity myActivity, AdapterView pAdapterView, int position, ArrayList<Product> list, OnCancelCompletedListener listener){
		mMyActivity = myActivity;
		mParentAdapterView = pAdapterView;
		mPosition = position;
		mProductArrayList = list;
		mListener = listener;
		init();
	}

	/**
	 * 构造函数
	 * @param myActivity
	 * @param pAdapterView List父容器
	 * @param position
	 * @param type
	 * @param list
	 */
	public OrderDetailsPopupWindow(MyActivity myActivity, AdapterView pAdapterView, int position, int type, ArrayList<Product> list){
		mMyActivity = myActivity;
		mParentAdapterView = pAdapterView;
		mPosition = position;
		mType = type;
		mProductArrayList = list;
		init();
	}

    public OrderDetailsPopupWindow(MyActivity myActivity,
            AdapterView pAdapterView, int position, int type,
            ArrayList<Product> list, OnCancelCompletedListener listener) {
        mMyActivity = myActivity;
        mParentAdapterView = pAdapterView;
        mPosition = position;
        mType = type;
        mProductArrayList = list;
        mListener = listener;
        init();
    }
	
	/**
	 * 显示弹出窗口
	 */
	public void show() {
		super.show();
		MainActivity mMainActivity = PadApplication.getInstance_2().getMainActivity();
		try {
			// Shows the full-screen window centred on the top fragment's view, offset by
			// mPositionX and mPositionY, which stay 0.
			cPopupWindow.showAtLocation(mMainActivity.getTopFragment().getView(),Gravity.CENTER, mPositionX, mPositionY);
		} catch (Exception ex) {

		}

	}

	/**
	 * 关闭弹出窗口
	 */
	public void dismiss(){
		cPopupWindow.dismiss();
	}


	/**
	 * 初始化
	 */
	private void init(){
		int displayH = DPIUtil.getHeight();
		int displayW = DPIUtil.getWidth();
		// The visible panel takes 74% of the display width.
		mPopupWindowWidth = (int)(displayW * 0.74);
		mOrderDetailDialogLayout = new OrderDetailDialogLayout(mMyActivity,this);
		mOrderDetailDialogLayout.setProduct(mProductArrayList);

		mOrderDetailDialogLayout.setOrderDetailsPopupwindowWidth(mPopupWindowWidth);
		mOrderDetailDialogLayout.init();

		customerLayout = mOrderDetailDialogLayout.getCustomView();
		mPopupWindowView = customerLayout.findViewById(R.id.order_details_popupwindow_layout);

		int popupWindowHeight;
		// Displays 480 px high or less use 75% of the height, taller ones 90%.
		if (displayH <= 480) {
			popupWindowHeight = (int)(displayH * 0.75);
		} else {
			popupWindowHeight = (int)(displayH * 0.9);
		}
		// Despite their names, paddingLeft and paddingTop hold the vertical margin and
		// paddingRight and paddingBottom the horizontal one. For a 1280 x 800 display: width 947,
		// height 720, vertical margin (800 - 720) / 2 = 40 and horizontal margin (1280 - 947) / 2
		// = 166; the taller-display branch then makes left 161 and top 50, giving padding 161, 50,
		// 166, 40.
		int paddingLeft = (displayH - popupWindowHeight) / 2;
		int paddingRight = (displayW - mPopupWindowWidth) / 2;

		int paddingTop = paddingLeft;
		int paddingBottom = paddingRight;

		if (displayH <= 480) {
		} else {
			paddingRight -= 5;
			paddingTop += 10;
		}

		customerLayout.setPadding(paddingRight, paddingTop,
				paddingBottom, paddingLeft);

		// The window covers the whole screen; the padding leaves the panel in the middle, and the
		// touch interceptor treats the padded area as outside.
		cPopupWindow = new PopupWindow(customerLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		cPopupWindow.setOutsideTouchable(true);
		cPopupWindow.setFocusable(true);
		cPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 通过位图作为背景图
		// Every dismissal, by touch or by dismiss(), ends in dismissPopupWindow.
		cPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				OrderDetailsPopupWindow.this.dismissPopupWindow();
			}
		});
		cPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float mPointX = event.getRawX();
					float mPointY = event.getRawY();
					// A press outside mPopupWindowView closes the window and is consumed; presses
					// inside and other actions pass on normally.
					boolean isDownInView = PositionUtils.checkDownPointerInView(mPopupWindowView, mPointX, mPointY);
					if (!isDownInView) { // 点击空白dismiss对话框
						cPopupWindow.dismiss();
						return true;
					}
					break;
				}
				return false;
			}
		});

		// Post-pay mode must store the position first because handlerPostPayConfirm reads the
		// product at the pager position; the default mode uses the overload that redraws the
		// indicator or closes on cancel.
		if(OrderConstant.TYPE_CHECK_LOGISTICS == mType){
			// CheckLogistics
			mOrderDetailDialogLayout.handlerCheckLogistics(mPosition);
		}else if(OrderConstant.TYPE_POST_PAY_CONFIRM == mType){
			mOrderDetailDialogLayout.setViewpagerPosition(mPosition);
			mOrderDetailDialogLayout.handlerPostPayConfirm();
		}else {
			mOrderDetailDialogLayout.handlerMyPersonalOrder(mPosition);
		}

	}

	/**
	 * 添加关闭弹窗的监听器
	 */
	public void setOnDismissListenr(){
		// Needed for the dialog to close itself once every order is cancelled; without it,
		// cancelling the last order only clears the indicator.
		if(mOrderDetailDialogLayout != null)
		mOrderDetailDialogLayout.setOnDismissListener(new OrderDetailDialogLayout.OnPopupwindowDismissListener(){

			@Override
			public void onDismiss() {
				OrderDetailsPopupWindow.this.dismiss();
			}

		});
	}

	/**
	 * Dismiss 回调方法
	 */
	public void dismissPopupWindow(){
		// cancelCompleted fires only when a listener was given and the refresh flag is on.
		if(mListener != null && isRefresh()){
			mListener.cancelCompleted();
		}
	}

	/**
	 * 是否刷新
	 * @return 返回是否刷新
	 */
	public boolean isRefresh(){
		return isRefresh;
	}

	/**
	 * 设置是否刷新
	 * @param isRefresh
	 */
	public void setRefresh(boolean isRefresh){
		this.isRefresh = isRefresh;
	}
}
