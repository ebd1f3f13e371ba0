/*
 * Builds a two-tab personal panel that lists the user's gift cards or coupons, each tab backed by
 * its own ListView and a fresh NextPageLoader subclass. initView inflates the layout and wires
 * listeners, and it must run before initData or getView. Each load, whether from initData, a tab
 * switch or the reload button, stamps lastToken with the current time and passes it to
 * showNextPageLoader, which resets the views and starts the chosen query. Loader callbacks compare
 * their captured time with lastToken, so only the newest request changes the screen. The header's
 * bind button opens a WebDialog whose address is fetched over HTTP.
 */
package com.weltetia.app.pad.personal;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.common.entity.JdCoupon;
import com.weltetia.common.entity.JdGiftCard;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.URLParamMap;

import java.util.ArrayList;

/**
 * 我的礼劵
 * 
 */
public class MyGiftAndCoupon {

	private static final String TAG = "CouponAndGiftDialog";

	/**
	 * Host frame, used to post UI updates and handed to every loader and adapter.
	 */
	private MyActivity mMyActivity;
	
	/**
	 * The host's activity cast to MainActivity; it supplies resources, a handler and the async
	 * HTTP pool. The cast fails at construction if the activity is another type.
	 */
	private MainActivity mContext;

	/**
	 * Tab chosen by initData: 1 selects coupons, while 0 or anything above 1 selects gift cards. A
	 * negative value matches no case, so nothing is checked or loaded.
	 */
	private int pageIndex;

	/**
	 * Gift card list; its header holds the bind button.
	 */
	private ListView mListView;

	/**
	 * Coupon list; its header holds the coupon descriptions.
	 */
	private ListView couponListView;
	
	/**
	 * Replaced by a new loader on every coupon load.
	 */
	private NextPageLoader couponPageLoader;

	private TextView emptyView;

	/**
	 * Made visible by showNextPageLoader and hidden again only by callbacks of the newest request.
	 */
	private RelativeLayout loadingBar;
	
	/**
	 * Shown when the newest request fails before any item is listed; its button repeats the
	 * current tab's load.
	 */
	private RelativeLayout reLoadLayout;

	private Button reLoadButton;

	private Button giftBindBtn;

	/**
	 * Replaced by a new loader on every gift card load.
	 */
	private NextPageLoader giftPageLoader;

	private View giftAndCouponView;
	
	private ViewGroup mViewGroup;

	private RadioGroup group;

	private RadioButton giftRadio;

	private RadioButton couponRadio;

	private LinearLayout loadingView;

	/**
	 * Value sent as the "type" parameter of the bind request.
	 */
	public static final String GIFT_CARD = "giftCard";
	
	private RelativeLayout personalGiftLayout;
	
	private RelativeLayout personalCouponLayout;

	/**
	 * Used both as the pageIndex value and as the currentLoadType value for the coupon tab.
	 */
	private static final int COUPON_PAGE = 1;

	/**
	 * Used both as the pageIndex value and as the currentLoadType value for the gift card tab.
	 */
	private static final int GIFT_PAGE = 0;

	/**
	 * Tab loaded most recently; the reload button loads it again.
	 */
	private int currentLoadType;
	
	/**
	 * Time in milliseconds of the newest load, or -1 before any load. Example: a gift load is
	 * stamped 1000, then the coupon tab is picked at 1200. The gift loader holds 1000, which no
	 * longer equals 1200, so its onEnd and onError leave the screen alone.
	 */
	private long lastToken = -1;

