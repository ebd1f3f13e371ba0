/*
 * Shows a two-tab screen where the user picks coupons and gift cards for the order held by a
 * FillingOrderController, and writes the picks straight into that controller's OrderInfo. On
 * creation it builds the tabs, colors the radio buttons, shows the pay-password tip and asks the
 * controller for coupons. Gift cards are requested only when the gift radio is first checked.
 * Controller callbacks go through a FillingOrderListener whose fill methods hand doCoupon and
 * doGift to post, and those build the list adapters. Row check boxes, through MyListener, edit the
 * selected lists and keep counters so jing and dong coupons are never mixed and at most one dong
 * coupon stays selected. On back, a bundle with is_need_refresh is returned and computeMoney sets
 * CouponInfo's static canceled flag.
 */
package com.weltetia.app.pad.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.NeedShowAgainModule;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDImageView;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.CouponInfo;
import com.weltetia.common.entity.GiftCardInfo;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.entity.SecurityPayBlocksInfo;
import com.weltetia.common.entity.VirtualPayAvailableInfo;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 优惠券和礼品卡
 */
public class OrderCouponGiftFragment extends MyActivity implements
		OnCheckedChangeListener, OnClickListener, OnItemClickListener {

	private static final String TAG = "OrderCouponGiftFragment";

	private TabHost tabHost;

	private View allView;

	private RadioButton gift_radio;

	private RadioButton coupon_radio;

	private ListView couponList;

	private ListView giftList;

	private JDImageView coupon_iv;

	private JDImageView gift_iv;

	private RelativeLayout loadingView;

	private FillingOrderController orderController;

	private FillingOrderListener orderListener;

	/**
	 * Set only when a selected coupon or gift card list really changes, and returned to the caller
	 * under "is_need_refresh" in onBackPressed.
	 */
	private  boolean isNeedRefresh = false;

	private MySimpleAdapter couponAdapter;

	private MySimpleAdapter giftAdapter;

	private OrderInfo orderInfo;

	/**
	 * Sum of the discounts of the coupons already selected on entry, computed once in setData;
	 * computeMoney compares the sum on exit against it.
	 */
	private float selectedCouponTotalMoney = 0.0f;

	/**
	 * Stays true until doGift runs; while true, checking the gift radio requests gift data and
	 * builds the gift tip.
	 */
	private boolean firstLoad = true;

	/**
	 * True while jingNum is above zero; checkCouponJingDong uses it to block picking a dong
	 * coupon.
	 */
	private boolean isJingSelected = false;

	/**
	 * True while a dong row is the adapter's selected row; checkCouponJingDong uses it to block
	 * picking a jing coupon.
	 */
	private boolean isDongSelected = false;

	private boolean isGiftCardSelected = false;

	/**
	 * Number of checked jing coupons. doCoupon recounts it from the entry selection, and
	 * MyListener then raises or lowers it by one per check change.
	 */
	private int jingNum = 0;

	/**
	 * Number of selected gift cards. doGift recounts it, and giftCardCheckChange adjusts it;
	 * isGiftCardSelected turns false only when it drops back to zero.
	 */
	private int giftCardNum = 0;

	/**
	 * Every list read and every selection change below goes through this one OrderInfo, so the
	 * controller sees the edits without any copy back.
	 */
	public OrderCouponGiftFragment(FillingOrderController orderController) {
		this.orderController = orderController;
		orderInfo = orderController.getOrderInfo();
	}

	/**
	 * The order matters: initViews must run first, because setData reads tabHost and the radios,
	 * and loadCouponData passes the orderListener that initViews creates.
	 */
	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		allView = InflateUtil.inflate(R.layout.order_coupon_gift_fragment,
				container, false);
		initViews();
		setData();
		loadCouponData();
		return allView;
	}

	/**
	 * Both tab layouts are inflated into the TabHost content view before the tabs are added,
	 * because each TabSpec names a view id inside them. The radio buttons, not the tab indicators,
	 * switch tabs through onCheckedChanged.
	 */
	private void initViews() {
		allView.findViewById(R.id.common_back_layout).setOnClickListener(this);
		ImageView backBtn = (ImageView) allView
				.findViewById(R.id.common_back_btn);
		backBtn.setOnClickListener(this);
		TextView cartText = (TextView) allView.findViewById(R.id.common_title);
		cartText.setText(R.string.select_you_hui);
		loadingView = (RelativeLayout) allView
				.findViewById(R.id.coupon_gift_loading);
		tabHost = (TabHost) allView.findViewById(R.id.coupon_gift_tab_host);
		tabHost.setup();
		InflateUtil.inflate(R.layout.order_coupon_layout,
				tabHost.getTabContentView());
		InflateUtil.inflate(R.layout.order_gift_layout,
				tabHost.getTabContentView());
		TabSpec couponSpec = tabHost.newTabSpec("coupon");
		couponSpec.setIndicator(getString(R.string.you_hui_quan));
		couponSpec.setContent(R.id.order_coupon_layout);
		tabHost.addTab(couponSpec);
		TabSpec giftSpec = tabHost.newTabSpec("gift");
		giftSpec.setIndicator(getString(R.string.li_pin));
		giftSpec.setContent(R.id.order_gift_layout);
		tabHost.addTab(giftSpec);
		gift_radio = (RadioButton) allView.findViewById(R.id.order_gift_radio);
		gift_radio.setOnCheckedChangeListener(this);
		coupon_radio = (RadioButton) allView
				.findViewById(R.id.order_coupon_radio);
		coupon_radio.setOnCheckedChangeListener(this);
		couponList = (ListView) allView.findViewById(R.id.order_coupon_list);
		couponList.setOnItemClickListener(this);
		giftList = (ListView) allView.findViewById(R.id.order_gift_list);
		giftList.setOnItemClickListener(this);
		coupon_iv = (JDImageView) allView
				.findViewById(R.id.order_coupon_background);
		gift_iv = (JDImageView) allView.findViewById(R.id.order_gift_background);
		orderListener = getOrderListener();
	}

	/**
	 * Picks the radio colors and the tip for whichever tab is current. It then adds the entry
	 * selection's discounts to selectedCouponTotalMoney with +=, so it must run only once; for
	 * example, selected coupons of 10 and 5 give 15.
	 */
	private void setData() {
		String currTabTag = tabHost.getCurrentTabTag();
		if (TextUtils.equals(currTabTag, "coupon")) {
			coupon_radio.setTextColor(Color.WHITE);
			gift_radio.setTextColor(Color.BLACK);
			doCouponTips();
		} else if (TextUtils.equals(currTabTag, "gift")) {
			gift_radio.setTextColor(Color.WHITE);
			coupon_radio.setTextColor(Color.BLACK);
			doGiftTips();
		}

		ArrayList<CouponInfo> selectedCouponList = orderInfo
				.getSelectedCouponInfo();
		for (CouponInfo couponInfo : selectedCouponList) {
			selectedCouponTotalMoney += couponInfo.getDiscount();
		}

	}

	/**
	 * Recomputes the sum of the selected discounts and marks coupons canceled when it differs from
	 * the entry sum by 0.1 or more. For example, entry 15 and exit 15 give false, while entry 15
	 * and exit 5 give true. The tolerance absorbs float rounding.
	 */
	private void computeMoney() {
		float money = 0.0f;
		ArrayList<CouponInfo> selectedCouponList = orderInfo
				.getSelectedCouponInfo();
		for (CouponInfo couponInfo : selectedCouponList) {
			money += couponInfo.getDiscount();
		}
		if (Math.abs(money - selectedCouponTotalMoney) < 0.1f) {
			CouponInfo. setCouponCanceled(false);
		} else {
			CouponInfo. setCouponCanceled(true);
		}
	}

	/**
	 * The coupons come back asynchronously through orderListener.fillCoupon, which leads to
	 * doCoupon.
	 */
	private void loadCouponData() {
		orderController.onGetCoupon(orderListener);
	}

	private void loadGiftData() {
		orderController.onGetGift(orderListener);
	}

	/**
	 * onStart and onFinish show and hide the loading view around a request. The three fill
	 * callbacks hand their work to post instead of running it inline. addHttpSetting puts the
	 * controller's requests into this screen's asynchronous HTTP pool.
	 */
	private FillingOrderListener getOrderListener() {
		FillingOrderListener listener = new FillingOrderListener() {

			@Override
			public void onStart() {
				changeVisibility(loadingView, View.VISIBLE);
			}

			@Override
			public void fillVirtualPayAvailableInfo() {
				post(new Runnable() {

					@Override
					public void run() {
						doVirtualPayAvailable();
					}
				});
			}

			@Override
			public void fillCoupon() {
				post(new Runnable() {

					@Override
					public void run() {
						doCoupon();
					}
				});
			}

			@Override
			public void fillGift() {
				post(new Runnable() {

					@Override
					public void run() {
						doGift();
					}
				});
			}

			@Override
			public void onFinish() {
				changeVisibility(loadingView, View.GONE);
			}

			@Override
			public void addHttpSetting(HttpSetting httpSetting) {
				getHttpGroupaAsynPool().add(httpSetting);
			}
		};

		return listener;
	}

	/**
	 * A null availability flag counts as unavailable. sortCouponList filters the server list in
	 * place, so serverCouponList read afterwards holds only the available coupons, jing first and
	 * dong after.
	 */
	private void doCoupon() {
		boolean dongAvailable;
		boolean jingAvailable;
		VirtualPayAvailableInfo vtPayInfo = orderInfo
				.getVirtualPayAvailableInfo();
		Boolean dongCoupon = vtPayInfo.getDongCouponAvailable();
		Boolean jingCoupon = vtPayInfo.getJingCouponAvailable();

		if (dongCoupon != null && dongCoupon) {
			dongAvailable = true;
		} else {
			dongAvailable = false;
		}

		if (jingCoupon != null && jingCoupon) {
			jingAvailable = true;
		} else {
			jingAvailable = false;
		}

		sortCouponList(orderInfo.getServerListCouponInfo(), dongAvailable,
				jingAvailable);

		ArrayList<CouponInfo> serverCouponList = orderInfo
				.getServerListCouponInfo();

		ArrayList<CouponInfo> selctedCouponList = orderInfo
				.getSelectedCouponInfo();

		int num = serverCouponList.size();
		// The rows restore their checked state without MyListener, so the jing and dong state of
		// the coupons already selected on entry is set here.
		int dongPosition = -1;
		jingNum = 0;
		// contains here uses the list's equals matching, not the coupon-id match used when rows
		// restore their check boxes. When several selected dong coupons are present, the last
		// one's index wins.
		for (int i = 0; i < num; i++) {
			CouponInfo item = serverCouponList.get(i);
			if (selctedCouponList.contains(item)) {
				if (item.getCouponType().intValue() == 0) {
					jingNum++;
				} else if (item.getCouponType().intValue() == 1) {
					dongPosition = i;
				}
			}
		}
		isJingSelected = jingNum > 0;
		isDongSelected = dongPosition >= 0;
		
		// When filtering leaves no coupons, no adapter is set; the background image and the
		// no-data text are shown instead.
		if (num > 0) {

			couponAdapter = new MySimpleAdapter(getMainActivity(),
					serverCouponList, R.layout.order_coupon_item, new String[] {
							"discount", "quota", "scope" }, new int[] {
							R.id.coupon_money, R.id.coupon_need_consume_money,
							R.id.coupon_scope }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// The ViewHolder is cached in the view's tag, so the findViewById lookups
					// happen once per recycled row. Any exception is swallowed and the row is
					// returned as it is.
					View view = super.getView(position, convertView, parent);
					try {
						if (view != null) {
							ViewHolder viewHolder = (ViewHolder) view.getTag();
							if (viewHolder == null) {
								viewHolder = new ViewHolder();
								try {
									viewHolder.discount = (TextView) view
											.findViewById(R.id.coupon_money);

									viewHolder.leaveMoney = (TextView) view
											.findViewById(R.id.coupon_need_consume_money);
									viewHolder.checkBox = (CheckBox) view
											.findViewById(R.id.coupon_check_box);
									viewHolder.validityText = (TextView) view
											.findViewById(R.id.coupon_validity);
									viewHolder.imageView = (RelativeLayout) view
											.findViewById(R.id.coupon_item_image);
									viewHolder.nameText = (TextView) view
											.findViewById(R.id.coupon_item_name);
									viewHolder.valueText = (TextView) view
											.findViewById(R.id.coupon_item_value);
									view.setTag(viewHolder);
								} catch (Exception e) {

									return view;
								}

							}
							CouponInfo couponInfo = serverCouponList
									.get(position);
							viewHolder.discount.setText(CommonUtil
									.formatForMoney(String.valueOf(couponInfo
											.getDiscount())));
							viewHolder.leaveMoney.setText(CommonUtil
									.formatForMoney(String.valueOf(couponInfo
											.getQuota())));

							viewHolder.valueText
									.setTextSize(24.0f);
							// intValue drops the fraction, so a discount of 9.5 shows as "9" here,
							// while the money fields above show the formatted full value.
							viewHolder.valueText.setText(String
									.valueOf(couponInfo.getDiscount().intValue()));

							if (couponInfo.getCouponType().intValue() == 0) {
								viewHolder.nameText.setText("\u4eac\n\u5238");
								viewHolder.imageView
										.setBackgroundResource(R.drawable.coupon_jing_background_corners);
								view.findViewById(R.id.coupon_item_line)
										.setBackgroundResource(R.drawable.coupon_jing_dashed_line_y);
							} else if (couponInfo.getCouponType().intValue() == 1) {
								viewHolder.nameText.setText("\u4e1c\n\u5238");
								viewHolder.imageView
										.setBackgroundResource(R.drawable.coupon_dong_background_corners);
								view.findViewById(R.id.coupon_item_line)
										.setBackgroundResource(R.drawable.coupon_dong_dashed_line_y);
							}

							// The expiry text is the end time followed by the R.string.dao text,
							// and the whole string is colored red.
							SpannableStringBuilder builder = new SpannableStringBuilder();
							builder.append(couponInfo.getTimeEnd());
							builder.append(getString(R.string.dao));
							builder.setSpan(new ForegroundColorSpan(Color.RED),
									0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							// A new listener is made on every bind, capturing this row's position
							// and coupon. As a touch listener it vetoes mixing coupon types; as a
							// check listener it edits the selection.
							MyListener listener = new MyListener(position,
									couponInfo, MyListener.COUPON_FLAG);
							
							viewHolder.validityText.setText(builder);
							// The check listener is detached while the checked state is restored
							// below, so the restore does not go through MyListener.
							viewHolder.checkBox.setOnTouchListener(listener);
							viewHolder.checkBox.setOnCheckedChangeListener(null);
							
							// The checked state is restored from orderInfo's selected coupons,
							// matched by coupon id.
							selectCoupon(selctedCouponList, viewHolder.checkBox,
									couponInfo);
							viewHolder.checkBox.setOnCheckedChangeListener(listener);
						}
					} catch (Exception e) {

					}
					return view;
				}

				private void selectCoupon(
						ArrayList<CouponInfo> selctedCouponList,
						CheckBox checkBox, CouponInfo itemInfo) {
					// Returns false for an empty selection list, so the box is unchecked.
					if (isContained(selctedCouponList, itemInfo)) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}

				private boolean isContained(
						ArrayList<CouponInfo> selctedCouponList,
						CouponInfo itemInfo) {
					boolean contained = false;
					for (CouponInfo couponInfo : selctedCouponList) {
						if (equalCouponInfo(couponInfo, itemInfo)) {
							contained = true;
							break;
						}
					}
					return contained;
				}
			};

			// The row of the dong coupon selected on entry, or -1 when there is none.
			couponAdapter.setSelectionItem(dongPosition);
			couponList.setAdapter(couponAdapter);
		} else {
			coupon_iv.setVisibility(View.VISIBLE);
			TextView noDataView = (TextView) allView
					.findViewById(R.id.order_coupon_no_data);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Two nulls count as equal and a single null does not. Otherwise only the coupon ids are
	 * compared, with TextUtils.equals, so two null ids also count as equal.
	 */
	private boolean equalCouponInfo(CouponInfo couponInfo,
			CouponInfo itemInfo) {
		boolean same = true;
		if (couponInfo == null && itemInfo == null) {
			return same;
		}

		if (couponInfo == null || itemInfo == null) {
			same = false;
			return same;
		}

		if (!TextUtils.equals(couponInfo.getCouponId(), itemInfo.getCouponId())) {
			same = false;
		}
		return same;
	}

	/**
	 * Rebuilds the list in place with jing coupons (type 0) only when jing is available, then dong
	 * coupons (type 1) only when dong is available; any other type is dropped. For example, [dong
	 * A, jing B, dong C] with both available becomes [B, A, C], and with dong unavailable becomes
	 * [B].
	 */
	private void sortCouponList(ArrayList<CouponInfo> serverListCouponInfo,
			boolean dongAvailable, boolean jingAvaliable) {
		int num = serverListCouponInfo.size();
		if (num > 0) {
			ArrayList<CouponInfo> jingList = new ArrayList<CouponInfo>();
			ArrayList<CouponInfo> dongList = new ArrayList<CouponInfo>();

			for (CouponInfo coupon : serverListCouponInfo) {
				if (coupon.getCouponType().intValue() == 1 && dongAvailable) {
					dongList.add(coupon);
					continue;
				}

				if (coupon.getCouponType().intValue() == 0 && jingAvaliable) {
					jingList.add(coupon);
				}
			}

			serverListCouponInfo.removeAll(serverListCouponInfo);
			serverListCouponInfo.addAll(jingList);
			serverListCouponInfo.addAll(dongList);
		}
	}

	/**
	 * Clearing firstLoad stops later gift-radio checks from requesting again. giftCardNum counts
	 * the server gift cards whose id is in the selected list, and it is counted even when gift
	 * cards are unavailable.
	 */
	private void doGift() {
		firstLoad = false;
		ArrayList<GiftCardInfo> serverGiftList = orderInfo
				.getServerListGiftInfo();

		ArrayList<GiftCardInfo> selectedGiftList = orderInfo
				.getSelectedGiftInfo();

		int num = serverGiftList.size();
		giftCardNum = 0;
		for (GiftCardInfo gift : serverGiftList) {
			if (isGiftCardContained(gift)) {
				giftCardNum++;
			}
		}
		isGiftCardSelected = giftCardNum > 0;

		VirtualPayAvailableInfo vtPayInfo = orderInfo
				.getVirtualPayAvailableInfo();
		Boolean giftCard = vtPayInfo.getGiftCardAvailable();
		boolean giftCardAvailable;
		if (giftCard != null && giftCard) {
			giftCardAvailable = true;
		} else {
			giftCardAvailable = false;
		}

		// Rows are built only when the server list is non-empty and gift cards are flagged
		// available, with null counting as unavailable; otherwise the no-data views are shown.
		if (num > 0 && giftCardAvailable) {
			giftAdapter = new MySimpleAdapter(getMainActivity(),
					serverGiftList, R.layout.order_gift_item, new String[] {
							"discount", "leaveMoney" }, new int[] {
							R.id.gift_money, R.id.gift_left_money }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if (view != null) {
						try {
							ViewHolder viewHolder = (ViewHolder) view.getTag();
							if (viewHolder == null) {
								viewHolder = new ViewHolder();
								viewHolder.discount = (TextView) view
										.findViewById(R.id.gift_money);
								viewHolder.leaveMoney = (TextView) view
										.findViewById(R.id.gift_left_money);
								viewHolder.checkBox = (CheckBox) view
										.findViewById(R.id.gift_check_box);
								viewHolder.validityText = (TextView) view
										.findViewById(R.id.gift_validity);

								viewHolder.valueText = (TextView) view
										.findViewById(R.id.gift_item_value);

								view.setTag(viewHolder);
							}
							final GiftCardInfo giftInfo = serverGiftList
									.get(position);

							viewHolder.discount.setText(CommonUtil
									.formatForMoney(String.valueOf(giftInfo
											.getDiscount())));
							viewHolder.leaveMoney.setText(CommonUtil
									.formatForMoney(String.valueOf(giftInfo
											.getLeaveMoney())));

							viewHolder.valueText.setText(String
									.valueOf(giftInfo.getDiscount().intValue()));

							SpannableStringBuilder builder = new SpannableStringBuilder();
							builder.append(giftInfo.getTimeEnd());
							builder.append(getString(R.string.dao));
							builder.setSpan(new ForegroundColorSpan(Color.RED),
									0, builder.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							viewHolder.validityText.setText(builder);

							MyListener listener = new MyListener(position,
									giftInfo, MyListener.GIFT_FLAG);

							// The check listener is detached here for the same reason as on the
							// coupon rows: restoring the state must not pass through MyListener.
							viewHolder.checkBox
									.setOnCheckedChangeListener(null);

							// Same rule as the coupon rows: the checked state is restored by gift
							// card id.
							selectGift(selectedGiftList,
									viewHolder.checkBox,
									(GiftCardInfo) getItem(position));
							viewHolder.checkBox
									.setOnCheckedChangeListener(listener);

						} catch (Exception e) {

						}
					}
					return view;
				}

				private void selectGift(
						ArrayList<GiftCardInfo> selectedGiftList,
						CheckBox checkBox, GiftCardInfo itemGiftInfo) {
					if (isContained(selectedGiftList, itemGiftInfo)) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}

				private boolean isContained(
						ArrayList<GiftCardInfo> selectedGiftList,
						GiftCardInfo itemGiftInfo) {
					boolean contained = false;
					for (GiftCardInfo giftInfo : selectedGiftList) {
						if (equalGiftInfo(giftInfo, itemGiftInfo)) {
							contained = true;
							break;
						}
					}
					return contained;
				}
			};
			// Gift rows have no single selected row, unlike the dong coupon row.
			giftAdapter.setSelectionItem(-1);
			giftList.setAdapter(giftAdapter);
		} else {
			gift_iv.setVisibility(View.VISIBLE);
			TextView noDataView = (TextView) allView
					.findViewById(R.id.order_gift_no_data);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the same null rules as equalCouponInfo, comparing gift card ids.
	 */
	protected boolean equalGiftInfo(GiftCardInfo giftInfo,
			GiftCardInfo itemGiftInfo) {
		boolean same = true;
		if (giftInfo == null && itemGiftInfo == null) {
			return same;
		}

		if (giftInfo == null || itemGiftInfo == null) {
			same = false;
			return same;
		}

		if (!TextUtils.equals(giftInfo.getId(), itemGiftInfo.getId())) {
			same = false;
		}
		return same;
	}

	/**
	 * Both adapters share this holder; imageView and nameText are filled only for coupon rows.
	 */
	class ViewHolder {
		TextView discount;
		TextView leaveMoney;
		CheckBox checkBox;
		TextView validityText;
		TextView valueText;

		RelativeLayout imageView;
		TextView nameText;
	}

	private void doVirtualPayAvailable() {

	}

	/**
	 * A null isOpen counts as not open. When it is open, INVISIBLE keeps the tip's space in the
	 * layout. Otherwise the last six characters of the tip are colored red, so a 20-character tip
	 * gets red on 14 to 20, and a click opens the pay-password web page.
	 */
	private void doGiftTips() {
		final TextView openPayPwdText = (TextView) allView
				.findViewById(R.id.gift_open_pay_password);

		SecurityPayBlocksInfo payBolckInfo = orderInfo
				.getSecurityPayBlocksInfo();

		Boolean isOpen = payBolckInfo.getIsOpen();

		if (isOpen != null && isOpen) {
			changeVisibility(openPayPwdText, View.INVISIBLE);
		} else {
			changeVisibility(openPayPwdText, View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(getString(R.string.open_pay_password_gift));
			int length = builder.length();
			// highlight the trailing link text
			builder.setSpan(new ForegroundColorSpan(Color.RED), length
					- 6, length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			openPayPwdText.setText(builder);

			openPayPwdText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderUtil.openPayPasswordWeb();
				}
			});
		}
	}

	/**
	 * Same as doGiftTips, but with the coupon tab's text view and string.
	 */
	private void doCouponTips() {
		final TextView openPayPwdText = (TextView) allView
				.findViewById(R.id.coupon_open_pay_password);

		SecurityPayBlocksInfo payBolckInfo = orderInfo
				.getSecurityPayBlocksInfo();

		Boolean isOpen = payBolckInfo.getIsOpen();

		if (isOpen != null && isOpen) {
			changeVisibility(openPayPwdText, View.INVISIBLE);
		} else {
			changeVisibility(openPayPwdText, View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(getString(R.string.open_pay_password_coupon));
			int length = builder.length();
			// highlight the trailing link text
			builder.setSpan(new ForegroundColorSpan(Color.RED), length
					- 6 , length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			openPayPwdText.setText(builder);

			openPayPwdText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderUtil.openPayPasswordWeb();
				}
			});
		}
	}

	/**
	 * True when any jing coupon, dong coupon or gift card is selected.
	 */
	public boolean isShouldShow() {
		boolean shouldShow = false;
		if (isDongSelected || isJingSelected || isGiftCardSelected) {
			shouldShow = true;
		}
		return shouldShow;
	}

	/**
	 * Dispatches a back key-down to the main activity instead of closing this screen directly, so
	 * the exit goes through the normal back path.
	 */
	public void back() {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		getMainActivity().dispatchKeyEvent(event);
	}

	/**
	 * The result bundle is set before computeMoney, and isNeedRefresh reflects every change made
	 * on this screen.
	 */
	@Override
	public boolean onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_need_refresh", isNeedRefresh);
		setResultData(bundle);
		
		computeMoney();
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the radio that becomes checked is handled; unchecking events are ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.order_gift_radio:
				gift_radio.setTextColor(Color.WHITE);
				coupon_radio.setTextColor(Color.BLACK);
				tabHost.setCurrentTabByTag("gift");
				// The coupon tip is already built in setData, so only the gift side needs loading
				// and its tip on first view.
				if (firstLoad) {
					loadGiftData();
					doGiftTips();
				}
				break;

			case R.id.order_coupon_radio:
				gift_radio.setTextColor(Color.BLACK);
				coupon_radio.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("coupon");
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_layout:
		case R.id.common_back_btn:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any other list id is ignored.
		switch (parent.getId()) {
		case R.id.order_coupon_list:
			onItemClickCoupon(view, position);
			break;

		case R.id.order_gift_list:
			onItemClickGift(view, position);
			break;
		}
	}

	/**
	 * Toggling the box fires its MyListener, so an item click updates the selection exactly as a
	 * tap on the box does.
	 */
	private void onItemClickGift(View itemView, int position) {
		CheckBox checkBox = (CheckBox) itemView
				.findViewById(R.id.gift_check_box);
		checkBox.setChecked(!checkBox.isChecked());
	}

	/**
	 * The box toggles only when checkCouponJingDong allows it; the same check guards direct taps
	 * through MyListener.onTouch.
	 */
	private void onItemClickCoupon(View itemView, int position) {
		CheckBox checkBox = (CheckBox) itemView
				.findViewById(R.id.coupon_check_box);
		CouponInfo couponInfo = (CouponInfo) couponAdapter.getItem(position);
		
		if(!checkCouponJingDong(couponInfo)){
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	/**
	 * Returns true, meaning blocked, and shows a toast when a jing coupon (type 0) is picked while
	 * a dong coupon is selected, or a dong coupon (type 1) while a jing coupon is selected. Any
	 * other case, including other types, returns false.
	 */
	private boolean checkCouponJingDong(CouponInfo couponInfo) {
		boolean result = true;
		if (couponInfo.getCouponType().intValue() == 0) { // 京券
			if (isDongSelected) {

				JDToast.toast(getActivity(),
						getString(R.string.you_already_select_dong_coupon),
						Toast.LENGTH_SHORT);
				return result;
			}

		} else if (couponInfo.getCouponType().intValue() == 1) { // 东券
			if (isJingSelected) {
				JDToast.toast(getActivity(),
						getString(R.string.you_already_select_jing_coupon),
						Toast.LENGTH_SHORT);
				return result;
			}
		}
		result = false;
		return result;

	}

	/**
	 * Matches by gift card id against OrderInfo's selected list; an empty list gives false.
	 */
	private boolean isGiftCardContained(GiftCardInfo giftInfo) {
		ArrayList<GiftCardInfo> giftList = orderInfo.getSelectedGiftInfo();
		if (giftList.size() > 0) {
			for (GiftCardInfo gift : giftList) {
				if (equalGiftCardInfo(gift, giftInfo)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean equalGiftCardInfo(GiftCardInfo giftInfo1,
			GiftCardInfo giftInfo2) {
		boolean same = true;
		if (giftInfo1 == null && giftInfo2 == null) {
			return same;
		}

		if (giftInfo1 == null || giftInfo2 == null) {
			same = false;
			return same;
		}

		if (!TextUtils.equals(giftInfo1.getId(), giftInfo2.getId())) {
			same = false;
		}

		return same;
	}

	/**
	 * One instance is made per bound row. flag picks coupon or gift behavior, and only the
	 * constructor that matches the flag sets the info it uses.
	 */
	class MyListener implements OnCheckedChangeListener, OnTouchListener {

		private static final int COUPON_FLAG = 0x1;
		private static final int GIFT_FLAG = 0x2;

		private int flag = -1;

		private CouponInfo couponInfo;
		private GiftCardInfo giftInfo;
		private int position;

		public MyListener(int position, CouponInfo couponInfo,
				int flag) {
			this.position = position;
			this.couponInfo = couponInfo;
			this.flag = flag;
		}

		public MyListener(int position, GiftCardInfo giftInfo,
				int flag) {
			this.position = position;
			this.giftInfo = giftInfo;
			this.flag = flag;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// After each change the current tab's tip is rebuilt.
			switch (flag) {
			case COUPON_FLAG:
				if (isChecked) {
					couponChecked(buttonView);
				} else {
					couponNotChecked(buttonView);
				}
				doCouponTips();
				break;

			case GIFT_FLAG:

				giftCardCheckChange(isChecked);
				doGiftTips();
				break;
			}

		}

		/**
		 * On check, the card is added only if no selected card shares its id, but the counter
		 * rises either way. On uncheck, a refresh is flagged only if the id was present, and
		 * remove then drops the card by equals matching.
		 */
		private void giftCardCheckChange(boolean isChecked) {
			boolean isNotContained = shouldGiftCardAdd();
			
			if (isChecked) {
				if (isNotContained) {
					isNeedRefresh = true;
					orderInfo.getSelectedGiftInfo().add(giftInfo);
				}
				giftCardNum++;
				isGiftCardSelected = true;
			} else {
				if (!isNotContained) {
					isNeedRefresh = true;
				}
				
				orderInfo.getSelectedGiftInfo().remove(giftInfo);
				giftCardNum--;
				if (giftCardNum == 0) {
					isGiftCardSelected = false;
				}
			}
		}
		
		/**
		 * True when no selected gift card shares this row's id, including when the list is empty.
		 */
		private boolean shouldGiftCardAdd() {
			ArrayList<GiftCardInfo> selectedGiftList = orderInfo.getSelectedGiftInfo();
			int num = selectedGiftList.size();
			if(num>0) {
				for(GiftCardInfo gcInfo : selectedGiftList) {
					if(TextUtils.equals(gcInfo.getId(), giftInfo.getId())){
						return false;
					}
				}
			}
			return true;
		}

		private void couponChecked(CompoundButton buttonView) {
			if (couponInfo.getCouponType().intValue() == 0) { // 京券
				isJingSelected = true;
				jingNum++;
			}
			if (couponInfo.getCouponType().intValue() == 1) { // 东券
				// Only one dong coupon may be selected at a time. Every visible row is unchecked
				// first, and those rows' own listeners remove their coupons from the selection;
				// any other selected dong coupon is removed from the selection as well.
				// Then this row is checked again and recorded as the selected dong row.
				int num = couponList.getChildCount();
				for(int i=0; i < num; i++) {
					((CheckBox)couponList.getChildAt(i).findViewById(R.id.coupon_check_box)).setChecked(false);
				}
				Iterator<CouponInfo> it = orderInfo.getSelectedCouponInfo().iterator();
				while (it.hasNext()) {
					CouponInfo selected = it.next();
					if (selected.getCouponType().intValue() == 1
							&& !equalCouponInfo(selected, couponInfo)) {
						isNeedRefresh = true;
						it.remove();
					}
				}
				buttonView.setChecked(true);
				isDongSelected = true;
				couponAdapter.setSelectionItem(position);
			}

			// The coupon is added only when no selected coupon shares its id, so the selected list
			// never holds the same coupon id twice.
			if(shouldCouponAdd()) {
				isNeedRefresh = true;
				orderInfo.getSelectedCouponInfo().add(couponInfo);
			}
			
		}

		/**
		 * Same id rule as shouldGiftCardAdd, applied to coupons.
		 */
		private boolean shouldCouponAdd() {
			ArrayList<CouponInfo> selectedCouponList = orderInfo.getSelectedCouponInfo();
			int num = selectedCouponList.size();
			if(num>0) {
				for(CouponInfo cpInfo : selectedCouponList) {
					if(TextUtils.equals(cpInfo.getCouponId(), couponInfo.getCouponId())){
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * jingNum is lowered for type 0, and isJingSelected turns false at zero. For type 1, the
		 * dong flag clears only if this row is the adapter's recorded selected row. A refresh is
		 * flagged only when the coupon was actually selected.
		 */
		private void couponNotChecked(CompoundButton buttonView) {
			if (couponInfo.getCouponType().intValue() == 0) { // 京券
				jingNum--;
				if (jingNum == 0) {
					isJingSelected = false;
				}
			}
			if (couponInfo.getCouponType().intValue() == 1) { // 东券
				if (position == couponAdapter.getSelected()) {
					couponAdapter.setSelectionItem(-1);
					isDongSelected = false;
				}
			}
			if(!shouldCouponAdd()) {
				isNeedRefresh = true;
			}
			orderInfo.getSelectedCouponInfo().remove(couponInfo);
		}

		/**
		 * Returning true consumes the touch, so a blocked coupon's box does not toggle; gift rows
		 * always return false.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			switch (flag) {
			case COUPON_FLAG:
				result = checkCouponJingDong(couponInfo);
			}
			return result;
		}

	}

	/**
	 * A module that creates the screen in doInit, passing the module's bundle as arguments, and
	 * shows it in doShow with replaceFragmentForResult into containerId with the code 4.
	 */
	public static class OrderCouponGiftTM extends NeedShowAgainModule {

		private OrderCouponGiftFragment couponGiftFrag;
		
		private int containerId;
		
		private FillingOrderController orderController;
		
		public OrderCouponGiftTM(int containerId, FillingOrderController orderController) {
			this.containerId = containerId;
			this.orderController = orderController;
		}
		
		@Override
		protected void doInit() {
			couponGiftFrag = new OrderCouponGiftFragment(orderController);
			couponGiftFrag.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceFragmentForResult(couponGiftFrag, containerId,
				4);
		}
	}
}
