/*
 * Drives one order's pair of pages inside a ViewPager: an order-details view and a
 * logistics-tracking view. Each init method inflates its view and adds it to the pager, and that
 * must happen before the matching loader runs. getOrderDetails and getOrderMessage rebuild the
 * shared params field (pin and order id of the product at the wrapped position) and queue
 * asynchronous requests. Their callbacks store the JSON in fields and post UI updates through the
 * activity, swapping progress bars for content. Buttons on the details view confirm payment,
 * confirm receipt, cancel the order or open logistics, and each state-changing action first calls
 * handleFresh so the popup window is marked for refresh.
 */
package com.weltetia.app.pad.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.dialog.GisUrlUtil;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.MyApplication;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.ui.DialogController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  单个订单的单元，包含“物流跟踪”和“订单详情”两部分，
 *  初始化ViewPager的时候把“物流跟踪”和“订单详情”放入ViewPager中
 */
public class OrderDetailLayout implements View.OnClickListener {
	public  static final String TAG =  "OrderDetailLayout";
	
	/**
	 * Type keys for showView, showProgressBar and dismissProgressBar. Only ORDER_LOGISTICS is
	 * compared, so any other value, null included, selects the details widgets.
	 */
	private static final String ORDER_DETAILS = "order_details";
	
	private static final String ORDER_LOGISTICS = "order_logistics";
	
	
	/**
	 * 产品列表
	 */
	private ListView mProductListView;
	/**
	 * 商品信息适配器
	 */
	private MySimpleAdapter adapter;
	/**
	 * Products parsed from wareInfoList in getOrderInfo's callback; setProductList hands this list
	 * to the adapter.
	 */
	ArrayList<Product> mProductlist;
	
	/**
	 * orderInfo object from the newOrderInfo response. It is null until that request ends, and
	 * setOrderDetailInfo fills nothing while it is null.
	 */
	private JSONObjectProxy jsonOrderDetail;
	
	/**
	 * amountList entries; each entry with a non-empty label becomes one row of the amount
	 * breakdown under info1.
	 */
	private JSONArrayPoxy jsonOrderPriceDetail;
	
	/**
	 * wareInfoList array; when it is missing or empty, the details page shows the order-not-exist
	 * status and stops there.
	 */
	private JSONArrayPoxy mWareInfoList;

	private ForegroundColorSpan greyColorSpan;

	private ForegroundColorSpan blackColorSpan;

	/**
	 * Opens logistics through the dialog layout with the wrapped index from getPosition().
	 */
	private Button mCheckLoginsticsButton;

	/**
	 * 注释：用于存放当前的上下文
	 */
	private MyActivity mMyActivity;
	
	/**
	 * 物流跟踪布局容器
	 * 当物流信息显示后的状态
	 */
	private View mOrderLoginsticsView;
	

	/**
	 * 定单详情页面布局容器
	 */
	private View mOrderDetailsView;

	/**
	 * 和订单状态对应的TextView
	 */
	private TextView mOrderStatus;
	
	/**
	 *  订单号码表头
	 */
	private TextView mOrderIdNum;
	
	/**
	 *  运输方式
	 */
	private TextView mOrderTransportStyle;
	
	/**
	 * 配送服务商 name
	 */
	private TextView mOrderTransportPerson;
	
	/**
	 * 注释：物流跟踪滚动条Layout
	*/
	private RelativeLayout mOrderLosginsticsLayout;

	/**
	 * 确认支付按钮
	 */
	private Button mOrderHandlerButton;
	
	/**
	 * 取消订单按钮
	 */
	private Button mCancelOrderButton;
	
	/**
	 * 商品数据
	 */
	private ArrayList<Product> mProductArrayList;
	
	/**
	 * 当前使用,订单详情页对应的编号
	 */
	private int mPosition;

	/**
	 * Section containers inside order_info_detail. info1 holds the total and the breakdown rows;
	 * info2 to info5 hold consignee, payment, delivery and invoice, each read through the child
	 * ids title_id, title_comment and show_comment.
	 */
	private RelativeLayout info1;
	private LinearLayout info2;
	private LinearLayout info3;
	private LinearLayout info4;
	private LinearLayout info5;

	/**
	 * Holds the cancel button. It is shown or hidden from the cancleOrder flag and hidden again
	 * after a cancel the server reports as done.
	 */
	private LinearLayout mCancelLayout;
	
	/**
	 * Cast to ViewPager by both init methods, which add their inflated view to it.
	 */
	private View mContainer;
	
	/**
	 * orderInfo array from newOrderMessage. Its first entry supplies the transport style, the
	 * carrier and the ukey for the map check.
	 */
	private JSONArrayPoxy jsonOrderInfo;
	
	/**
	 * Logistics message entries, each read for crateTime and message in setTraceViewItem.
	 */
	private JSONArrayPoxy jsonOrderMessageList;
	

	/**
	 * These start as false. getOrderInfo's callback replaces them through getBooleanOrNull, so
	 * after a response any of them may be null.
	 */
	private Boolean postConfrimFlag = false;
	
	private Boolean receiveConfrimFlag = false ;

	private Boolean cancleOrder = false ;

	/**
	 * Set only by getOrderMessage. The trace callback passes it to queryShowGis, so the map check
	 * depends on getOrderMessage having stored it.
	 */
	private String orderId;

	/**
	 * Request body shared by both loaders, rebuilt by getIntentInfo and by getOrderMessage. With
	 * org.json, put with a null value removes the key, so a null pin and a null order id leave
	 * length() at 0, and then neither loader sends anything.
	 */
	private JSONObject params;

	/**
	 * Stays null until getOrderInfo's callback sets it; isOnlinePay() reads null as false.
	 */
	private Boolean isOnlinePay;

	/**
	 * May stay null. It is notified only after a cancel reply with a non-empty cancelInfo, and
	 * only when the user dismisses the result dialog.
	 */
	private OrderDetailViewpageAdapter.OnOrderCancelListner cancelListner;

	/**
	 * Set to true by handleFresh before each state-changing action; nothing in this class sets it
	 * back to false.
	 */
	private boolean isRefresh = false;
	/**
	 * 加载进度条
	 */
	private ProgressBar mOrderDetailsProgressBar;
	/**
	 * The logistics view's bar. It shares the loading_viewpage id with the details bar but is
	 * looked up in a different inflated view, so the two are separate widgets.
	 */
	private ProgressBar mLogisticsProgressBar;
	