	/**
	 * Only stores references and inflates nothing; call initView before anything else.
	 */
	public MyGiftAndCoupon(MyActivity myActivity, ViewGroup viewGroup) {
		mMyActivity = myActivity;
		mViewGroup = viewGroup;
		mContext = (MainActivity)myActivity.getActivity();
	}
	public void initView() {
		// Inflated without being attached, so the caller must add getView() to a parent itself.
		giftAndCouponView = InflateUtil.inflate(R.layout.personal_gift_coupon,mViewGroup, false);
		mListView = (ListView) giftAndCouponView.findViewById(R.id.personal_gift_coupon_list);
		couponListView = (ListView) giftAndCouponView.findViewById(R.id.personal_gift_coupon_list_coupon);
	
		mListView.setDivider(null);
		emptyView = (TextView) giftAndCouponView.findViewById(R.id.personal_gift_coupon_data_empty);
		loadingBar = (RelativeLayout) giftAndCouponView.findViewById(R.id.personal_gift_coupon_list_load);
		loadingBar.setGravity(Gravity.CENTER);
		reLoadLayout = (RelativeLayout) giftAndCouponView.findViewById(R.id.personal_gift_coupon_reload);
		reLoadButton = (Button) reLoadLayout.findViewById(R.id.reload_button);

		group = (RadioGroup) giftAndCouponView.findViewById(R.id.personal_gift_coupon_group);
		giftRadio = (RadioButton) giftAndCouponView.findViewById(R.id.personal_gift_radio);
		couponRadio = (RadioButton) giftAndCouponView.findViewById(R.id.personal_coupon_radio);
		loadingView = (LinearLayout) InflateUtil.inflate(R.layout.loading_with_tips, null);
		loadingView.setGravity(Gravity.CENTER);
		personalGiftLayout = (RelativeLayout)giftAndCouponView.findViewById(R.id.personal_gift_layout);
		personalCouponLayout = (RelativeLayout)giftAndCouponView.findViewById(R.id.personal_coupon_layout);
		// Must run before setEvent, because giftBindBtn only exists once the header is inflated.
		addHeaderViews();
		//初始化事件
		setEvent();
	}

	/**
	 * Adds one header to each list before any loader installs an adapter, so each header sits
	 * above the rows of its list.
	 */
	private void addHeaderViews() {
		View header = InflateUtil.inflate(R.layout.personal_gift_binding_layout, null);
		giftBindBtn = (Button)header.findViewById(R.id.personal_gift_binding_button);
		mListView.addHeaderView(header);

		View couponDesc = InflateUtil.inflate(R.layout.personal_coupon_descripitons_layout, null);
		couponListView.addHeaderView(couponDesc);
	}

	public void initData() {
		// Clamps values above 1 to the gift tab; see pageIndex for negative values.
		final int page = getPageIndex()>1?0:getPageIndex();
		switch (page) {
		case GIFT_PAGE://0
			// If this changes the checked button, the group listener from setEvent also starts a
			// load. Only callbacks whose time equals the final lastToken update the screen.
			this.giftRadio.setChecked(true);
			this.currentLoadType = GIFT_PAGE;
			this.lastToken = System.currentTimeMillis();
			showNextPageLoader(currentLoadType,lastToken);
			break;

		case COUPON_PAGE://1
			this.couponRadio.setChecked(true);
			this.currentLoadType = COUPON_PAGE;
			this.lastToken = System.currentTimeMillis();
			showNextPageLoader(currentLoadType,lastToken);
			break;
		}
	}

