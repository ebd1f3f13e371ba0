/*
 * Builds and drives the body of the order dialog: it inflates the layout, binds its views and
 * fills a ViewPager with one page per product through OrderDetailViewpageAdapter. Each handler
 * that fills the pager sets the title and button text first and only then installs a fresh
 * adapter, because the adapter picks detail or logistics content by reading that title. The page
 * listener and createCursor share mCursorLayout, oldView and mOrderPosition to keep a strip of
 * bars in step with the visible page. setProduct and setOrderDetailsPopupwindowWidth must come
 * before init, since initComponent builds the strip from the list size and the width.
 */
package com.weltetia.app.pad.personal;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.Product;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.URLParamMap;

import java.util.ArrayList;

/**
 * 订单详情布局实现类
 *
 */
public class OrderDetailDialogLayout implements View.OnClickListener, CursorInterface {

	/**
	 * Used only as the message of the exception thrown by setCursorLayout.
	 */
	private final static String TAG = "LoginDialog";
	private MyActivity mMyActivity = null;
	/**
	 * 弹窗上层View宿主
	 */
	private View mPopupWindowParentView;

	/**
	 * 布局RootView
	 */
	private View mCustomerLayout;

	private Button mOrderDetailsButton;

	private TextView mDialogTitle;

	private RelativeLayout mOrderDetailsLayout;
	
	private LinearLayout mPostPayConfirmLayout;

	private ViewPager mViewPager;

	/**
	 * Pixel width that createCursor shares among the indicator bars; zero until set.
	 */
	private int mOrderDetailsPopupwindowWidth;

	private OnPopupwindowDismissListener dismissListener;

	/**
	 * True while pages show order details and false while they show logistics; onClick reads it to
	 * switch to the other mode.
	 */
	private boolean orderButtonFlag;

	/**
	 * Index of the page in view; written by the handler methods and by the page listener, read by
	 * onClick and handlerPostPayConfirm.
	 */
	private int mOrderPosition;

	/**
	 * The same list object is passed to every adapter, so a cancel that removes an item from it
	 * shrinks the list here too.
	 */
	private ArrayList<Product> mProductArrayList = null;

	private OrderOnPageChangeListener mOrderOnPageChangeListener;

	private LinearLayout mCursorLayout;

	/**
	 * Indicator bar currently painted red, greyed again when another page is selected;
	 * createCursor leaves it at the last bar it adds.
	 */
	private View oldView = null;
	
	private OrderDetailsPopupWindow mOrderDetailsPopupWindow;
	
	/**
	 * Null is read as false by isOnlinePay.
	 */
	private Boolean isOnlinePay;

	/**
	 * 构造函数
	 *
	 * @param myActivity
	 *
	 */
	public OrderDetailDialogLayout(MyActivity myActivity) {
		mMyActivity = myActivity;
	}
	
	public OrderDetailDialogLayout(MyActivity myActivity, OrderDetailsPopupWindow orderDetailsPopupWindow) {
		mMyActivity = myActivity;
		mOrderDetailsPopupWindow = orderDetailsPopupWindow;
	}

	/**
	 * 设置ViewPage位置
	 *
	 * @param position
	 * 			ViewPage position
	 */
	public void setViewpagerPosition(int position) {
		mOrderPosition = position;
	}

	/**
	 * 获取ViewPager 的位置
	 *
	 * @return
	 * 		ViewPage的位置信息
	 */
	public int getViewPagerPosition(){
		return mOrderPosition;
	}

	/**
	 * 设置订单详情窗口宽度
	 *
	 * @param width
	 */
	public void setOrderDetailsPopupwindowWidth(int width){
		mOrderDetailsPopupwindowWidth = width;
	}

	/**
	 * 获取订单详情窗口宽度
	 *
	 * @return
	 */
	public int getOrderDetailsPopupwindowWidth(){
		return mOrderDetailsPopupwindowWidth;
	}

	/**
	 * 初始化弹窗顶层容器与定制实现的View
	 *
	 */
	public void init() {
		mPopupWindowParentView = InflateUtil.inflate(R.layout.order_detail_dialog, null);
		mCustomerLayout = mPopupWindowParentView.findViewById(R.id.order_details_popupwindow_layout);
		initComponent();
	}

	/**
	 * 获取已实现的子View自身
	 *
	 * @return 返回 顶层View
	 */
	public View getCustomView() {
		return mPopupWindowParentView;
	}

	public ArrayList<Product> getProduct(){
		return mProductArrayList;
	}

	public void setProduct(ArrayList<Product> list){
		mProductArrayList = list;
	}