	/**
	 * 订单详情，layout
	 */
	private ScrollView mOrderDetailsScrollView;
	
	/**
	 * 当前订单对应的Dialog
	 */
	private OrderDetailDialogLayout mOrderDetailDialogLayout;
	/**
	 * 控制订单详情中商品图片弹出窗口
	 */
	private OrderDetailsPopupWindow mOrderDetailsPopupWindow;

	/**
	 * Only stores references; no views exist yet. initOrderDetailsView or initOrderMessageView
	 * must run before the loaders and handlers that touch their widgets. position may exceed the
	 * list size because every lookup wraps it with %.
	 */
	public OrderDetailLayout(MyActivity myActivity, View container, int position, ArrayList<Product> productArrayList,
			OrderDetailDialogLayout orderDetailDialogLayout, OrderDetailsPopupWindow popupWindow) {
		mContainer = container;
    	mMyActivity = myActivity;
    	mPosition = position;
    	mProductArrayList = productArrayList;
    	mOrderDetailDialogLayout = orderDetailDialogLayout;
    	mOrderDetailsPopupWindow = popupWindow;
	}
	
	/**
	 * 注释：是否进行了刷新，如取消定单
	*/
	public boolean isRefresh(){
		return isRefresh;
	}
	
	/**
	 * 注释：设置定单取消监听
	*/
	public void setOnOrderCancelLisetner(OrderDetailViewpageAdapter.OnOrderCancelListner listener){
		cancelListner = listener;
	}
	
	/**
	 * 注释：订单详情里，按钮监听器
	*/
    @Override
	public void onClick(View v) {
		// Routes the three buttons registered in initOrderDetailsView; any other id is ignored.
		switch ( v.getId() ){
		case R.id.cancel_order_button:
			handlerCancelOrder();
			break;
		case R.id.payment_comfirm_button:
			// The flags are nullable Booleans that stay null when the server omits them, so each
			// is null-checked before unboxing. Online pay takes precedence over post-pay confirm,
			// as in the button label, and confirm receipt is tested last.
			if(postConfrimFlag != null &&  postConfrimFlag && !isOnlinePay() ){
				handleFresh();
				mOrderDetailDialogLayout.handlerPostPayConfirm();
			}else if ( isOnlinePay() ){
				handleFresh();
				// The dialog layout is switched to online pay before it receives the wrapped
				// current product, and then the popup window is closed.
				mOrderDetailDialogLayout.setOnlinePay(true);
				mOrderDetailDialogLayout.handlerOnlinePay(getProduct());
				mOrderDetailsPopupWindow.dismiss();
			} else if( receiveConfrimFlag != null && receiveConfrimFlag ){
				// 确认收货
				doConfrimTakeGoods();
			}
			break;
		case R.id.check_logistics_button:
			// Passes the wrapped index, not the raw mPosition.
			mOrderDetailDialogLayout.handlerCheckLogistics(getPosition());
			break;
		default:break;
		}
	}
    
	/**
	 * 注释：初始化“订单详情”
	*/
	public View initOrderDetailsView(){
		// Inflated without a parent and added directly to the ViewPager. Every id looked up below
		// must exist in order_info_detail, or the listener registration fails on a null view.
		View convertView = InflateUtil.inflate(R.layout.order_info_detail, null);
		((ViewPager) mContainer).addView(convertView);
		mOrderDetailsView = convertView;
		mOrderDetailsScrollView = (ScrollView) convertView.findViewById( R.id.order_details_scroller );
		mOrderStatus = (TextView)convertView.findViewById(R.id.order_status_comment);
		// initOrderMessageView reassigns mOrderIdNum too, so whichever init ran last decides which
		// view updateTextView and refreshTextView write the order id into.
		mOrderIdNum = (TextView)convertView.findViewById(R.id.order_id_number_comment);
	
		mOrderHandlerButton = (Button)convertView.findViewById(R.id.payment_comfirm_button);
		mCancelOrderButton = (Button)convertView.findViewById(R.id.cancel_order_button);
		mCheckLoginsticsButton = (Button)convertView.findViewById(R.id.check_logistics_button);
		// This object is the listener for all three buttons; onClick tells them apart by view id.
		mCheckLoginsticsButton.setOnClickListener(this);
		mOrderHandlerButton.setOnClickListener(this);
		mCancelOrderButton.setOnClickListener(this);
		
		info1 = (RelativeLayout)convertView.findViewById(R.id.info1);
		info2 = (LinearLayout)convertView.findViewById(R.id.info2);
		info3 = (LinearLayout)convertView.findViewById(R.id.info3);
		info4 = (LinearLayout)convertView.findViewById(R.id.info4);
		info5 = (LinearLayout)convertView.findViewById(R.id.info5);
		mCancelLayout = (LinearLayout) convertView.findViewById(R.id.cancel_button_layout);
	
		// The details bar, used by the ORDER_DETAILS branch of the progress helpers and by the
		// cancel-progress helpers.
		mOrderDetailsProgressBar = (ProgressBar) convertView.findViewById(R.id.loading_viewpage);

		return convertView;
	}
	
	/**
	 * 注释： 初始化“物流跟踪”
	*/
	public View initOrderMessageView(){
		// Must run before getOrderMessage. getTraceInfo sends nothing while mOrderLoginsticsView
		// is null, and the logistics branch of the progress helpers needs mLogisticsProgressBar.
		View convertView = InflateUtil.inflate(R.layout.order_detail_logistics, null );
			((ViewPager) mContainer).addView(convertView);
			mOrderLoginsticsView = convertView;
			mOrderTransportStyle = (TextView) convertView.findViewById( R.id.order_transport_style_content );
			mOrderTransportPerson = (TextView) convertView.findViewById( R.id.order_transport_person_content );
			mOrderIdNum = (TextView)convertView.findViewById(R.id.order_num_content);
			mLogisticsProgressBar = (ProgressBar) convertView.findViewById(R.id.loading_viewpage);
		    // The content layout that the progress helpers toggle against the logistics bar.
		    mOrderLosginsticsLayout = (RelativeLayout) convertView.findViewById( R.id.order_detail_logistics_layout );
		return convertView;
	}
	
