/*
 * Builds and drives the "my orders" screen: init inflates the layout and wires the month button,
 * other-orders button, reload button and bottom radio group, then initData builds the shared
 * request parameters and loads the first list. The month toggle, tab changes, reload, cancel
 * completion and the web dialog's close button all go through showOneMonthListView, which clears
 * the shared product list, destroys the previous loader and starts a new MyNextPageLoader for the
 * current function id. Each page the loader parses is appended to mProductArrayList, and the
 * order-details popups receive that list together with a row position. init must run before
 * initData, because loading touches the views that init looks up.
 */
package com.weltetia.app.pad.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.adapter.helper.SimpleSubViewBinder;
import com.weltetia.app.pad.adapter.helper.UIRunnable;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.OrderConstant;
import com.weltetia.app.pad.utils.StateUtil;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.PaymentInfo;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.URLParamMap;
import com.weltetia.common.utils.cache.GlobalImageCache;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单页面
 */

public class MyPersonalOrder implements View.OnClickListener{

	private MyActivity mMyActivity;
	private Context mContext;
	private View myPersonalOrderView;
	private ViewGroup mViewGroup;
	private TextView my_personal_data_empty;//无数据时显示的文本
	private ListView mAllOrderListView;//订单的列表
	private Button other_order;//显示其他订单的按钮
	private Button mBeforeMouthOrderButton;//切换一个月内和一个月前订单的按钮
	private RadioGroup mBottomRadioGroup;
	/**
	 * Always points at mAllOrderListView; init and showOneMonthListView both assign it, and row
	 * listeners use it as the parent adapter view.
	 */
	private ListView mAdapterView;// 显示内容的视图
	private ProgressBar mDataLoadProgress = null;
	private RelativeLayout reLoadLayout;
	private Button reLoadButton;
	/**
	 * Function id for the all-orders tab, either "oneMonthOrder" or "beforeOneMonthOrder";
	 * initData defaults it only when null, so the month choice survives repeated initData calls.
	 */
	private String mAllOrderFunctionId;
	private NextPageLoader currentNextPageLoader;
	/**
	 * Function id currently shown; toList compares it with its loader's own id so a response from
	 * a superseded loader does not show the empty text.
	 */
	private String mFunctionId;
	/**
	 * Orders accumulated across pages for the current list; nulled on every reload and passed with
	 * a row position to each details popup.
	 */
	private ArrayList<Product> mProductArrayList;
	/**
	 * Request parameters built in initData and handed unchanged to every loader; null until
	 * initData has run.
	 */
	private JSONObject mParams;
	public long mFirstTime;

	/**
	 * Casts the clicked item to Product and opens the details popup only for a non-null item,
	 * passing the cancel listener so a cancelled order reloads the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			Product product = (Product) parent.getAdapter().getItem(position);
			if (product != null) {
				OrderDetailsPopupWindow dialog = new OrderDetailsPopupWindow(
						mMyActivity, parent, position, mProductArrayList, listener);
				showCustemDialog(dialog);
			}
		}
	};

	public MyPersonalOrder() {
	}

	public MyPersonalOrder(MyActivity mMyActivity, ViewGroup mViewGroup) {
		this.mMyActivity = mMyActivity;
		this.mViewGroup = mViewGroup;
		// Application context kept for string, color and drawable lookups from the row adapter and
		// loader callbacks.
		mContext  = mMyActivity.getActivity().getApplicationContext();
	}

	/**
	 * Must be called before initData and before getView is used; the progress bar is shown at once
	 * and hidden only when an adapter is built or an error is shown.
	 */
	public void init() {
		this.myPersonalOrderView = InflateUtil.inflate(R.layout.my_personal_order,
				mViewGroup, false);
		this.my_personal_data_empty = (TextView) myPersonalOrderView
				.findViewById(R.id.my_personal_data_empty);
		this.mAllOrderListView = (ListView) myPersonalOrderView
				.findViewById(R.id.my_personal_allOrder_data_list);
		this.reLoadLayout = (RelativeLayout) myPersonalOrderView.findViewById(R.id.personal_order_reload);
		this.reLoadButton = (Button) reLoadLayout.findViewById(R.id.reload_button);
		this.reLoadButton.setOnClickListener(this);
		this.other_order = (Button) myPersonalOrderView
				.findViewById(R.id.other_order);
		this.mBeforeMouthOrderButton = (Button) myPersonalOrderView
				.findViewById(R.id.my_personal_before_month);
		this.other_order.setVisibility(View.VISIBLE);
		this.mBeforeMouthOrderButton.setVisibility(View.VISIBLE);
		this.other_order.setOnClickListener(this);
		this.mBeforeMouthOrderButton.setOnClickListener(this);
		mAdapterView = mAllOrderListView;// 设置当前显示的列表
		this.mDataLoadProgress = (ProgressBar) this.myPersonalOrderView
				.findViewById(R.id.load_myorder_list_data_progress);
		this.mBottomRadioGroup = (RadioGroup) myPersonalOrderView
				.findViewById(R.id.my_personal_list_group);
		mBottomRadioGroup.setOnCheckedChangeListener(radioGroupListener);
		this.showProgressBar();// 显示加载进度的progressBar

	}