	/**
	 * 绑定所需UI组件
	 *
	 */
	private void initComponent(){
		mOrderDetailsButton = (Button)mCustomerLayout.findViewById(R.id.order_details_button);
		mDialogTitle = (TextView)mCustomerLayout.findViewById(R.id.order_details_dialog_title);
		mOrderDetailsLayout = (RelativeLayout)mCustomerLayout.findViewById(R.id.order_detail_layout);
		mPostPayConfirmLayout = (LinearLayout)mCustomerLayout.findViewById(R.id.post_pay_confirm_layout);
		mViewPager = (ViewPager)mCustomerLayout.findViewById(R.id.vPager);
		mCursorLayout = (LinearLayout)mPopupWindowParentView.findViewById(R.id.order_details_cursor_layout);
		mOrderDetailsButton.setOnClickListener(this);
		mOrderOnPageChangeListener = new OrderOnPageChangeListener();
		// With no list or a single product no indicator is drawn; createCursor also draws nothing
		// for size one.
		if(mProductArrayList != null){
			int size = mProductArrayList.size();
			if(size > 1){
				createCursor(size);
			}
		}
	}

	/**
	 * 处理查看物流订单逻辑
	 *
	 * @param position
	 * 			checkout logistic position
	 */
	public void handlerCheckLogistics(int position){
		orderButtonFlag = false;
		mOrderPosition = position;
		mOrderDetailsButton.setVisibility(View.VISIBLE);
		mOrderDetailsButton.setText(R.string.order_info_detail);
		mOrderDetailsLayout.setVisibility(View.VISIBLE);
		mDialogTitle.setText(R.string.comment_my_order_check_logistics);
		// Logistics mode passes the popup window to the adapter but registers no outer cancel
		// listener, so a cancel here does not rebuild the indicator.
		OrderDetailViewpageAdapter orderDetailPagerAdapter = new
			OrderDetailViewpageAdapter(mMyActivity,mProductArrayList,this, mOrderDetailsPopupWindow);
		mViewPager.setAdapter(orderDetailPagerAdapter);
		mViewPager.setOnPageChangeListener(mOrderOnPageChangeListener);
		mViewPager.setCurrentItem(position);
	}

	/**
	 * 处理订单详情逻辑
	 *
	 */
	public void handlerMyPersonalOrder(){
		orderButtonFlag = true;
		mOrderDetailsButton.setVisibility(View.VISIBLE);
		mOrderDetailsButton.setText(R.string.comment_my_order_track);
		mOrderDetailsLayout.setVisibility(View.VISIBLE);
		mDialogTitle.setText(R.string.order_info_detail);
		// This overload builds an adapter without the popup window and without a cancel listener.
		OrderDetailViewpageAdapter orderDetailPagerAdapter = new
			OrderDetailViewpageAdapter(mMyActivity,mProductArrayList,this);
		mViewPager.setAdapter(orderDetailPagerAdapter);
		mViewPager.setOnPageChangeListener(mOrderOnPageChangeListener);
		mViewPager.setCurrentItem(getViewPagerPosition());
	}

	/**
	 * 处理订单详情逻辑(通过position信息；订单取消后刷新指示器，全部取消时关闭弹窗)
	 *
	 * @param postion
	 * 			详情显示的商品位置信息
	 */
	public void handlerMyPersonalOrder(int postion) {
		orderButtonFlag = true;
		mOrderDetailsButton.setVisibility(View.VISIBLE);
		mOrderDetailsButton.setText(R.string.comment_my_order_track);
		mOrderDetailsLayout.setVisibility(View.VISIBLE);
		mDialogTitle.setText(R.string.order_info_detail);
		final OrderDetailViewpageAdapter orderDetailPagerAdapter = new OrderDetailViewpageAdapter(mMyActivity, mProductArrayList,
				this,mOrderDetailsPopupWindow);
		// Runs after the adapter has removed the cancelled product and called
		// notifyDataSetChanged, so getCount already gives the new size.
		orderDetailPagerAdapter.setOnOrderCancelListner(new OrderDetailViewpageAdapter.OnOrderCancelListner() {

			@Override
			public void onCancel(int position) {
				// When the last order is cancelled and a dismiss listener is set, the whole popup
				// is closed instead of redrawn.
				if(orderDetailPagerAdapter.getCount()<=0 && dismissListener!=null){
					dismissListener.onDismiss();
				}else{
					// Keeps the same index when a later page slid into it, or steps back one when
					// the last page went away: with three pages, cancelling index 2 leaves count
					// 2, so newPosition becomes 1; cancelling index 0 keeps 0.
					int newPosition = 0;
					if(position<orderDetailPagerAdapter.getCount()){
						newPosition = position;
					}else if(position == orderDetailPagerAdapter.getCount()){
						newPosition = position - 1;
						System.err.println("newPostion --");
					}
					// The strip is rebuilt for the new count before the pager moves, so the
					// listener finds bars at the new indexes.
					createCursor(orderDetailPagerAdapter.getCount(),newPosition);
					mViewPager.setCurrentItem(newPosition);
				}
			}
		});
		mViewPager.setAdapter(orderDetailPagerAdapter);
		mViewPager.setOnPageChangeListener(mOrderOnPageChangeListener);
		mViewPager.setCurrentItem(postion);
	}
	