	/**
	 * Registers the tab, reload and bind handlers; it needs the views found in initView.
	 */
	private void setEvent() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id that matches neither radio keeps the previous currentLoadType but still
				// reloads it.
				switch (checkedId) {
				case R.id.personal_gift_radio:
					currentLoadType = GIFT_PAGE;
					break;

				case R.id.personal_coupon_radio:
					currentLoadType = COUPON_PAGE;
					break;
				}	
				// A new token makes any loader still running for the old tab ignore its result.
				lastToken = System.currentTimeMillis();
				showNextPageLoader(currentLoadType,lastToken);
			}
		});

		reLoadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lastToken = System.currentTimeMillis();
				showNextPageLoader(currentLoadType,lastToken);
			}
		});

		giftBindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until the dialog is closed or the request fails, so repeated taps
				// cannot open more dialogs.
				giftBindBtn.setEnabled(false);
				bindGriftCard();
			}
		});
	}

	/**
	 * Opens the dialog with an empty address, then requests the item list. From the first sub item
	 * it takes url and functionId and resolves them through CommonUtil.queryBrowserUrl. The
	 * resolved address is then loaded into the dialog. If the list is empty or either field is
	 * empty, the dialog stays open with no page.
	 */
	private void bindGriftCard() {
		String title = mContext.getResources().getString(R.string.gift_and_coupon);
		 final WebDialog dialog = new WebDialog(mContext);
		dialog.setHideBackButton(true);
		dialog.setShowLoading(true);
		dialog.setCloseBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				giftBindBtn.setEnabled(true);
			}
		});
		dialog.showWeb(title, "");//可不输入网址

		HttpSetting httpSetting =  new HttpSetting();
		httpSetting.setFunctionId("jdHomeShowItem");
		httpSetting.putJsonParam("type", GIFT_CARD);//礼品卡标识
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {

			@Override
			public void onReady(HttpSettingParams httpSettingParams) {

			}

			@Override
			public void onError(HttpError error) {
				// Re-enables the button through the host handler, and only if it is still
				// disabled.
				if(!giftBindBtn.isEnabled()){
					mMyActivity.getHandler().post(new Runnable() {

						@Override
						public void run() {
							giftBindBtn.setEnabled(true);
						}
					});
				}
			}

			@Override
			public void onEnd(HttpResponse response) {
				
				JSONObjectProxy result = response.getJSONObject();
				JSONArrayPoxy jSubItemList = result.getJSONArrayOrNull("subItemList");
				if(jSubItemList != null && jSubItemList.length() > 0){
					JSONObjectProxy jSubItemp = jSubItemList.getJSONObjectOrNull(0);
					String url = jSubItemp.getStringOrNull("url");
					String functionId = jSubItemp.getStringOrNull("functionId");
					if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(functionId)){
						final URLParamMap paramMap = new URLParamMap();
						// The item's url goes to the resolver under the key "to".
						paramMap.put("to", url);
						CommonUtil.queryBrowserUrl(functionId, paramMap, new CommonUtil.BrowserUrlListener() {
							
							@Override
							public void onComplete(final String url) {
								// The dialog change is posted through the activity handler rather
								// than done inside the callback.
								mContext.getHandler().post(new Runnable() {
									
									@Override
									public void run() {
										dialog.setWeburl(url);
										dialog.reload();
									}
								});
							}
						}, null);
					}
				}
			}
		});

		// Queues the request; its callbacks run later, after this method has returned.
		mContext.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * Builds a loader for the "couponList" function with no extra parameters and the no-coupon
	 * message, then starts it at page one. runTime is the token this load was started with.
	 */
	private void queryCoupon(final long runTime) {
		final JSONObjectProxy paramMap = new JSONObjectProxy();
		couponPageLoader = new NextPageLoader(mMyActivity, couponListView, null, "couponList",
				paramMap, 
				mContext.getString(R.string.my_coupon_no_data)
				) {

			@Override
			public void onEnd(HttpResponse httpResponse) {
				// Stale responses skip super.onEnd as well, so a superseded loader never fills the
				// list.
				if(lastToken == runTime){
					super.onEnd(httpResponse);
					//数据加载完毕,更新页面
					mMyActivity.post(new Runnable() {

						@Override
						public void run() {
							loadingBar.setVisibility(View.GONE);
							personalCouponLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			@Override
			public void onError(HttpError error) {
				super.onError(error);
				// super.onError always runs, but the reload view appears only for the newest load
				// when no item has been listed yet. A failure on a later page keeps the items
				// already shown.
				if (lastToken == runTime && this.getListSize().intValue() == 0) {
					mMyActivity.post(new Runnable() {

						@Override
						public void run() {
							personalCouponLayout.setVisibility(View.GONE);
							loadingBar.setVisibility(View.GONE);
							reLoadLayout.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			protected ArrayList<?> toList(HttpResponse httpResponse) {
				// A missing JSON body gives an empty list; otherwise items come from the
				// "couponList" array.
				JSONObjectProxy jsonOb = httpResponse.getJSONObject();
				ArrayList<JdCoupon> list = new ArrayList<JdCoupon>();
				if(jsonOb != null) {
					JSONArrayPoxy jArray = jsonOb.getJSONArrayOrNull("couponList");
					list = JdCoupon.toList(jArray, 0);
				}
				return list;
			}

			// Left empty; the error view is handled in onError above.
			@Override
			protected void showError() {
			}

			// Left empty, so the loader does not move the list position.
			@Override
			public void setSelection(int postion) {
			}

			@Override
			protected MySimpleAdapter createAdapter(final MyActivity myActivity, AdapterView adapterView,
					ArrayList<?> itemList) {
				// The default binding fills money, id, consumption and scope from these keys;
				// getView then rewrites the money, label and validity views.
				MySimpleAdapter listAdapter = new MySimpleAdapter(myActivity, itemList, R.layout.personal_gift_coupon_item,
						new String[] {
						"money","id","consumption","scope"
				}, new int[] { R.id.gift_coupon_item_money,R.id.gift_coupon_item_id,R.id.gift_coupon_item_consumption,R.id.gift_coupon_item_scope
				}) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						JdCoupon couponItem = (JdCoupon)getItem(position);
						TextView moneyView = (TextView)v.findViewById(R.id.gift_coupon_item_money);
						TextView idLabelView = (TextView)v.findViewById(R.id.gift_coupon_item_id_label);
						TextView consconsumptionLabelView = (TextView)v.findViewById(R.id.gift_coupon_item_consumption_label);
						TextView consconsumptionView = (TextView)v.findViewById(R.id.gift_coupon_item_consumption);
						TextView validityView = (TextView)v.findViewById(R.id.gift_coupon_item_validity_label);
						ImageView typeLabelView = (ImageView)v.findViewById(R.id.gift_coupon_item_type);
						TextView scopeView = (TextView)v.findViewById(R.id.gift_coupon_item_scope_label);

						idLabelView.setText(mContext.getString(R.string.my_coupon_id));
						scopeView.setText(mContext.getString(R.string.my_coupon_scope));
						// Coupon rows hide the consumption pair, which only gift card rows show.
						consconsumptionLabelView.setVisibility(View.GONE);
						consconsumptionView.setVisibility(View.GONE);

						// For the type named by jing_quan2, the whole money line is the money
						// label followed by the formatted amount, all in red. Any other type uses
						// the man_fan template with consumption and money. That template is left
						// blank if either value is empty.
						if(couponItem!= null && couponItem.getTypeName()!= null && couponItem.getTypeName().equals(mContext.getString(R.string.jing_quan2))) {
							RelativeLayout.LayoutParams validityLp = (RelativeLayout.LayoutParams)validityView.getLayoutParams();
							// Both branches place the validity label below the item id.
							validityLp.addRule(RelativeLayout.BELOW, R.id.gift_coupon_item_id);
							ForegroundColorSpan  redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_red));
							SpannableStringBuilder conBuild = new SpannableStringBuilder(mContext.getString(R.string.my_coupon_money));
							conBuild.append(CommonUtil.formatForMoney(couponItem.getMoney()));
							conBuild.setSpan(redSpan, 0, conBuild.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							moneyView.setText(conBuild);
						}else {
							RelativeLayout.LayoutParams validityLp = (RelativeLayout.LayoutParams)validityView.getLayoutParams();
							validityLp.addRule(RelativeLayout.BELOW, R.id.gift_coupon_item_id);
							if(TextUtils.isEmpty(couponItem.getConsumption()) || TextUtils.isEmpty(couponItem.getMoney())) {
								moneyView.setText("");
							} else {
							ForegroundColorSpan  redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_red));
							SpannableStringBuilder conBuild = new SpannableStringBuilder(mContext.getString(R.string.pg_my_jd_gift_coupon_man_fan
									,CommonUtil.formatForMoney(couponItem.getConsumption())
									,CommonUtil.formatForMoney(couponItem.getMoney())));
							conBuild.setSpan(redSpan, 0, conBuild.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							moneyView.setText(conBuild);
							}
						}

						// The icon follows the type name: the dong or jing image, or the no-image
						// drawable for any other or missing name.
						if(couponItem!= null && couponItem.getTypeName()!= null && couponItem.getTypeName().equals(mContext.getString(R.string.dong_quan2))) {
							typeLabelView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.personal_coupon_dong));
						}else if(couponItem!= null && couponItem.getTypeName()!= null && couponItem.getTypeName().equals(mContext.getString(R.string.jing_quan2))){
							typeLabelView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.personal_coupon_jing));
						}else {
							typeLabelView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.android_user_no_image));
						}

						TextView validity = (TextView)v.findViewById(R.id.gift_coupon_item_validity);
						// Validity is shown only when both start and end times are present;
						// otherwise it is blank.
						if(TextUtils.isEmpty(couponItem.getStartTime()) || TextUtils.isEmpty(couponItem.getEndTime())) {
							validity.setText("");
						}else { 
						validity.setText(couponItem.getStartTime()+mContext.getString(R.string.pg_my_to)+couponItem.getEndTime());
						}
						return v;
					}
				};

				return listAdapter;
			}
		};
		couponPageLoader.showPageOne();
	}

	/**
	 * Hides the reload view and both tab layouts and shows the loading bar, then starts the
	 * matching query. A case_ other than 0 or 1 leaves the bar showing with no request started.
	 */
	private void showNextPageLoader(int case_,final long time) {
		reLoadLayout.setVisibility(View.GONE);
		personalGiftLayout.setVisibility(View.GONE);
		personalCouponLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		switch (case_) {
		case GIFT_PAGE:
			queryGift(time);
			break;

		case COUPON_PAGE:
			queryCoupon(time);
			break;
		}
	}
	/**
	 * Same flow as queryCoupon, but for the "giftCardList" function; it reads the "giftCards"
	 * array and shows gift card rows.
	 */
	private void queryGift (final long runTime){
		final JSONObjectProxy paramMap = new JSONObjectProxy();
		giftPageLoader = new NextPageLoader(mMyActivity, mListView, null, "giftCardList",
				paramMap, 
				mContext.getString(R.string.my_gift_card_no_data)
				) {

			@Override
			public void onEnd(HttpResponse httpResponse) {
				// A stale token skips super.onEnd, so the list keeps whatever the newest loader
				// puts in it.
				if(lastToken == runTime){
					super.onEnd(httpResponse);
					//数据加载完毕,更新页面
					mMyActivity.post(new Runnable() {

						@Override
						public void run() {
							loadingBar.setVisibility(View.GONE);
							personalGiftLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			@Override
			public void onError(HttpError error) {
				super.onError(error);
				// The reload view appears only when this is the newest load and nothing is listed
				// yet.
				if (lastToken == runTime && this.getListSize().intValue() == 0) {
					mMyActivity.post(new Runnable() {

						@Override
						public void run() {
							personalGiftLayout.setVisibility(View.GONE);
							loadingBar.setVisibility(View.GONE);
							reLoadLayout.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			protected ArrayList<?> toList(HttpResponse httpResponse) {
				JSONObjectProxy jsonOb = httpResponse.getJSONObject();
				ArrayList<JdGiftCard> list = new ArrayList<JdGiftCard>();
				if(jsonOb != null) {
					JSONArrayPoxy jArray = jsonOb.getJSONArrayOrNull("giftCards");
					list = JdGiftCard.toList(jArray, 0);
				}
				return list;
			}

			@Override
			protected void showError() {
			}

			@Override
			public void setSelection(int postion) {
			}

			@Override
			protected MySimpleAdapter createAdapter(final MyActivity myActivity, AdapterView adapterView,
					ArrayList<?> itemList) {
				// fromTime binds to the validity view first; getView then replaces it with the
				// full range.
				MySimpleAdapter listAdapter = new MySimpleAdapter(myActivity, itemList, R.layout.personal_gift_coupon_item,
						new String[] {
						"balance","id","faceValue","fromTime","scope"
				}, new int[] { R.id.gift_coupon_item_money,R.id.gift_coupon_item_id,R.id.gift_coupon_item_consumption,R.id.gift_coupon_item_validity,R.id.gift_coupon_item_scope
				}) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						JdGiftCard giftCard = (JdGiftCard)getItem(position);
						ImageView typeView = (ImageView)v.findViewById(R.id.gift_coupon_item_type);
						TextView moneyView = (TextView)v.findViewById(R.id.gift_coupon_item_money);
						TextView idLabelView = (TextView)v.findViewById(R.id.gift_coupon_item_id_label);
						TextView consconsumptionLabelView = (TextView)v.findViewById(R.id.gift_coupon_item_consumption_label);
						TextView consconsumptionView = (TextView)v.findViewById(R.id.gift_coupon_item_consumption);
						TextView validityLabelView = (TextView)v.findViewById(R.id.gift_coupon_item_validity_label);
						TextView validityView = (TextView)v.findViewById(R.id.gift_coupon_item_validity);
						TextView scopeView = (TextView)v.findViewById(R.id.gift_coupon_item_scope_label);

						idLabelView.setText(mContext.getString(R.string.my_gift_id));
						scopeView.setText(mContext.getString(R.string.my_coupon_type));
						// Shows the consumption pair that coupon rows hide, and aligns its label
						// to the right edge of the id label.
						consconsumptionLabelView.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams conView = (RelativeLayout.LayoutParams)consconsumptionLabelView.getLayoutParams();
						conView.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gift_coupon_item_id_label);
						consconsumptionView.setVisibility(View.VISIBLE);
						SpannableStringBuilder conBuild = new SpannableStringBuilder(mContext.getString(R.string.my_coupon_money));
						// Face value is shown as the money label followed by the formatted amount,
						// with no colour.
						conBuild.append(CommonUtil.formatForMoney(giftCard.getFaceValue()));
						consconsumptionView.setText(conBuild);
						typeView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.personal_gift_card));

						ForegroundColorSpan  redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_red));
						SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.my_coupon_balance));
						// The span starts after the balance label. Example: a label of length 3
						// and "¥12.00" give start 3, so only "¥12.00" turns red.
						int start = builder.length();
						builder.append(mContext.getString(R.string.my_coupon_money));
						builder.append(CommonUtil.formatForMoney(giftCard.getBalance()));	
						builder.setSpan(redSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						moneyView.setText(builder);

						// A missing start or end becomes an empty string, so the separator still
						// appears, for example "2020-01-01" followed by the separator alone.
						validityView.setText(
								(TextUtils.isEmpty(giftCard.getFromTime()) ?"":giftCard.getFromTime())
								 +mContext.getString(R.string.pg_my_to)
								 +(TextUtils.isEmpty(giftCard.getEndTime()) ? "":giftCard.getEndTime())
								);
						return v;
					}
				};

				return listAdapter;
			}
		};
		giftPageLoader.showPageOne();
	}
	/**
	 * Read by initData to choose the first tab.
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Set before initData to open on a given tab; see pageIndex for the mapping.
	 */
	public void setPageIndex(int index) {
		this.pageIndex = index;
	}
	
	/**
	 * Null until initView has run.
	 */
	public View getView() {
		return giftAndCouponView;
	}
}