	/**
	 * Reads the login pin and sends pagesize as the string "50", while the loader separately sets
	 * its page size to 50.
	 */
	public void initData() {
		
		if(mAllOrderFunctionId == null) {
			mAllOrderFunctionId = "oneMonthOrder";
		}
		mFunctionId = mAllOrderFunctionId;
		String  oldPin = LoginControl.getLoginUser().getPin();
		mParams = new JSONObject();
		try {
			mParams.put("pin", oldPin);
			mParams.put("isLoadWareInfos", true);
			mParams.put("pagesize", "50");
			mParams.put("isPublish", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.showProgressBar();
		this.showOneMonthListView(mFunctionId);

	}
	
	/**
	 * Toggled on each month-button click; false, the initial value, means orders within one month.
	 */
	private boolean mBeforeMouthOrderButtonPressed;
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.my_personal_before_month:
			// Example: first click sets true and selects "beforeOneMonthOrder", and the button
			// then offers the one-month label; a second click returns to "oneMonthOrder".
			mBeforeMouthOrderButtonPressed = !mBeforeMouthOrderButtonPressed; // 初始值是false
			if(mBeforeMouthOrderButtonPressed) {
				mAllOrderFunctionId = "beforeOneMonthOrder";
			}else {
				mAllOrderFunctionId = "oneMonthOrder";
			}
			mFunctionId = mAllOrderFunctionId;
			// The button always shows the label of the range not currently displayed.
			if("beforeOneMonthOrder".equals(mFunctionId)){
				mBeforeMouthOrderButton.setText(mMyActivity.getString(R.string.order_my_order_one_month));
			}else if("oneMonthOrder".equals(mFunctionId)){
				mBeforeMouthOrderButton.setText(mMyActivity.getString(R.string.pg_my_order_bofore_month));
			}
			// Replaces mFunctionId with the all-orders id; the radio listener shows this button
			// only on the all-orders tab, which keeps the two consistent.
			this.showOneMonthListView(mFunctionId);
			break;

		case R.id.other_order:
			OtherOrderListPopupWindow popupWindow = new OtherOrderListPopupWindow(
					mMyActivity);
			popupWindow.show();
			break;
		case R.id.reload_button:
			// Retries the same function id that failed, then hides the reload panel until another
			// error shows it.
			this.showOneMonthListView(mFunctionId);
			reLoadLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}


	/**
	 * 显示自定义的Dialog
	 */
	public void showCustemDialog(OrderDetailsPopupWindow dialog) {
		dialog.setOnDismissListenr();
		dialog.show();

	}

	/**
	 * Called after an order is cancelled in a details popup; reloads the current list so the
	 * cancelled order's new state appears.
	 */
	OnCancelCompletedListener listener = new OnCancelCompletedListener() {

		@Override
		public void cancelCompleted() {
			showOneMonthListView(mFunctionId);

		}

	};

	/**
	 * 显示订单列表
	 */
	private void showOneMonthListView(String function) {
		// Resets the screen before a load: progress on, empty text off, product list nulled so
		// toList starts a fresh list, adapter detached.
		this.showProgressBar();
		this.my_personal_data_empty.setVisibility(View.GONE);
		this.mProductArrayList = null;// 清空上一次查询的数据
		this.mAdapterView = mAllOrderListView;
		if (null != mAdapterView) {
			mAdapterView.setAdapter(null);
			mAdapterView.setVisibility(View.VISIBLE);
		}
		// The old loader is destroyed before a replacement is created, so switching tabs quickly
		// does not leave the previous loader attached to the same list view.
		if (currentNextPageLoader != null) {
			currentNextPageLoader.destroy();
		}
		// When checkOutOfData returns true no loader is created, and the progress bar shown above
		// stays visible.
		if (!StateUtil.checkOutOfData(mMyActivity)) {
			this.currentNextPageLoader = new MyNextPageLoader(mMyActivity,
					mAdapterView, null, function, mParams);
			currentNextPageLoader.showPageOne();
		}
	}
	
	public View getView() {
		return this.myPersonalOrderView;
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Posted through the activity, like every visibility change in this class, so it can be
		// called from loader callbacks.
		mMyActivity.post(new Runnable() {

			@Override
			public void run() {
				mDataLoadProgress.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 关闭进度条
	 */
	private void goneProgressBar() {
		mMyActivity.post(new Runnable() {
			@Override
			public void run() {
				mDataLoadProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示订单的列表
	 */
	private void showOrderListView(final AbsListView listView) {
		mMyActivity.post(new Runnable() {

			@Override
			public void run() {
				listView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 关闭订单的列表
	 */
	private void goneOrderListView(final AbsListView listView) {
		mMyActivity.post(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Created as a field initializer, so it already exists when init registers it on the radio
	 * group.
	 */
	private CheckedChangeListener radioGroupListener = new CheckedChangeListener();

	/*
	 * 单选组的监听器 来决定ListView显示哪一类订单
	 */
	class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		/**
		 * When set through setOldFlag, the next non-negative check change is swallowed once
		 * without loading.
		 */
		private boolean oldFlag;
		/**
		 * Starts at -1 so the first real tab check always passes the duplicate test; old records
		 * the tab that was checked before the latest change.
		 */
		private int mNow = -1;
		private int old = -2;

		public int getOld() {
			return old;
		}

		public void setmNow(int mNow) {
			this.mNow = mNow;
		}

		public void setOldFlag(boolean oldFlag) {
			this.oldFlag = oldFlag;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// RadioGroup reports -1 when the check is cleared; that case loads nothing.
			if (checkedId < 0) {
				return;
			}
			if (oldFlag) {
				oldFlag = false;
				return;
			}
			// Re-selecting the tab already shown does nothing, avoiding a redundant reload.
			if (mNow == checkedId) {
				return;
			}
			old = mNow;
			mNow = checkedId;
			// The unpaid tab maps to "waite4Payment" and the unfinished tab to "unfinishedOrder";
			// any other id means all orders in the chosen month range, the only tab where the
			// month button is visible.
			switch (checkedId) {
			case R.id.my_personal_my_no_pay_order:
				mFunctionId = "waite4Payment";
				mBeforeMouthOrderButton.setVisibility(View.INVISIBLE);
				break;
			case R.id.my_personal_my_order_search:
				mFunctionId = "unfinishedOrder";
				mBeforeMouthOrderButton.setVisibility(View.INVISIBLE);
				break;
			default:
				mFunctionId = mAllOrderFunctionId;
				mBeforeMouthOrderButton.setVisibility(View.VISIBLE);
				break;
			}
			showOneMonthListView(mFunctionId);

		}

	}

	/**
	 * Loader bound to one function id for its whole life; a tab or month change creates a new
	 * instance instead of changing this one.
	 */
	public class MyNextPageLoader extends NextPageLoader {

		private MyActivity mMyActivity;
		private AbsListView mListView;
		private String mFunctioId;

		public MyNextPageLoader(MyActivity myActivity, AbsListView listView,
				View loadingView, String functionId, JSONObject params) {
			super(myActivity, listView, loadingView, functionId, params);
			mMyActivity = myActivity;
			this.mFunctioId = functionId;
			mListView = listView;
			setPageSize(50);
			// The list stays invisible until toList parses a page and posts it visible.
			goneOrderListView(mListView);
		}

		@Override
		protected HttpSetting getHttpSetting() {
			HttpSetting httpSetting = new HttpSetting();
			httpSetting.setFunctionId(functionId);
			httpSetting.setJsonParams(getParams());
			httpSetting.setNotifyUser(false);
			return httpSetting;
		}

		@Override
		protected MySimpleAdapter createAdapter(final MyActivity myActivity,
				AdapterView view, ArrayList<?> itemList) {
			final AdapterView tmView = view;
			int itemId;
			if ("unfinishedOrder".equals(mFunctioId)) {
				itemId = R.layout.order_quick_check_list_item;
			} else {
				itemId = R.layout.order_list_item;
			}
			MySimpleAdapter mySimpleAdapter = new MySimpleAdapter(myActivity,
					itemList, itemId, new String[] { "productList" },
					new int[] { R.id.product_gallery_order_layout }) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Binds every order row: the publish button, the payment or tracking button,
					// click listeners, order id, price, time, status and, for unfinished orders,
					// the latest message.
					View view = super.getView(position, convertView, parent);
					Product product = (Product) getItem(position);
					TextView mOrderId = (TextView) view
							.findViewById(R.id.order_item_Text);
					Button listItemButton = (Button) view
							.findViewById(R.id.order_item_payment_button);
					final Button publishButton = (Button) view
							.findViewById(R.id.order_item_publish_button);
					final String publishUrl = product.getPublishUrl();
					// Only some row layouts contain the publish button, hence the null check.
					if (publishButton != null) {
						// isPublish -1 hides the button, 0 makes it clickable only when a publish
						// URL exists, 1 shows it disabled as already reviewed; the tag keeps the
						// original label so a recycled row that showed the reviewed text gets its
						// label back in case 0.
						switch (product.isPublish()) {
						case -1: // 发布按钮关闭
							publishButton.setVisibility(View.GONE);
							break;
						case 0:
							if (TextUtils.isEmpty(publishUrl)) {
								publishButton.setVisibility(View.GONE);
							} else {
								publishButton.setOnClickListener(new View.OnClickListener() {

									private WebDialog webDialog;


									@Override
									public void onClick(View v) {
										// Disabled until the browser-ready callback re-enables it,
										// so repeated taps do not start several URL queries.
										publishButton.setEnabled(false);
										// The WebDialog is created once per listener, and its
										// close button reloads the current list before dismissing,
										// so a new review state is fetched.
										if (webDialog == null) {
											webDialog = new WebDialog();
											webDialog
													.setCloseBtnListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// 重新加载列表
															showOneMonthListView(mFunctionId);
															webDialog.dismiss();
														}
													});
										}
										// The publish URL is sent under the key "to"; the resolved
										// URL is shown in the web dialog on the activity's thread.
										URLParamMap param = new URLParamMap();
										param.put("to", publishUrl);
										CommonUtil
												.queryBrowserUrl(
														"to",
														param,
														new CommonUtil.BrowserUrlListener() {

															@Override
															public void onComplete(
																	final String url) {
																myActivity
																		.post(new Runnable() {

																			@Override
																			public void run() {
																				webDialog
																						.showWeb(
																								mContext.getString(R.string.comment_my_order_discuss),
																								url);

																			}

																		});
															}
														},
														new CommonUtil.BrowserOpenReadyListener() {

															@Override
															public void onComplete(
																	int type) {
																myActivity
																		.post(new Runnable() {

																			@Override
																			public void run() {
																				publishButton
																						.setEnabled(true);
																			}

																		});
															}
														});

									}
								});
								if (publishButton.getTag() != null) {
									publishButton.setText((CharSequence) publishButton.getTag());
								}
								publishButton.setEnabled(true);
								publishButton.setVisibility(View.VISIBLE);
							}
							break;
						case 1:
							if (publishButton.getTag() == null) {
								publishButton.setTag(publishButton.getText());
							}
							publishButton.setText("已经评价");
							publishButton.setEnabled(false);
							publishButton.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
					String buttonText;
					// Unpaid orders get the payment-type name on a white-text pay button, with the
					// post-pay confirm name replaced by the order-list wording; all other lists
					// show the tracking label.
					if ("waite4Payment"
							.equals(mFunctioId)) {
						int paymentType = Integer.valueOf(product
								.getmPaymentType());
						buttonText = PaymentInfo.getPaymentName(paymentType);
						if(mContext.getString(R.string.pg_post_paytype_confirm).equals(buttonText)){
							buttonText = mContext.getString(R.string.pg_my_order_post_paytype_confirm);
						}
						listItemButton.setTextColor(mContext.getResources().getColor(R.color.white));
						listItemButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.android_my_order_no_pay_button));
					} else {
						buttonText = mContext
								.getString(R.string.comment_my_order_track);
					}
					// This text is what checkLogisticsButtonListener compares to choose its
					// action, so it must match one of the string resources checked there.
					listItemButton.setText(buttonText);
					Gallery gallery = (Gallery) view
							.findViewById(R.id.product_gallery_order);

					// Both a row click and a gallery item click open the details popup for this
					// row's position in mProductArrayList.
					view.setOnClickListener(new ListviewItemListener(
							mAdapterView, position));
					final int tPosition = position;
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							OrderDetailsPopupWindow dialog = new OrderDetailsPopupWindow(
									mMyActivity, tmView, tPosition,
									mProductArrayList, listener);

							showCustemDialog(dialog);
						}
					});

					// A null sub-order flag is treated as false; sub-orders get the sub-order
					// suffix after the order id.
					Boolean subOrderFlag = product.getSubOrderFlag();
					if (subOrderFlag == null) {
						subOrderFlag = false;
					}
					if (subOrderFlag) {
						mOrderId.setText(new StringBuilder().append(product
								.getOrderId())
								.append(mContext.getString(R.string.pg_my_orders_suborder))
								.toString());
					} else {
						mOrderId.setText(product.getOrderId());
					}
					TextView mOrderPrice = (TextView) view
							.findViewById(R.id.order_item_totalPrice);
					mOrderPrice.setText("¥" + product.getOrderPrice());
					TextView mOrderSubtime = (TextView) view
							.findViewById(R.id.order_item_subtime);
					String subTime = product.getOrderSubtime();
					mOrderSubtime.setText(subTime);
					TextView morderStatusTextView = (TextView) view
							.findViewById(R.id.order_item_status);
					String orderStatus = product.getOrderStatus();
					// A status longer than 10 characters gets a newline inserted at index 9; for
					// example a 12-character status shows as its first 9 characters, a line break,
					// then the last 3.
					if (orderStatus != null && orderStatus.length() > 10) {// 添加换行控制
						StringBuffer orderStatusBuffer = new StringBuffer(
								orderStatus);
						orderStatusBuffer.insert(9, "\n");
						orderStatus = orderStatusBuffer.toString();
					}
					morderStatusTextView.setText(orderStatus);
					listItemButton
							.setOnClickListener(new checkLogisticsButtonListener(
									mAdapterView, position, listItemButton));
					// Only the unfinished-order row layout has the message and message-time views.
					if ("unfinishedOrder"
							.equals(mFunctioId)) {// 订单未完成的列表，动态的添加一些东西
						TextView messageTime = (TextView) view
								.findViewById(R.id.order_product_item_messageTime);
						TextView message = (TextView) view
								.findViewById(R.id.order_product_item_message);
						message.setText(product.getOrderMessage());
						messageTime.setText(product.getOrderMessageTime());
					}

					return view;
				}

				/*
				 * ListView中的item的监听器，显示订单的详情的dialog
				 */
				class ListviewItemListener implements View.OnClickListener {

					private AdapterView mParentAdapterView;
					private int mPosition;

					public ListviewItemListener(AdapterView parent, int position) {
						this.mParentAdapterView = parent;
						this.mPosition = position;
					}

					@Override
					public void onClick(View v) {
						OrderDetailsPopupWindow dialog = new OrderDetailsPopupWindow(
								mMyActivity, mParentAdapterView, mPosition,
								mProductArrayList, listener);
						showCustemDialog(dialog);
					}
				}

				/**
				 * 列表项中物流查询/支付按钮的监听器
				 */
				class checkLogisticsButtonListener implements View.OnClickListener {

					private AdapterView mParentAdapterView;
					private int mPosition;
					private Button mlistItemButton;

					public checkLogisticsButtonListener(AdapterView parent,
							int position, Button listItemButton) {
						this.mParentAdapterView = parent;
						this.mPosition = position;
						mlistItemButton = listItemButton;
					}

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.order_item_payment_button) {
							if(mContext.getString(R.string.comment_my_order_track).equals(mlistItemButton.getText()) ){
							OrderDetailsPopupWindow dialog = new OrderDetailsPopupWindow(
									mMyActivity, mParentAdapterView, mPosition,
									OrderConstant.TYPE_CHECK_LOGISTICS,
									mProductArrayList, listener);
							showCustemDialog(dialog);
							}else if( mContext.getString(R.string.online_pay_money).equals(mlistItemButton.getText())){//网银支付
								Product product = (Product) mParentAdapterView.getAdapter().getItem(mPosition);//我们获取到Product
								int paymentType = Integer.valueOf(product
										.getmPaymentType());
								String status = PaymentInfo.getPaymentName(paymentType);
								//然后在此进行网银支付
								OrderDetailDialogLayout orderDetailDialogLayout = new OrderDetailDialogLayout(mMyActivity);
								// Online pay is enabled only when the product's payment name also
								// equals the online-pay label.
								orderDetailDialogLayout.setOnlinePay(mContext.getString(R.string.online_pay_money).equals(status));
								orderDetailDialogLayout.handlerOnlinePay(product);
							}else if(mContext.getString(R.string.pg_my_order_post_paytype_confirm).equals(mlistItemButton.getText())){
								OrderDetailsPopupWindow dialog = new OrderDetailsPopupWindow(
										mMyActivity, mParentAdapterView, mPosition,
										OrderConstant.TYPE_POST_PAY_CONFIRM,
										mProductArrayList);
								showCustemDialog(dialog);
							}
						}
					}
				}
			};
			// Custom binding applies only to the gallery layout sub-view; subBind returns false
			// for any other sub-view.
			mySimpleAdapter
					.setViewBinder(new SimpleSubViewBinder(
							new SimpleImageProcessor()) {

						@Override
						protected boolean subBind(
								SimpleBeanAdapter.SubViewHolder subViewHolderData) {
							boolean res = false;
							View subView = subViewHolderData.getSubView();
							Object subData = subViewHolderData.getSubData();
							if (subView.getId() == R.id.product_gallery_order_layout) {
								res = true;
								TextView mOrderName = (TextView) subView
										.findViewById(R.id.order_product_item_name);
								ImageView mProductImageView = (ImageView) subView
										.findViewById(R.id.product_list_item_image);
								Gallery mOrderImageGallery = (Gallery) subView
										.findViewById(R.id.product_gallery_order);
								@SuppressWarnings("unchecked")
								ArrayList<Product> productDetailList = (ArrayList<Product>) subData;
								if (null != productDetailList
										&& productDetailList.size() > 0) {
									Product product;
									// More than one product shows an image gallery; exactly one
									// shows its name and a single image; a null or empty product
									// list leaves the views as they are.
									if (productDetailList.size() > 1) {
										mOrderName.setVisibility(View.GONE);
										mProductImageView
												.setVisibility(View.GONE);
										mOrderImageGallery
												.setVisibility(View.VISIBLE);
										setGallery(mOrderImageGallery,
												productDetailList);
									} else {
										product = productDetailList.get(0);
										mOrderName.setVisibility(View.VISIBLE);
										mProductImageView
												.setVisibility(View.VISIBLE);
										mOrderImageGallery
												.setVisibility(View.GONE);
										mOrderName.setText(product.getName());
										String imageUrl = product.getImageUrl();
										GlobalImageCache.ImageState imageState = GlobalImageCache
												.getImageState(new GlobalImageCache.BitmapDigest(
														imageUrl));
										// A copy of the row's holder, pointed at the image view
										// and the image URL, lets the image processor load this
										// one picture.
										SimpleBeanAdapter.SubViewHolder imageViewHolder = new SimpleBeanAdapter.SubViewHolder(
												subViewHolderData);

										imageViewHolder
												.setSubViewId(mProductImageView
														.getId());
										imageViewHolder.setSubData(imageUrl);
										imageViewHolder
												.setSubView(mProductImageView);

										getSimpleImageProcessor().show(
												imageViewHolder, imageState);
									}

								}
							}
							return res;
						}

						// Reuses the gallery's adapter when the row view already has one and
						// replaces its data; otherwise it creates one with MySimpleImageProcessor.
						// It is only called with more than one product, so selecting index 1
						// always picks an existing item.
						private void setGallery(Gallery gallery,
								ArrayList<Product> productDetailList) {
							MySimpleAdapter adapter = (MySimpleAdapter) gallery
									.getAdapter();
							if (null == adapter) {
								adapter = new MySimpleAdapter(
										mMyActivity,
										new LinkedList(),
										R.layout.order_product_img_item,
										new String[] { "imageUrl" },
										new int[] { R.id.imageurl });
								adapter.setViewBinder(new SimpleSubViewBinder(
										new MySimpleImageProcessor()));
								adapter.addAllBean(productDetailList);
								gallery.setAdapter(adapter);
							} else {
								adapter.replaceAllBean(productDetailList);
							}
							adapter.notifyDataSetChanged();
							gallery.setSelection(1);

						}

					});
			// The progress bar is hidden once the first adapter is built.
			goneProgressBar();
			return mySimpleAdapter;
		}

		/**
		 * Overridden as a no-op, so this loader never changes the list's selection.
		 */
		@Override
		public void setSelection(int postion) {
		}

		
		/**
		 * After any response completes the reload panel is hidden, posting only when it is
		 * currently visible.
		 */
		@Override
		public void onEnd(HttpResponse httpResponse) {
			super.onEnd(httpResponse);
			if(reLoadLayout.getVisibility() != View.GONE) {
				mMyActivity.post(new Runnable() {
					
					@Override
					public void run() {
						reLoadLayout.setVisibility(View.GONE);
					}
				});
			}
		}
		
		/**
		 * 显示错误
		 */
		@Override
		protected void showError() {
			 goneProgressBar();
			 final int size = getListSize();
			 mMyActivity.post(new Runnable() {
				
				@Override
				public void run() {
					 reLoadLayout.setVisibility(View.VISIBLE);
					 if (size <= 0) {
							my_personal_data_empty.setVisibility(View.VISIBLE);
						}	
				}
			});
		}

		@Override
		protected ArrayList<?> toList(HttpResponse httpResponse) {
			JSONObjectProxy jsonObject = httpResponse.getJSONObject();
			ArrayList<Product> list = null;
			try {
				list = Product.toList(jsonObject.getJSONArrayOrNull("orderList"), 6);
				if (mProductArrayList == null) {
					mProductArrayList = list;
				} else {
					mProductArrayList.addAll(list);
				}
				showOrderListView(mListView);
				mMyActivity.post(new Runnable() {
					
					@Override
					public void run() {
						if (null != mProductArrayList
								&& mProductArrayList.size() > 0) {
							my_personal_data_empty.setVisibility(View.GONE);
						} else {
							// Example: after switching from "waite4Payment" to "unfinishedOrder",
							// a late empty response from the old loader has an id that differs
							// from mFunctionId, so the empty text stays hidden.
							if (mFunctionId.equals(mFunctioId)) {
								my_personal_data_empty
										.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
				mMyActivity.post(new Runnable() {
					
					@Override
					public void run() {						
						my_personal_data_empty.setVisibility(View.VISIBLE);
					}
				});
			}
			return list;
		}

	}

	/**
	 * Image processor for gallery thumbnails: getItemView returns the item view only when the
	 * holder's URL still equals the image URL of the product now at that adapter position, and
	 * null otherwise, so a recycled gallery cell does not receive an image loaded for a different
	 * product.
	 */
	private static class MySimpleImageProcessor extends SimpleImageProcessor {

		@Override
		protected UIRunnable provideUIRunnable(
				SimpleBeanAdapter.SubViewHolder subViewHolder,
				GlobalImageCache.ImageState imageState) {
			return new MyUIRunnable(subViewHolder, imageState);
		}

		private static class MyUIRunnable extends UIRunnable {

			public MyUIRunnable(
					SimpleBeanAdapter.SubViewHolder subViewHolder,
					GlobalImageCache.ImageState imageState) {
				super(subViewHolder, imageState);
			}

			@Override
			protected View getItemView() {

				boolean isValid = false;
				View itemView = null;

				SimpleBeanAdapter.SubViewHolder subViewHolder = getSubViewHolder();
				int position = subViewHolder.getPosition();
				Product product = (Product) subViewHolder
						.getAdapter().getItem(position);

				if (null != product) {

					Object subViewHolderDataUrl = subViewHolder
							.getSubData();
					String productUrl = product.getImageUrl();

					if (subViewHolderDataUrl.equals(productUrl)) {
						isValid = true;
					}

				}

				if (isValid) {
					itemView = super.getItemView();
				}

				return itemView;
			}

		}

	}

}