	public void handlerPostPayConfirm(){
		mOrderDetailsLayout.setVisibility(View.GONE);
		mPostPayConfirmLayout.setVisibility(View.VISIBLE);
		mDialogTitle.setText(R.string.pg_my_order_post_paytype_confirm);
		MyOrderPostPayConfirm myOrderPostPayConfirm = new MyOrderPostPayConfirm(mMyActivity, mCustomerLayout,
				mProductArrayList.get(getViewPagerPosition()).getOrderId());
		myOrderPostPayConfirm.init();
	}
	
	private boolean isOnlinePay(){
		return isOnlinePay == null ? false : isOnlinePay.booleanValue();
	}
	
	public void setOnlinePay(Boolean isOnlinePay){
		this.isOnlinePay = isOnlinePay;
	}
	
	/**
	 * 执行在线支付
	 * @param product
	 */
	private void doOnlinePay(Product product){
		WebDialog dialog = new WebDialog(mMyActivity.getActivity());
		URLParamMap params = new URLParamMap();
		params.put("orderId", product.getOrderId());
		// Opens the app web page keyed "pay" with the order id as its only parameter, under the
		// online-pay title.
		dialog.showAppWeb("pay", mMyActivity.getString(R.string.online_pay),params);
	}
	
	public void handlerOnlinePay(Product product){
		// Opens the payment page only when the flag is true; otherwise nothing happens.
		if(isOnlinePay()){
			doOnlinePay(product);
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.order_details_button:
				// The button always offers the other mode: from details it opens logistics at the
				// current page, and from logistics it goes back to details through the overload
				// that redraws the indicator on cancel.
				if(orderButtonFlag){
					handlerCheckLogistics(getViewPagerPosition());
				}else{
					handlerMyPersonalOrder(getViewPagerPosition());
				}
				break;
			default:break;
		}
	}

	/**
	 * 创建指示器
	 *
	 * @param size
	 * 			
	 *
	 */
	public void createCursor(int size,int position){
		// Old bars are removed first, so calling this again replaces the strip; with size zero or
		// one the strip stays empty.
		mCursorLayout.removeAllViews();
		if(size > 1){
			int displayW = getOrderDetailsPopupwindowWidth();
			for (int i = 0; i < size; i++) {
				View item = InflateUtil.inflate(R.layout.cursor_item, null);
				// Each bar gets an equal share of the width after one dip per bar is set aside for
				// gaps: with width 1000 px, size 4 and dip2px(1) giving 2, each bar is (1000 - 8)
				// / 4 = 248 px wide and 5 dip tall.
				int w = (displayW - DPIUtil.dip2px(1) * size) / size;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, DPIUtil.dip2px(5));
				// These margins are raw pixels, one on each side.
				params.setMargins(1, 0, 1, 0);
				item.setLayoutParams(params);
				// The bar at position is red and all others grey.
				if (i == position) {
					item.setBackgroundColor(0xffED0000);
				} else {
					item.setBackgroundColor(0xff999999);
				}
				oldView = item;
				mCursorLayout.addView(item);
			}
		}
	}

	/**
	 * 创建指示器
	 *
	 */
	@Override
	public void createCursor(int size) {
		createCursor(size,0);
	}

	@Override
	public void setCursorLayout(ViewGroup layout) {
		// A null layout is refused with a NullPointerException, and the layout must be a
		// LinearLayout because of the cast.
		if(layout == null){
			throw new NullPointerException(TAG);
		}
		mCursorLayout = (LinearLayout) layout;
	}

	public void setOnDismissListener(OnPopupwindowDismissListener listener){
		dismissListener = listener;
	}

	/**
	 * Called when the last order in the pager has been cancelled.
	 */
	public interface OnPopupwindowDismissListener{
		public void onDismiss();
	}

	public class OrderOnPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * The first selection also greys bar 0, which createCursor(size) paints red by default.
		 */
		boolean isFirst = true;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			if(isFirst){
				mCursorLayout.getChildAt(0).setBackgroundColor(0xff999999);
				isFirst = false;
			}
			// Greys the previously highlighted bar, then paints the bar at the new index red and
			// records that index as the current position.
			if(oldView != null){
				oldView.setBackgroundColor(0xff999999);
			}
			// getChildAt gives null when no bar exists at that index, and the highlight is then
			// skipped.
			oldView = mCursorLayout.getChildAt(arg0);
			if(oldView!=null){
				oldView.setBackgroundColor(0xffED0000);
			}
			setViewpagerPosition(arg0);
		}
	}

}