	/**
	 * 注释：显示view
	*/
	private void showView(final String type){
		// Posted to the activity so network callbacks can call it. It hides the chosen bar and
		// reveals the matching content.
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				if(ORDER_LOGISTICS.equals(type)){
					mLogisticsProgressBar.setVisibility( View.INVISIBLE );
					mOrderLosginsticsLayout.setVisibility( View.VISIBLE );
				}else{
					mOrderDetailsProgressBar.setVisibility( View.INVISIBLE );
					mOrderDetailsScrollView.setVisibility( View.VISIBLE );
				}
			}
		});

	}
	
	/**
	 * 注释：显示进度条
	*/
	private void showProgressBar(final String type){
		// The reverse of showView. The content becomes INVISIBLE, not GONE, so it keeps its layout
		// space while loading.
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				if(ORDER_LOGISTICS.equals(type)){
					mLogisticsProgressBar.setVisibility( View.VISIBLE );
					mOrderLosginsticsLayout.setVisibility( View.INVISIBLE );
				}else{
					mOrderDetailsProgressBar.setVisibility( View.VISIBLE );
					mOrderDetailsScrollView.setVisibility( View.INVISIBLE );
				}
			}
		});
		
	}
	
	/**
	 * 注释：关闭进度条
	*/
	private void dismissProgressBar(final String type){
		// Hides only the bar and leaves the content untouched. After showProgressBar, an error
		// path therefore leaves the content invisible with no bar.
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				if(ORDER_LOGISTICS.equals(type)){
					mLogisticsProgressBar.setVisibility( View.INVISIBLE );
				}else{
					mOrderDetailsProgressBar.setVisibility( View.INVISIBLE );
				}
			}
		});
	}
	
	/**
	 * 注释： 显示取消定单进度条
	*/
	private void showCancelProgressBar(){
		// Not posted, so it must run on the UI thread; doCancelOrder reaches it from the confirm
		// dialog's click handler.
		mOrderDetailsProgressBar.setVisibility( View.VISIBLE );
	}
	
	/**
	 * 注释：关闭取消定单进度条
	*/
	private void dismissCancelProgressBar(){
		mOrderDetailsProgressBar.setVisibility( View.INVISIBLE );
	}
	/**
	 * 当前的产品信息
	 * 
	 * @return
	 */
	public Product getProduct() {
		// Wraps mPosition into the list: with 3 products and mPosition 7, 7 % 3 = 1 picks the
		// second product. An empty list makes % throw ArithmeticException, and a negative position
		// gives a negative index.
		return mProductArrayList.get(mPosition % mProductArrayList.size());
	}
	
	public Product getProduct(int position) {
		return mProductArrayList.get(position % mProductArrayList.size());
	}
	
	/**
	 * 当前的编号
	 * 
	 * @return
	 */
	public int getPosition() {
		// Same wrapped index that getProduct() uses.
		return mPosition % mProductArrayList.size();
	}
	
	/**
	 * 注释： 读取订单详情
	*/
	public void getOrderDetails(){
		// Shows the details bar first. listener.downLoadDataCompleted in the response callback
		// later swaps it for the content.
		showProgressBar( ORDER_DETAILS );
		Product product = getProduct();
		// The order id comes from the product, so the header is filled before any response
		// arrives.
		updateTextView(product);
		//获取传过来的参数，之后显示订单详情需要使用
		getIntentInfo(product);
		//获取订单信息，之后更新UI界面
		getOrderInfo();
	}
	
	/**
	 * 获取物流信息，并显示
	 */
	public void getOrderMessage(){
		// Also stores orderId for the later map check. params is rebuilt here as well, so this
		// path does not depend on getOrderDetails having run.
		Product product = getProduct();
		orderId = product.getOrderId();
		//创建json对象
		params = new JSONObject();
		try {
			String pin = LoginControl.getLoginUser().getPin();
			params.put("pin", pin);
			params.put("orderId", orderId);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// The logistics bar stays up until the trace callback calls showView, or until
		// dismissProgressBar runs on error.
		showProgressBar( ORDER_LOGISTICS );
		refreshTextView( product );
		//获取物流跟踪信息，之后更新UI界面
		getTraceInfo( product );
	}
	
	/**
	 * 注释：跟新订单号
	*/
	private void updateTextView(final Product product){
		// Posted because callers may run off the UI thread.
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				mOrderIdNum.setText( product.getOrderId() );
			}
		});
	
	}
	/**
	 * 注释：取消订单
	*/
	private void handlerCancelOrder(){
		// Disabled for one second whatever the user chooses, because the delayed runnable
		// re-enables it unconditionally.
		mCancelOrderButton.setClickable( false );
		mCancelOrderButton.postDelayed(new Runnable() {
			//防止短时间内多次点击快速“取消订单”
			@Override
			public void run() {
				mCancelOrderButton.setClickable( true );
			}
		}, 1000);
		// Only the positive button starts the cancel; the negative button just closes the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mMyActivity.getActivity());
		alertDialog.setTitle( R.string.ps_my_order_detail_cancel_order_btn);
		alertDialog.setMessage(R.string.order_cancel_confirm_message);
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			//确定按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//关闭Dialog
				dialog.dismiss();
				//标记需要刷新
				handleFresh();
				// handleFresh has already run at this point, so the page stays marked for refresh
				// even if the cancel fails.
				doCancelOrder();
			}

		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			//取消按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//关闭Dialog
				dialog.dismiss();		
			}
		});
		alertDialog.show();
	}
	
	/**
	 * 注释：通过网络访问来取消订单
	*/
	private void doCancelOrder(){
		HttpSetting httpSetting = new HttpSetting();
		// Sent as a non-POST request carrying only the order id; unlike the two loaders, no pin is
		// added.
		httpSetting.setPost(false);
		httpSetting.setFunctionId("cancleOrder");
		//需要的参数
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", getProduct().getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpSetting.setJsonParams(param);
		//Dialog:用于弹出取消定单是否成功的提示
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMyActivity.getActivity());
		// One builder serves both the result dialog and the failure dialog; each path sets its own
		// title before show().
		alertDialogBuilder.setTitle(R.string.check_order);
		//显示进度条
		showCancelProgressBar();
		//1.发送网络请求
		httpSetting.setListener(new HttpGroup.OnAllListener() {
			
			@Override
			public void onStart() {
				
				
			}
			
			@Override
			public void onProgress(int max, int progress) {
				
				
			}
			//2.下载网络发生错误
			@Override
			public void onError(HttpError error) {
				// Posted so the dialog and the bar are touched on the UI thread. error is null
				// when onEnd falls through to this method.
				mMyActivity.post(new Runnable() {
					
					@Override
					public void run() {
						//关闭进度条
						dismissCancelProgressBar();
						//弹出Dialog，内容：取消失败
						alertDialogBuilder.setPositiveButton(R.string.alert_comment_discuss_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						alertDialogBuilder.setTitle(R.string.check_my_order_detail_cancel_fail);
						alertDialogBuilder.show();
					}
				});
			}
			
			//3.数据下载完成
			@Override
			public void onEnd(HttpResponse httpResponse) {
				//4.更新UI
				if (null != httpResponse.getJSONObject() ){
					// cancelInfo serves as the result text: it becomes the dialog title and is
					// scanned for success wording.
					final String message = httpResponse.getJSONObject().getStringOrNull("cancelInfo");
					// When cancelInfo is missing or empty, onError below shows the cancel-failed dialog
					// and hides the bar shown by showCancelProgressBar.
					if(!TextUtils.isEmpty(message)){
						mMyActivity.post(new Runnable() {
							@Override
							public void run() {
								//设置弹出框的信息
								alertDialogBuilder.setTitle(message);
								alertDialogBuilder.setPositiveButton(R.string.alert_comment_discuss_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										//关闭Dialog
										arg0.dismiss();
										if(cancelListner != null){
											// Receives the raw mPosition, not the wrapped
											// getPosition().
											cancelListner.onCancel(mPosition);
										}
									}
								});
								alertDialogBuilder.show();
								
								// A cancelInfo containing the R.string.success text or the
								// order_cancel_accepted text counts as done. The status line then
								// shows the message, and the cancel area and both action buttons
								// are hidden; any other text changes nothing on the page except
								// showing the dialog.
								if(!TextUtils.isEmpty(message) && (message.contains( mMyActivity.getString( R.string.success ) )
										||  message.contains( mMyActivity.getString( R.string.order_cancel_accepted ) ))){
									setOrderStatus( message );
									goneCancelLayout();
									goneButton(mOrderHandlerButton);
									goneButton(mCancelOrderButton);
								}
								
								//关闭进度条
								dismissCancelProgressBar();
							}
						});
						// Returning here keeps the onError(null) fallthrough from opening a
						// second, failure dialog.
						return;
					}
				}
				onError(null);
			}
			
		});
		httpSetting.setNotifyUser(true);
		
		// Queued on the activity's asynchronous pool. The callbacks arrive later, so nothing after
		// this line sees the result.
		mMyActivity.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * 注释：设置详细订单内容
	*/
	private void setOrderDetailInfo() {

		// Runs on the UI thread and reads jsonOrderDetail when it runs. An exception in any
		// section is printed, and the sections after it are not filled.
		mMyActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObjectProxy proxy = jsonOrderDetail;
				try {
					if( proxy != null ){
					greyColorSpan = new ForegroundColorSpan( mMyActivity.getResources()
						    .getColor(R.color.font_gray));
				    blackColorSpan = new ForegroundColorSpan( mMyActivity.getResources()
						    .getColor(android.R.color.black));
					
					// 订单状态
					String orderStatus = jsonOrderDetail.getStringOrNull("orderStatus");
					mOrderStatus.setText( orderStatus );
					
					String shouldPay = jsonOrderDetail.getStringOrNull("shouldPay");
					
					String customerName = jsonOrderDetail.getStringOrNull("customerName");
					String mobile = jsonOrderDetail.getStringOrNull("mobile");
					
					// Trimmed only when present; null and empty values go to setText unchanged.
					if(mobile != null && !"".equals(mobile)){
						mobile = mobile.trim();
					}
					String address = jsonOrderDetail.getStringOrNull("address");
					
					String paymentTitle = mMyActivity.getString(R.string.content_paytype_selectpayment);
					String paymentType = jsonOrderDetail.getStringOrNull("paymentType");
					String pickSiteAddressContent = jsonOrderDetail.getStringOrNull("pickSiteAddress");
					
					String carrierTitle = mMyActivity.getString(R.string.content_persong_type);
					String carrier = jsonOrderDetail.getStringOrNull("carrier");
					String sendTimeContent = jsonOrderDetail.getStringOrNull("sendTime");
					String sendTip = jsonOrderDetail.getStringOrNull("sendTip");
					
					String invoiceTypeTitle = mMyActivity.getString(R.string.receipt_info);
					String invoiceType = jsonOrderDetail.getStringOrNull("invoiceType");
					
					TextView orderMoneyContent = (TextView)	info1.findViewById(R.id.order_money_content);
					LinearLayout layout = (LinearLayout)	info1.findViewById(R.id.order_money_list_layout);
					// Clearing first keeps a repeated call from stacking duplicate amount rows.
					layout.removeAllViews(); 
					// The total shouldPay goes through the pg_home_jdpirce format, the same format
					// initSettleView applies to each breakdown value.
					orderMoneyContent.setText(mMyActivity.getString(R.string.pg_home_jdpirce, shouldPay));
					JSONObjectProxy temp ;
					//设置结算金额的详细信息
					if (jsonOrderPriceDetail != null) {
						for ( int i = 0  ;  i  < jsonOrderPriceDetail.length()  ; i++ ){
							temp = jsonOrderPriceDetail.getJSONObjectOrNull( i );
							if ( temp != null ){
							String lable = temp.getStringOrNull( "label" );
							// Entries without a label are skipped, a missing value becomes empty
							// text and a missing operator is dropped. For example
							// {label:"Freight", operator:"+", value:"5"} yields the row "Freight"
							// | "+" followed by 5 formatted.
							if ( TextUtils.isEmpty( lable ) ) {
								continue;
							}
							String value = temp.getStringOrNull( "value" );
							if ( TextUtils.isEmpty( value ) ) {
								value = "";
							}
							String operator = temp.getStringOrNull( "operator" );
							if ( operator == null ) {
								operator = "";
							}

							initSettleView(layout, lable, operator,value );
							}
						}
					}
					
					//设置收货人信息
					TextView customName = (TextView)info2.findViewById(R.id.title_id);
					TextView customMoblie = (TextView)info2.findViewById(R.id.title_comment);
					TextView customAddr = (TextView)info2.findViewById(R.id.show_comment);
					customName.setText( customerName );
					customMoblie.setText(mobile);
					customAddr.setText(address);
					
					//设置付款方式
					TextView paymentTitleTV = (TextView)info3.findViewById(R.id.title_id);
					TextView paymentTypeTV = (TextView)info3.findViewById(R.id.title_comment);
					TextView paymentTypeCommentTV = (TextView)info3.findViewById(R.id.show_comment);
					View lineView = (View)info3.findViewById(R.id.line_parting);
					paymentTitleTV.setText(paymentTitle);
					paymentTypeTV.setText(paymentType);
					
					// The pickup address appears only when paymentType exactly equals the
					// content_personally_pick_up_goods string; otherwise the separator and the
					// comment line are hidden.
					if (mMyActivity.getString(R.string.content_personally_pick_up_goods).equals(paymentType)) {
						paymentTypeCommentTV.setText(new StringBuilder( mMyActivity.getString(R.string.receiver_addr) ).append(pickSiteAddressContent).toString());
					} else {
						lineView.setVisibility( View.GONE );
						paymentTypeCommentTV.setVisibility( View.GONE );
					}
					

					//设置配送方式
					TextView carrierTitleTV = (TextView)info4.findViewById(R.id.title_id);
					TextView carrierTypeTV = (TextView)info4.findViewById(R.id.title_comment);
					TextView carrierTypeCommentTV = (TextView)info4.findViewById(R.id.show_comment);
					carrierTitleTV.setText(carrierTitle);
					carrierTypeTV.setText(carrier);
					// With a send time, the comment shows it and sendTip on two lines; without
					// one, only sendTip is shown.
					if (!TextUtils.isEmpty( sendTimeContent ) ) {
						carrierTypeCommentTV.setText(new StringBuilder( sendTimeContent ).append("\n").append(sendTip).toString());
					} else {
						carrierTypeCommentTV.setText(sendTip);
					}

					//设置订单发票
					TextView invoiceTypeTitleTV = (TextView)info5.findViewById(R.id.title_id);
					TextView invoiceTypeTV = (TextView)info5.findViewById(R.id.title_comment);
					TextView invoiceTypeCommentTV = (TextView)info5.findViewById(R.id.show_comment);
					View invoiceTypeLineView = (View)info5.findViewById(R.id.line_parting);
					invoiceTypeTitleTV.setText(invoiceTypeTitle);
					invoiceTypeTV.setText(invoiceType);
					// Any invoice type other than the exact content_no_invoice text shows the
					// title and content lines.
					if ( !mMyActivity.getString( R.string.content_no_invoice ).equals(invoiceType) ) {
						String invoiceTypeContent = jsonOrderDetail.getStringOrNull("invoiceContent");
						String invoiceTitle = jsonOrderDetail.getStringOrNull("invoiceTitle");
						StringBuffer invoiceTypeContentSbBuffer = new StringBuffer();
						invoiceTypeContentSbBuffer.append( mMyActivity.getString( R.string.receipt_title )).append(invoiceTitle).append("\n").append(mMyActivity.getString( R.string.receipt_content )).append(invoiceTypeContent);
						invoiceTypeCommentTV.setText(invoiceTypeContentSbBuffer.toString());
					} else {
						invoiceTypeLineView.setVisibility( View.GONE );
						invoiceTypeCommentTV.setVisibility( View.GONE );
					}
				 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	
	}
	
	/**
	 * Builds one breakdown row: the label on the left and operator plus formatted value on the
	 * right. Every row uses the shared weight-1 params objects settelLeft and settelRight.
	 */
	private void initSettleView(ViewGroup settleContent, String lable, String operator, String value) {
        // Null parts become empty strings, so the string building below never sees null.
        String s = lable == null ? "" : lable ;
        String s1 = operator == null ? "" : operator ;
        String s2 = value == null ? "" : value ;
		LinearLayout layout  = new LinearLayout(mMyActivity.getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) mMyActivity.getResources().getDimension(R.dimen.order_money_layout_marginTop);
		layoutParams.bottomMargin = (int) mMyActivity.getResources().getDimension(R.dimen.order_money_layout_marginBottom);
		layout.setLayoutParams(layoutParams);  
		layout.setOrientation(LinearLayout.HORIZONTAL);
	
		// The margin is set on the shared settelRight object, so every right-hand cell carries the
		// same right margin.
		settelRight.setMargins(0, 0, (int)mMyActivity.getResources().getDimension(R.dimen.order_money_id_marginRight),0);
		layout.addView(generatorSettleItem(settelLeft, s, Gravity.LEFT ));
		layout.addView(generatorSettleItem(settelRight, new StringBuilder( s1 ).append(mMyActivity.getString( R.string.pg_home_jdpirce, s2 )).toString() , Gravity.RIGHT ));
		settleContent.addView(layout);
	}
	
	/**
	 * Text is trimmed before display and measurement. Gravity LEFT gets black text; any other
	 * gravity gets red.
	 */
	private View generatorSettleItem( ViewGroup.LayoutParams layoutParams ,String lable , int gravity ) {
		String s = lable.trim();
		TextView textView = (TextView) InflateUtil.inflate(R.layout.order_money_layout, null);
		textView.setText( s );
		textView.setLayoutParams( layoutParams );
		textView.setGravity( gravity );
		if ( gravity == Gravity.LEFT ) {
			textView.setTextColor( mMyActivity.getResources().getColor(R.color.black ));
		} else {
			textView.setTextColor( mMyActivity.getResources().getColor(R.color.red ));
		} 
		TextPaint paint = textView.getPaint();
	    float len = paint.measureText( s );
	    // Every row passes the same params object, so its width only grows. The first call
	    // replaces the negative WRAP_CONTENT or MATCH_PARENT constant with the measured width, and
	    // later calls raise it only for wider text: measured 120 then 80 leaves 120 for every cell
	    // sharing it.
	    if ( len  > layoutParams.width ) {
	    	layoutParams.width = (int) len;
	    }
		return textView;
	}

	/**
	 * Field initializers and the instance block below run before the constructor body, so both
	 * weights are 1 before any row is built.
	 */
	LinearLayout.LayoutParams settelLeft = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams settelRight = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	{
	  settelLeft.weight = 1;
	  settelRight.weight = 1;
	}
	
	/**
	 * Rebuilds the shared params right before getOrderDetails calls getOrderInfo, which reads it;
	 * the product supplies the order id.
	 */
	private void getIntentInfo( Product product){
		//创建json对象
		params = new JSONObject();
		try {
			String pin = LoginControl.getLoginUser().getPin();
			params.put("pin", pin);
			params.put("orderId", product.getOrderId());
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置订单标题栏中的订单号码
	 */
	public void refreshTextView( final Product product ){
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				mOrderIdNum.setText( product.getOrderId() );
			}
		});
	}
	
	/**
	 * 获取物流信息
	 * @param product
	 */
	public void getTraceInfo( Product product ){
		
		// Sends nothing unless params holds at least one key and initOrderMessageView has run. In
		// that case the bar shown by getOrderMessage stays visible.
		if ( params.length() >= 1  && mOrderLoginsticsView != null) {
			HttpGroup.OnAllListener onAllListener = new HttpGroup.OnAllListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onEnd(HttpResponse httpResponse) {
					JSONObjectProxy jsonObject = httpResponse.getJSONObject();	
					try {
						// The fields are replaced before setTraceInfo is called, and its posted
						// runnable reads them when it runs.
						jsonOrderMessageList = jsonObject.getJSONArray("orderMessageList");
						jsonOrderInfo = jsonObject.getJSONArray("orderInfo");
						//在物流信息部分显示已经获取到的数据
						setTraceInfo( );
						// The map check needs a ukey from the first orderInfo entry; without one,
						// no showGis request is made.
						if( jsonOrderInfo != null && jsonOrderInfo.length() != 0 ){
							JSONObjectProxy orderJsonObject = jsonOrderInfo.getJSONObjectOrNull(0);
							if ( orderJsonObject != null ){
								String ukey = orderJsonObject.getStringOrNull("ukey");
								if (ukey != null) {
									queryShowGis(ukey,orderId);
								}
							}
						}
						// If parsing throws a JSONException this line is skipped, and the progress
						// bar stays up.
						showView( ORDER_LOGISTICS );
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(HttpError error) {
					// Hides only the bar; the logistics layout stays invisible from
					// showProgressBar.
					dismissProgressBar(ORDER_LOGISTICS);
				}

				@Override
				public void onProgress(int max, int progress) {
				}
			};
			HttpSetting httpSetting = new HttpSetting();
			httpSetting.setFunctionId("newOrderMessage");
			httpSetting.setJsonParams(params);
			httpSetting.setListener(onAllListener);
			httpSetting.setCacheMode(0);
			httpSetting.setLocalFileCache(true);
			// Cached locally for three minutes, against ten seconds for the order details request.
			httpSetting.setLocalFileCacheTime(DateUtils.MINUTE_IN_MILLIS * 3);
			httpSetting.setNotifyUser(true);
			mMyActivity.getHttpGroupaAsynPool().add(httpSetting);
		}
	}

	/**
	 * The trace_list container, looked up again on each setTraceInfo run.
	 */
	private ViewGroup mTraceView;

	/**
	 * 设置页面元素内容
	 */
	private void setTraceInfo( ) {
		//获取页面元素
		mMyActivity.post( new Runnable() {
			@Override
			public void run() {
				mTraceView = null;
				LayoutInflater.from( mMyActivity.getActivity() );
				if ( jsonOrderInfo != null && jsonOrderInfo.length() != 0 ){
					JSONObjectProxy objectProxy;
					String carrier = "";
					String paymentType = "";
					try {
						// If the first entry is null, the next line throws, the catch keeps the
						// empty defaults, and both labels are set to empty text.
						objectProxy = jsonOrderInfo.getJSONObjectOrNull(0);
						carrier = objectProxy.getStringOrNull("carrier");
						paymentType = objectProxy.getStringOrNull("paymentType");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
						mOrderTransportStyle.setText( paymentType );
						mOrderTransportPerson.setText( carrier );
					}
				
				mTraceView = ( ViewGroup ) mOrderLoginsticsView.findViewById(R.id.trace_list);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(1, 2, 1, 2);
				mTraceView.setLayoutParams(lp);
				// With no messages, one placeholder row is added and the method returns before the
				// item loop.
				if ( jsonOrderMessageList == null || jsonOrderMessageList.length() == 0 ) {
					Resources resources = mMyActivity.getResources();
					int paddingLeft = resources.getDimensionPixelSize(R.dimen.product_my_order_trace_item_createtime_paddingLeft);
					TextView mTxView = new TextView(mMyActivity.getActivity());
					mTxView.setPadding(paddingLeft, 0, 0, 0);
					mTxView.setText( R.string.no_trace_info_data );
					mTxView.setTextColor( resources.getColor(R.color.order_logistics_message) );
					mTxView.setTextSize(resources.getDimensionPixelSize(R.dimen.product_my_order_trace_item_textSize));
					mTraceView.addView(mTxView);
					mTraceView.setClickable( false);
					return;
				}
				//物流信息的条数
				int length = jsonOrderMessageList.length( );
				for (int i = 0; i < length; i++) {
					try {
						View v = InflateUtil.inflate(R.layout.my_order_trace_item, null );
						JSONObject jsonObject = jsonOrderMessageList.getJSONObject(i);
						// Only the last row hides its position_line: with 4 messages, only index 3
						// loses it.
						if (i == length - 1) {
							v.findViewById(R.id.position_line).setVisibility(View.GONE);
						}
						setTraceViewItem(v, jsonObject);

						// Inserted at index i, so the rows keep the server's order.
						mTraceView.addView(v, i);
					} catch (JSONException e) {
						e.printStackTrace();
						// A bad entry stops the loop; rows added before it stay.
						return;
					}
				}
			}
		});
		
	}

	/**
	 * getString throws for a missing crateTime or message, and setTraceInfo's catch then stops the
	 * loop.
	 */
	private void setTraceViewItem(View v, JSONObject object) throws JSONException {
		
		TextView txCreateTime = ( TextView ) v.findViewById(R.id.trace_item_create_time );
		TextView txMessage = ( TextView ) v.findViewById(R.id.trace_item_message);
		String tmp = object.getString("crateTime");
		txCreateTime.setText(tmp);
		tmp = object.getString("message");
		txMessage.setText(tmp);
	}
	
	/**
	 * 根据物流调用后台查询能否查看包裹位置
	 *
	 * @param ukey
	 * @param orderId
	 */
	private void queryShowGis( final String ukey, final String orderId) {

		// The parameters are added in onReady rather than up front. Errors are ignored, so a
		// failed check just leaves the map entry out.
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("showGis");
		httpSetting.setListener(new HttpGroup.OnCommonListener() {

			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				httpSettingParams.putJsonParam("ukey", ukey);
				httpSettingParams.putJsonParam("orderId", orderId);
			}

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				Boolean can = httpResponse.getJSONObject().getBooleanOrNull("showGis");
				// A missing showGis flag counts as false.
				if (can == null) {
					can = false;
				}
				if (can) {
					mMyActivity.post( new Runnable() {
						@Override
						public void run() {
						// Built on the UI thread with the logistics view and the ids; the instance
						// is not kept in a field.
						new GisUrlUtil( mMyActivity, mOrderLoginsticsView, orderId, ukey);
					}
					});
				}
			}
		});
		mMyActivity.getHttpGroupaAsynPool().add(httpSetting);
	}
	/**
	 * 获取订单的商品信息
	 */
	private void getOrderInfo() {
		// Same guard as getTraceInfo without the view check; when params is empty, the details bar
		// stays shown.
		if (params.length() >= 1) {
			HttpGroup.OnAllListener onAllListener = new HttpGroup.OnAllListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onEnd(HttpResponse httpResponse) {
					JSONObjectProxy jsonObject = httpResponse.getJSONObject();
					try {
						// Missing keys leave these fields null. If an exception is thrown here it
						// is printed, and the fields not yet reached keep their earlier values.
						jsonOrderDetail = jsonObject
								.getJSONObjectOrNull("orderInfo");
						//商品明细信息
						jsonOrderPriceDetail = jsonObject.getJSONArrayOrNull("amountList");
						//商品图片
						mWareInfoList = jsonObject.getJSONArrayOrNull("wareInfoList");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Called before validation, so the content is revealed even when the order
					// turns out to be missing; the status text set below then explains it.
					listener.downLoadDataCompleted();
					try {
						// 在页面元素中显示内容
						Resources resources = mMyActivity.getResources();
						// The ware list is checked before orderInfo, so an empty ware list reports
						// order-not-exist even when orderInfo is present.
						if(mWareInfoList == null || mWareInfoList.length() < 1) {
							String status = resources.getString(R.string.order_not_exist_message);
							setOrderStatus(status);
							return;
						}
						if (jsonOrderDetail == null || jsonOrderDetail.length() == 0) {
							String status = resources.getString(R.string.pg_show_message_no_order);
							setOrderStatus(status);
							return;
						}
						//显示订单已获取的信息
						showOrderDetails();
						//显示商品图片信息
						mProductlist = Product.toList(mWareInfoList,6);
					    // The product list was built on the callback thread; the adapter is
					    // created in this posted runnable.
					    mMyActivity.post( new Runnable() {
							@Override
							public void run() {
								setProductList();
							}
						});

						// 在页面元素中显示内容
						postConfrimFlag = jsonOrderDetail.getBooleanOrNull("confirmOrder");
						// After a response, these flags decide both the handler button's label
						// below and which branch onClick takes.
						receiveConfrimFlag = jsonOrderDetail.getBooleanOrNull("confirmGoods");
						cancleOrder = jsonOrderDetail.getBooleanOrNull("cancleOrder");
						// 是否能在线支付
						setOnlinePay( jsonOrderDetail.getBooleanOrNull("onlinePay"));
						//需要用户确认
						if ( isOnlinePay() ) {
							// The first true flag picks the label: online pay, else post-pay
							// confirm, else confirm receipt. With none true, the button keeps the
							// visibility set in the layout.
							mMyActivity.post( new Runnable() {
								@Override
								public void run() {
								mOrderHandlerButton.setVisibility( View.VISIBLE );
								mOrderHandlerButton.setText( R.string.online_pay );
								}
							});
						} else if ( postConfrimFlag != null &&  postConfrimFlag ) {
							mMyActivity.post( new Runnable() {
								@Override
								public void run() {
								mOrderHandlerButton.setVisibility( View.VISIBLE );
								mOrderHandlerButton.setText( R.string.pg_my_order_post_paytype_confirm );
								}
							});
						}else if( receiveConfrimFlag != null && receiveConfrimFlag){
							mMyActivity.post( new Runnable() {
								@Override
								public void run() {
								mOrderHandlerButton.setVisibility( View.VISIBLE );
								mOrderHandlerButton.setText( R.string.pg_my_order_receive_goods );
								}
							});
						}
						//有权限取消定单
						if(cancleOrder != null && cancleOrder){
							mMyActivity.post( new Runnable() {
								@Override
								public void run() {
									mCancelLayout.setVisibility( View.VISIBLE );
									mCancelOrderButton.setVisibility( View.VISIBLE );
								}
							});
						}else{
							// A null or false cancleOrder hides the cancel area.
							mMyActivity.post(new Runnable() {
								
								@Override
								public void run() {
									goneCancelLayout();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(HttpError error) {
					dismissProgressBar(ORDER_DETAILS);
				}

				@Override
				public void onProgress(int max, int progress) {
				}
			};
			HttpSetting httpSetting = new HttpSetting();
			httpSetting.setFunctionId("newOrderInfo");
			httpSetting.setJsonParams(params);
			httpSetting.setListener(onAllListener);
			httpSetting.setCacheMode(0);
			httpSetting.setLocalFileCache(true);
			httpSetting.setLocalFileCacheTime(DateUtils.SECOND_IN_MILLIS * 10);
			httpSetting.setNotifyUser(true);
			mMyActivity.getHttpGroupaAsynPool().add(httpSetting);
		}
	}
	
	/**
	 * 设置订单详情页面
	 */
	private void showOrderDetails() {
		setOrderDetailInfo();
	}
	
	/**
	 * 注释：显示订单详情中的商品信息（图片）
	*/
	private void setProductList(){
		// Runs from getOrderInfo's posted runnable; mOrderDetailsView must already exist, so
		// initOrderDetailsView has to come first.
		mProductListView = (ListView) mOrderDetailsView.findViewById( R.id.order_product_list );
		// Binds each product's imageUrl to the item image; getView adds the name and quantity text
		// on top of the base binding.
		adapter = new MySimpleAdapter( mMyActivity ,
				mProductlist, R.layout.order_prodct_item,
				new String[] { "imageUrl" }, new int[] { R.id.product_item_image }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				//商品名
				TextView productTextView = (TextView)view
						.findViewById(R.id.product_item_Text);
				Product product = (Product) getItem(position);
				//设置商品名
				productTextView.setText( product.getName() );
				//商品数量
				TextView productOrderNumberView = (TextView)view.findViewById(R.id.product_item_order_number);
				productOrderNumberView.setText(mMyActivity.getString(R.string.pg_my_order_detail_product_number, product.getNum()));
				return view;
			}
		};
		
		mProductListView.setAdapter(adapter);
		mProductListView.setOnItemClickListener(listViewOnItemClickListener);
		//100毫秒后显示商品信息
		final Timer timer = new Timer();
		// A one-shot timer that cancels itself on its first run and posts the visibility change
		// back to the UI thread about 100 ms after the adapter is set.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				mMyActivity.post( new Runnable() {
					@Override
					public void run() {
						if (mProductListView.getVisibility() != View.VISIBLE) {
							mProductListView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}, 100);
	}
	
	private boolean isOnlinePay() {
		// Null, meaning no response yet or no onlinePay key, reads as false.
		return isOnlinePay == null ? false : isOnlinePay;
	}

	/**
	 * @param isOnlinePay	the isOnlinePay to set
	 */
	private void setOnlinePay(Boolean isOnlinePay) {
		this.isOnlinePay = isOnlinePay;
	}

	/**
	 * 注释：当点击listView项的时候，跳转到商品详情页面
	*/
	 AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Takes the product at the clicked row from the adapter, opens product detail with its
			// id under the key "id", then closes the popup window.
			Product product = (Product) ((Adapter) parent.getAdapter()).getItem(position);
			ProductDetailFragment.ProductDetailFragmentTM productDetailActivity = new ProductDetailFragment.ProductDetailFragmentTM(); 
			Bundle args = new Bundle();
	        args.putLong("id", product.getId());
			productDetailActivity.setBundle(args); 
			ApplicationManager.go(productDetailActivity); 
			mOrderDetailsPopupWindow.dismiss();
		}
	};
	
	/**
	 * 注释：设置订单状态
	*/
	private void setOrderStatus( final String status ) {
		
		// Posted so network callbacks can call it; it also recolors the status text to
		// order_dark_red.
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				mOrderStatus.setText( status );
				mOrderStatus.setTextColor( mMyActivity.getResources().getColor(R.color.order_dark_red ) );
				
			}
		});
	}
	
	/**
	 * 注释：关闭取消定单的Layout
	*/
	private void goneCancelLayout(){
		// Null-checked, so a call before initOrderDetailsView has bound the layout does nothing.
		if(mCancelLayout != null){
			mCancelLayout.setVisibility( View.GONE );
		}
	}
	/**
	 * 注释：当正在处理定单时，关闭对应的button
	*/
	private void goneButton( Button button ){
		if(button != null){
			button.setVisibility( View.GONE );
		}
	}

		
	/**
	 * 确认收货
	 */
	private void doConfrimTakeGoods() {
		// Only the positive button acts: it unpresses and disables the handler button, marks
		// refresh and sends the confirm request. The button is re-enabled only by that request's
		// error path or by a false result.
		final DialogController dialogController = new DialogController() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					//重置按钮防止正在网络时多次点击
					mOrderHandlerButton.setPressed( false );
					//按钮禁止再次点击
					mOrderHandlerButton.setClickable( false );
					//标记需要刷新
					handleFresh();
					confrimGoods();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		dialogController.setTitle(mMyActivity.getString(R.string.prompt));
		dialogController.setMessage(mMyActivity.getString(R.string.pg_my_order_receive_goods_confirm));
		dialogController.setPositiveButton(MyApplication.getInstance().getString(R.string.ok));
		dialogController.setNegativeButton(MyApplication.getInstance().getString(R.string.cancel));
		dialogController.init( mMyActivity.getActivity() );
		// init runs immediately, but show is posted to the UI thread.
		mMyActivity.post( new Runnable() {
			@Override
			public void run() {
				dialogController.show();
			}
		});
	}
	
	/**
	 * 提交确认收货数据到服务器
	 */
	 private void confrimGoods(){
		final HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("confirm");
		// Uses the wrapped current product's order id; no pin is sent.
		String orderId = getProduct().getOrderId();
		httpSetting.putJsonParam("orderId",orderId);
		//弹出对话框
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMyActivity.getActivity());
		alertDialogBuilder.setTitle(R.string.pg_my_order_receive_goods);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {
			//2.下载成功,更新UI
			@Override
			public void onEnd(HttpResponse httpResponse) {
					JSONObjectProxy jsonObject = httpResponse.getJSONObject();
					Boolean flag = jsonObject.getBooleanOrNull("flag");
					final String message = jsonObject.getStringOrNull("message");
					// When flag is absent the message decides: a message containing the
					// R.string.success text gives true, and a null message gives false.
					if(flag == null) {
						if(message != null && message.contains( mMyActivity.getString( R.string.success ) )){
							flag = true;
						} else {
							flag = false;
						}
					}
					final Boolean flagFinal = flag;
					mMyActivity.post( new Runnable() {
						@Override
						public void run() {
							alertDialogBuilder.setMessage(message);
							alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									 // On success the button is hidden; on failure it becomes
									 // clickable again so the user can retry.
									 if (flagFinal) {
										 //隐藏button
										 mOrderHandlerButton.setVisibility(View.GONE);
									 }else {
										 //处理按钮恢复原样
										 mOrderHandlerButton.setClickable(true);
									 }
									 dialog.dismiss();
								}
							});
							alertDialogBuilder.show();
					    }
					});
					
				}
			
			@Override
			public void onError(HttpError error) {
				mMyActivity.post( new Runnable() {
					@Override
					public void run() {
						 // Re-enabled immediately on a network error, before the failure dialog is
						 // shown.
						 mOrderHandlerButton.setClickable(true);
							alertDialogBuilder.setMessage(R.string.pg_my_order_receive_goods_failed);
							alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							alertDialogBuilder.show();
					}
				});
			}

			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}
		});
		httpSetting.setNotifyUser(true);//网络错误提醒
		mMyActivity.getHttpGroupaAsynPool().add(httpSetting);//1.发送网络请求
	}

	/**
	 * 注释：标记需要刷新
	*/
	private void handleFresh(){
		// The flag is copied to the popup window so it knows a change was made.
		isRefresh = true;
		mOrderDetailsPopupWindow.setRefresh( isRefresh() );
	}
	
	/**
	 * 监听器
	 *
	 */
	private interface OnDownLoadDataCompletedListener{
		/**
		 * Single callback, invoked from getOrderInfo's onEnd before the response is validated.
		 */
		void downLoadDataCompleted();
	}
	
	/**
	 * Wraps showView(ORDER_DETAILS) in a post, and showView posts again itself.
	 */
	OnDownLoadDataCompletedListener listener = new OnDownLoadDataCompletedListener() {
		//显示view
		@Override
		public void downLoadDataCompleted() {
			mMyActivity.post( new Runnable() {
				@Override
				public void run() {
					showView(ORDER_DETAILS);
				}
			});
		}
	};
	
}
