package com.weltetia.app.pad.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.jdmath.JDMath;
import com.weltetia.app.pad.utils.ui.JDDialog;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.controller.ProductDetailController;
import com.weltetia.common.entity.CityMode1;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.ProvinceMode1;
import com.weltetia.common.entity.show.ProductShow;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ProductDetailFragment extends MyActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		CursorInterface, View.OnTouchListener {
	/**
	 * Static, so the last checked id is shared by all instances.
	 */
	private static int check_radio_button_id = 0;
	private MyActivity myActivityContext;

	private View view;
	private Resources resources;
	private long id;
	private Product product;
	private JSONObject params;

	// 商品详情控制器
	private ProductDetailController mProductDetailController;

	// 3个layout
	private RelativeLayout product_detail_buy_ask,//购买咨询
			product_detail_comment,//评论晒单
			product_detail_discuss;//讨论

	CompoundButton mButtonView;

	private ImageView product_share_button,//分享按钮
			product_collect_button;//收藏
	private Button product_add_to_cart_button,//加入购物车
			product_easy_button;//简单购买

	private TextView product_jd_price_value,//京东价
			product_stock_result,//库存结果
			product_stock_province_choosed;//选择库存地区

	private JDDialog dialogComment, dialogDiscuss, dialogBuyAsk;

	private LinearLayout product_detail_extra_message_group_cursor;
	private TabHost product_detail_left_tabhost;

	/**
	 * Index 0 is the comment page, 1 the discussion page and 2 the buy-ask page. A slot turns true
	 * once its page is built, so each page is built only once. The elements are boxed and unboxed
	 * in onCheckedChanged, so all three must be non-null before any tab is checked.
	 */
	private Boolean[] hasInitialProductDetail;

	private boolean isAlreadyStatClick;

	private int mProvinceSelectId;

	private int mDefaultProvinceId;
	private int mDefaultCityId;

	private void initCollectButton() {
		// 是否已收藏
		if (LoginUser.hasLogin() && product.isFavorited()) {
			post(new Runnable() {
				@Override
				public void run() {
					product_collect_button
							.setBackgroundResource(R.drawable.product_detail_pressed);
				}
			});
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					product_collect_button
							.setBackgroundResource(R.drawable.product_detail_button_selector);
				}
			});
		}

		product_collect_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable collect = new Runnable() {
					@Override
					public void run() {
						// The request is skipped when the product is already collected or has no
						// id, so clicking a collected item sends nothing.
						if (!product.isFavorited() && product.getId() != null) {
							mProductDetailController.addFavorite(product
									.getId(),
									new ProductDetailController.ProductDetailListener() {
										@Override
										public void onFinish(
												final Product pProduct,
												int resultCode, boolean fromCache) {
											final String msg = pProduct
													.getAddFavoriteMsg();
											// The toast and the button state change only when the
											// server returns a non-empty message. An empty message
											// leaves the button as it was.
											if (!TextUtils.isEmpty(msg)) {
												post(new Runnable() {
													@Override
													public void run() {
														JDToast.toast(
																getActivity(),
																msg,
																Toast.LENGTH_SHORT);
														if (pProduct
																.isFavorited()) {// 已经收藏
															product_collect_button
																	.setBackgroundResource(R.drawable.product_detail_pressed);
														} else {
															product_collect_button
																	.setBackgroundResource(R.drawable.product_detail_button_selector);
														}
													}
												});
											}
										}
									});
						}
					}
				};
				if (!LoginUser.hasLogin()) {
					// 提示登陆
					JDToast.toast(getActivity(),
							R.string.product_collect_must_login,
							Toast.LENGTH_SHORT);
					// When logged out, the collect runnable is handed to LoginControl instead of
					// running now, and the login dialog is shown on the next post.
					LoginControl.startLoginTask(collect);
					post(new Runnable() {
						@Override
						public void run() {
							LoginAndRegister mLoginAndRegister = new LoginAndRegister(
									myActivityContext.getActivity());
							mLoginAndRegister.showDialog();
						}
					});

				} else {
					collect.run();
				}

			}
		});
	}

	/**
	 * 判断立即购买和加入购物车按钮等是否可用
	 */
	private void checkBuyButtonState() {
		post(new Runnable() {
			@Override
			public void run() {
				// A null stock flag counts as out of stock. On that path both buttons are
				// disabled, and the easy-buy button is re-enabled only through queryCanEasybuy.
				if (product.getProvinceStockFlag() != null
						&& product.getProvinceStockFlag()) {
					product_add_to_cart_button.setEnabled(true);
					product_add_to_cart_button.setTextColor(Color.WHITE);
					queryCanEasybuy();
				} else {
					product_add_to_cart_button.setEnabled(false);
					product_add_to_cart_button.setTextColor(resources
							.getColor(R.color.car_button_disable_color));

					product_easy_button.setEnabled(false);
					product_easy_button.setTextColor(resources
							.getColor(R.color.car_button_disable_color));
				}
			}
		});
	}

	private void initProvinceClick() {
	}

	/**
	 * 直接选择省市的方式，显示库存状况
	 */
	private void showDirectStockRunnableMethod() {
		post(new Runnable() {
			@Override
			public void run() {
				ProductShow mProductShow = new ProductShow(getThisActivity(),
						product);
				product_jd_price_value
						.setText(mProductShow.getJdPrice(
								null,
								getResources().getColor(
										R.color.product_detail_commen_textcolor)));

				String stockResultString = product.getProvinceStockContent();
				product_stock_result
						.setText(stockResultString == null ? ""
								: stockResultString);

				String stock_province_name = product.getProvinceName()
						+ addString(product.getCityName())
						+ addString(product.getCountyName())
						+ addString(product.getTownName());
				// An empty name keeps whatever text was shown before.
				if (!TextUtils.isEmpty(stock_province_name)) {
					product_stock_province_choosed.setText(stock_province_name);
				}

				checkBuyButtonState();
			}
		});
	}

	private void updatePromise(final String text) {
		post(new Runnable() {
			@Override
			public void run() {
				// Empty text leaves the view's visibility and text unchanged.
				if (!TextUtils.isEmpty(text)) {
					product_stock_result.setVisibility(View.VISIBLE);
					product_stock_result.setText(text);
				}
			}
		});
	}

	/**
	 * Returns "" for null or empty input, otherwise the input unchanged. No separator is added, so
	 * "A" + "B" gives "AB".
	 */
	private String addString(String addString) {
		String returnString = "";
		if (!TextUtils.isEmpty(addString)) {
			returnString += addString;
		}
		return returnString;
	}

	private <T> MySimpleAdapter getAdapter(List<T> data,
			String keyName, final int defaultId) {
		MySimpleAdapter adapter = new MySimpleAdapter(this, data,
				R.layout.product_detail_list_text_layout, new String[] { keyName },
				new int[] { R.id.product_detail_list_text }) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Row views are recycled, so both branches must run: every row is reset to the
				// selector unless it sits at the highlighted position.
				View view = super.getView(position, convertView, parent);
				if (position == defaultId) {
					view.setBackgroundColor(getResources().getColor(
							R.color.product_detail_popupwindow_list_focus));
				} else {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.product_detail_popup_listview_selector));
				}
				return view;
			}
		};
		return adapter;
	}

	private PopupWindow showPopupWindow(View pParent,
			AdapterView.OnItemClickListener pItemClickListener, MySimpleAdapter pAdapter,
			final int defaultId) {
		PopupWindow mPopupWindow = null;
		View root = InflateUtil
				.inflate(R.layout.product_detail_layout_stock, null);

		final ImageView mScroll1 = (ImageView) root.findViewById(R.id.scroll_1);
		final ImageView mScroll2 = (ImageView) root.findViewById(R.id.scroll_2);
		final ImageView mScroll3 = (ImageView) root.findViewById(R.id.scroll_3);
		final ImageView mScroll4 = (ImageView) root.findViewById(R.id.scroll_4);

		mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.LTGRAY));

		ViewPager mViewPager = (ViewPager) root
				.findViewById(R.id.product_detail_layout_stock_viewPager);
		final MySimpleAdapter fAdapter = pAdapter;
		final AdapterView.OnItemClickListener fItemClickListener = pItemClickListener;
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// The fixed count of 4 matches the four scroll indicator images handled below.
				return 4;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A page is looked up by its Integer position tag and created only on first
				// request. destroyItem does nothing, so built grids stay in the container and are
				// reused rather than added twice.
				View currentView = container.findViewWithTag(position);
				if (currentView == null) {
					GridView jdLocationGridView = new GridView(
							getThisActivity());
					currentView = jdLocationGridView;
					jdLocationGridView.setNumColumns(4);
					jdLocationGridView
							.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					jdLocationGridView.setAdapter(fAdapter);
					jdLocationGridView.setSelection(defaultId);
					jdLocationGridView.setOnItemClickListener(fItemClickListener);
					jdLocationGridView.setTag(position);
					((ViewPager) container).addView(currentView);
				}
				return currentView;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private void setCurrentScroll(int index) {
				// If the layout lacks any indicator image, page changes leave the indicators
				// untouched.
				if (mScroll1 == null || mScroll2 == null || mScroll3 == null
						|| mScroll4 == null) {
					return;
				}

				mScroll1.setVisibility(index == 0 ? View.VISIBLE
						: View.INVISIBLE);
				mScroll2.setVisibility(index == 1 ? View.VISIBLE
						: View.INVISIBLE);
				mScroll3.setVisibility(index == 2 ? View.VISIBLE
						: View.INVISIBLE);
				mScroll4.setVisibility(index == 3 ? View.VISIBLE
						: View.INVISIBLE);
			}

			@Override
			public void onPageSelected(int arg0) {
				setCurrentScroll(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Anchored one pixel to the right of pParent's lower left corner.
		mPopupWindow.showAsDropDown(pParent, 1, 0);

		return mPopupWindow;
	}

	/**
	 * 展开购物咨询里面的购买种类
	 */
	private PopupWindow showBuyaskKindPopupWindow(final View pParent,
			AdapterView.OnItemClickListener pItemClickListener, MySimpleAdapter pAdapter,
			int defaultId) {
		PopupWindow mPopupWindow = null;
		View root = InflateUtil.inflate(
				R.layout.product_detail_layout_forpopupwindow, null);

		mPopupWindow = new PopupWindow(
				root,
				(int) getResources()
						.getDimension(
								R.dimen.product_detail_list_for_popupwindow_width)
						+ 50, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background is set so outside touches and the back key can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		final ListView colorListView = (ListView) root
				.findViewById(R.id.product_detail_list_for_popupwindow);
		colorListView.setOnItemClickListener(pItemClickListener);

		final MySimpleAdapter fAdapter = pAdapter;
		final int fDefaultId = defaultId;
		final PopupWindow fPopupWindow = mPopupWindow;
		// Deferred with post so pParent's width and window location are read later rather than
		// during this call. The popup is then resized to pParent's width, replacing the dimension
		// + 50 width given at construction.
		post(new Runnable() {
			@Override
			public void run() {
				colorListView.setAdapter(fAdapter);
				colorListView.setSelection(fDefaultId);
				int[] location = new int[2];
				pParent.getLocationInWindow(location);
				fPopupWindow.setWidth(pParent.getWidth());
				// If the buy-ask dialog or its window is unavailable, the exception is swallowed
				// and the popup is simply not shown.
				try {
					fPopupWindow.showAtLocation(dialogBuyAsk.getWindow()
							.getDecorView(), Gravity.TOP | Gravity.LEFT,
							location[0], location[1] + pParent.getHeight());
				} catch (Exception error) {
				}
			}
		});

		return mPopupWindow;
	}

	private int getDefaultProvinceId() {
		// 0 means not loaded yet, so a stored value of 0 is re-read from preferences on every
		// call.
		if(mDefaultProvinceId != 0){
			return mDefaultProvinceId;
		}
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		mDefaultProvinceId = sp.getInt("PROVINCE_ID_MODE_1",0);
		return mDefaultProvinceId;
	}

	private int getDefaultCityId() {
		if(mDefaultCityId != 0){
			return mDefaultCityId;
		}
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		mDefaultCityId = sp.getInt("CITY_ID_MODE_1",0);
		return mDefaultCityId;
	}

	private String[] getProvinceStringArray() {
		ArrayList<ProvinceMode1> provinceStringArrayList = product
				.getProvinceMode1List();
		// The names array is parallel to the province list, so an array index is also a province
		// select id.
		String[] provinceStringArray = new String[provinceStringArrayList.size()];
		for (int i = 0; i < provinceStringArrayList.size(); i++) {
			provinceStringArray[i] = provinceStringArrayList.get(i).getName();
		}
		return provinceStringArray;
	}

	private String[] getCityStringArray() {
		ArrayList<CityMode1> cityStringArrayList = product
				.getProvinceMode1List().get(mProvinceSelectId).getChildren();
		String[] cityStringArray = new String[cityStringArrayList.size()];
		for (int i = 0; i < cityStringArrayList.size(); i++) {
			cityStringArray[i] = cityStringArrayList.get(i).getName();
		}
		return cityStringArray;
	}

	private int provinceId2SelectId(int provinceId) {
		Integer provinceSelectId = product.getProvinceMode1IndexById(provinceId);
		// An unknown province id falls back to index 0, the first province.
		if(null == provinceSelectId){
			provinceSelectId = 0;
		}
		return provinceSelectId;
	}

	private int cityId2SelectId(int cityId) {
		Integer citySelectId = product
				.getProvinceMode1List().get(mProvinceSelectId)
				.getCityMode1IndexById(cityId);
		if(null == citySelectId){
			citySelectId = 0;
		}
		return citySelectId;
	}
	
	/**
	 * Unlike the one-argument form, this overload finds the province from the given id rather than
	 * from mProvinceSelectId.
	 */
	private Integer cityId2SelectId(int provinceId,int cityId) {
		Integer citySelectId = product
				.getProvinceMode1List().get(provinceId2SelectId(provinceId))
				.getCityMode1IndexById(cityId);
		if(null == citySelectId){
			citySelectId = 0;
		}
		return citySelectId;
	}

	private int getDefaultProvinceSelectId() {
		return provinceId2SelectId(getDefaultProvinceId());
	}

	private int getDefaultCitySelectId() {
		return cityId2SelectId(getDefaultCityId());
	}

	private AlertDialog showSelector(String[] items, int defaultSelectItem,
			DialogInterface.OnClickListener onClickListener) {
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		return builder.setSingleChoiceItems(items, defaultSelectItem,
				onClickListener).show();
	}

	/**
	 * 发送点击详情页统计
	 */
	private void statClick() {
		// Sends the statistic at most once per instance.
		if (!isAlreadyStatClick) {
			isAlreadyStatClick = true;
			mProductDetailController.statClick(id);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



	@Override
	public void onResume() {
		super.onResume();
		if (product != null) {
			initCollectButton();

			// 判断是否可能简单购买
			if (!product.isCanEasyBuy()) {
				queryCanEasybuy();
			}
		}
		// The share button is made clickable on every resume, even when there is no product yet.
		product_share_button.setClickable(true);
	}

	private void queryCanEasybuy() {
		mProductDetailController
				.queryCanEasybuy(new ProductDetailController.ProductDetailListener() {
					@Override
					public void onFinish(Product mProduct, int resultCode,
							boolean fromCache) {
						// Only result code 4 updates the UI. Every other code is ignored.
						if (resultCode == 4) {
							// update UI
							showProductForEasyBuy();
						}
					}
				});
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * 移除所有LinearLayout子控件
	 */
	private void removeAllLinearLayout(ViewGroup linearLayout) {
		// Iterating backwards keeps the remaining indexes valid while children are removed.
		for (int i = linearLayout.getChildCount() - 1; i >= 0; i--) {
			final View child = linearLayout.getChildAt(i);
			if (child instanceof LinearLayout) {
				linearLayout.removeView(child);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Tabs are tagged with the button id as a string.
			product_detail_left_tabhost.setCurrentTabByTag(buttonView.getId() + "");
			InputMethodManager imm = (InputMethodManager) (myActivityContext
					.getThisActivity())
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			switch (buttonView.getId()) {
			case 2101:// 评论晒单
				if(!hasInitialProductDetail[0]){
					initAndShowCommentPage();
					hasInitialProductDetail[0] = true;
				}
				buttonView.setChecked(true);
				post(new Runnable() {
					@Override
					public void run() {
						mButtonView.setChecked(true);
					}
				});
				if(dialogComment == null){
					dialogComment = new JDDialog(myActivityContext.getActivity(), product_detail_comment);
					// Each dialog is created once and reused on later checks. It is sized to 70%
					// of the screen width and 80% of the height, so a 1280x800 screen gives
					// 896x640.
					dialogComment.initDialogSize((int)(DPIUtil.getWidth()*0.7),(int)(DPIUtil.getHeight()*0.8));
					dialogComment.setIsNeedAdjust(true);
				}
				dialogComment.show();
				break;
			case 2102:// 讨论
				if(!hasInitialProductDetail[1]){
					// The discussion drawables are initialised before the page that uses them is
					// built.
					DiscussItemDrawable.initElements(myActivityContext.getResources());
					initAndShowOrderPage();
					hasInitialProductDetail[1] = true;
				}
				buttonView.setChecked(true);
				post(new Runnable() {
					@Override
					public void run() {
						mButtonView.setChecked(true);
					}
				});
				if(dialogDiscuss == null){
					dialogDiscuss = new JDDialog(myActivityContext.getActivity(), product_detail_discuss);
					dialogDiscuss.initDialogSize((int)(DPIUtil.getWidth()*0.7),(int)(DPIUtil.getHeight()*0.8));
					dialogDiscuss.setIsNeedAdjust(true);
				}
				dialogDiscuss.show();
				break;
			case 2103:// 购买咨询
				if(!hasInitialProductDetail[2]){
					initAndShowBuyAskPage();
					hasInitialProductDetail[2] = true;
				}
				buttonView.setChecked(true);
				post(new Runnable() {
					@Override
					public void run() {
						mButtonView.setChecked(true);
					}
				});
				if(dialogBuyAsk == null){
					dialogBuyAsk = new JDDialog(myActivityContext.getActivity(), product_detail_buy_ask);
					dialogBuyAsk.initDialogSize((int)(DPIUtil.getWidth()*0.7),(int)(DPIUtil.getHeight()*0.8));
					dialogBuyAsk.setIsNeedAdjust(true);
				}
				dialogBuyAsk.show();
				break;
			// Any other button id is a plain tab. It is highlighted red and remembered in
			// check_radio_button_id and mButtonView. The dialog cases above re-check mButtonView,
			// so the last plain tab stays selected while a dialog is open.
			default:
				buttonView.setTextColor(getResources().getColor(
						R.color.product_red_text_color));
				product_detail_extra_message_group_cursor.findViewWithTag(
						buttonView.getId()).setBackgroundColor(
						getResources().getColor(R.color.product_red_text_color));
				check_radio_button_id = buttonView.getId();
				mButtonView = buttonView;
			}
		} else {
			buttonView.setTextColor(getResources().getColor(
					R.color.product_black_text_color));
			product_detail_extra_message_group_cursor.findViewWithTag(
					buttonView.getId()).setBackgroundColor(
					getResources().getColor(
							R.color.product_detail_navigation_below_bg_color));
		}
	}

	@Override
	public void createCursor(int size) {
		// A single item or none gets no cursor. The first cursor is red and the rest grey, and any
		// inflate failure stops the loop.
		if (size > 1) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			int cursolWidth = activity.getResources().getDimensionPixelSize(
					R.dimen.product_detail_cursor_width);
			int cursorMargin = JDMath.getCursorWidth(size, cursolWidth,
					DPIUtil.dip2px(30.0F), 6);
			for (int i = 0; i < size; i++) {
				try {
					View v = View.inflate(activity, R.layout.cursor_item, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							cursorMargin, DPIUtil.dip2px(5.0F));
					layoutParams.setMargins(3, 0, 3, 0);
					v.setLayoutParams(layoutParams);
					if (i == 0) {
						v.setBackgroundColor(0xffed0000);
					} else {
						v.setBackgroundColor(0xffe6e6e6);
					}
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touch events are never consumed here.
		return false;
	}

	@Override
	public void setCursorLayout(ViewGroup cursorLayout) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
