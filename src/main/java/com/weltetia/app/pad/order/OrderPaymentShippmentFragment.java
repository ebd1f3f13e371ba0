/*
 * Shows an order's payment choices and the delivery options that follow from the chosen payment,
 * and writes every user choice back into the OrderInfo held by the FillingOrderController. The
 * view is inflated at once, and 200 ms later initViews binds the groups and builds the controller
 * listener, then loadData asks the controller for payment data. When the listener's
 * fillShippmentWay arrives, setData switches on the payment id and rebuilds each section. Check
 * and click handlers update OrderInfo, ShipmentInfo and the static ShipmentInfo.getPromise()
 * object and set isNeedRefresh, which onBackPressed returns in the result bundle; ShippmentTM
 * creates the screen and shows it for a result.
 */
package com.weltetia.app.pad.order;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.NeedShowAgainModule;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.BigHouseholdappliancesInfo;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.entity.PaymentInfo;
import com.weltetia.common.entity.PickSitesInfo;
import com.weltetia.common.entity.Promise;
import com.weltetia.common.entity.Promise311;
import com.weltetia.common.entity.Promise411;
import com.weltetia.common.entity.ShipmentInfo;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.ui.DialogController;
import com.weltetia.common.utils.ui.wheelview_new.ArrayWheelAdapter;
import com.weltetia.common.utils.ui.wheelview_new.OnWheelChangedListener;
import com.weltetia.common.utils.ui.wheelview_new.OnWheelClickedListener;
import com.weltetia.common.utils.ui.wheelview_new.OnWheelScrollListener;
import com.weltetia.common.utils.ui.wheelview_new.WheelViewNew;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <pre>
 * 功能描述：订单模块之支付方式和配送方式展示
 *</pre>
 */
public class OrderPaymentShippmentFragment extends
		MyActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/* 标记 */
	private static final String TAG = "OrderShippmentFragment";
	/* 页面上的所有视图 */
	private View allView;
	/* 核心控制模块 */
	private FillingOrderController orderController;
	/* 支付方式RadioGroup */
	private RadioGroup payWayGroup;
	/* 配送方式RadioGroup */
	private RadioGroup shipWayGroup;
	/* 配送时间RadioGroup */
	private RadioGroup shipTimeGroup;
	/* 是否确认RadioGroup */
	private RadioGroup shipIsConfirmGroup;
	/* 是否确认支付方式RadioGroup */
	private RadioGroup shipPayGroup;
	/* 加载框 */
	private View loadingView;
	/* 其中一个外部数据模型 */
	private OrderInfo orderInfo;
	/* 用来标记是否需要刷新上一个页面 */
	private boolean isNeedRefresh = false;
	/* 311配送时间选择弹窗 */
	private PopupWindow promise311Pop = null;
	/* 标记是否正在滚动 */
	private boolean scrolling = false;
	/* 311当前选择的值 */
	private String promiseDate;
	/**
	 * Together with promiseDate, week and promiseSendPay, holds the 311 day and hour last shown on
	 * the wheels; savePromise311Value fills them and promiss311Checked copies only the non-empty
	 * ones into the shared Promise.
	 */
	private String promiseRange;
	private JSONObject promiseSendPay;
	/**
	 * Day-of-week text of the pending 311 day, copied into the Promise only when not empty.
	 */
	private String week;
	
	/**
	 * Created at the end of initViews and passed to every controller call, so it is null before
	 * the delayed initViews runs.
	 */
	private FillingOrderListener orderListener;

	/**
	 * OrderInfo is read from the controller once; every section reads and changes this same
	 * object, so edits made here are the ones the controller sees.
	 */
	public OrderPaymentShippmentFragment(FillingOrderController orderController) {
		this.orderController = orderController;
		orderInfo = orderController.getOrderInfo();
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		allView = InflateUtil.inflate(R.layout.order_shipment_fragment,
				container, false);
		// 延迟初始化视图并加载数据
		post(new Runnable() {
			@Override
			public void run() {
				// initViews must run before loadData, because it creates orderListener, the
				// callback that loadData hands to the controller.
				initViews();
				loadData();
			}
		}, 200);
		return allView;
	}
	
	/**
	 * Hides the second loading indicator; setData calls it after all sections are built, whichever
	 * payment branch ran.
	 */
	private void loadingViewGone(){
		allView.findViewById(R.id.payment_shipment_loading_2)
		.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the total value layout on the first onFinish; later calls see it visible and do
	 * nothing.
	 */
	private void tatalValueLayoutVisible(){
		RelativeLayout tatalValueLayout = (RelativeLayout)allView.findViewById(R.id.pay_way_total_value_layout);
		if(tatalValueLayout.getVisibility() != View.VISIBLE){
			tatalValueLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each RadioGroup gets this screen as its listener, so the single onCheckedChanged(RadioGroup,
	 * int) tells them apart by group id.
	 */
	private void initViews() {
		/*-------------------- 控件 -------------------*/
		// 顶部回退按钮
		ImageView backBtn = (ImageView) allView
				.findViewById(R.id.common_back_btn);
		backBtn.setOnClickListener(this);
		allView.findViewById(R.id.common_back_layout).setOnClickListener(this);
		// 顶部标题
		TextView title = (TextView) allView.findViewById(R.id.common_title);
		title.setText(getString(R.string.send_type));
		/*-------------------- RadioGroup -------------------*/
		// 支付方式RadioGroup
		payWayGroup = (RadioGroup) allView.findViewById(R.id.payment_way_group);
		payWayGroup.setOnCheckedChangeListener(this);
		// 配送方式RadioGroup
		shipWayGroup = (RadioGroup) allView.findViewById(R.id.shipment_way_group);
		shipWayGroup.setOnCheckedChangeListener(this);
		// 配送时间RadioGroup
		shipTimeGroup = (RadioGroup) allView.findViewById(R.id.shipment_time_group);
		shipTimeGroup.setOnCheckedChangeListener(this);
		// 是否确认RadioGroup
		shipIsConfirmGroup = (RadioGroup)allView.findViewById(R.id.shipment_is_confirm_group);
		shipIsConfirmGroup.setOnCheckedChangeListener(this);
		// The yes and no buttons are fixed in the layout, unlike the other groups whose buttons
		// are built at runtime.
		allView.findViewById(R.id.shipment_is_confirm_yes).setBackgroundColor(CommonUtil.getColor(R.color.transparent));
		allView.findViewById(R.id.shipment_is_confirm_no).setBackgroundColor(CommonUtil.getColor(R.color.transparent));
		// 支付方式RadioGroup
		shipPayGroup = (RadioGroup)allView.findViewById(R.id.shipment_pay_group);
		shipPayGroup.setOnCheckedChangeListener(this);
		/* 加载框 */
		loadingView = allView.findViewById(R.id.payment_shipment_loading);
		// Built last so it is ready before loadData runs.
		orderListener = getOrderListener();
	}

	/**
	 * A null payment id becomes -1, which matches no case: no section is rebuilt but the loading
	 * view is still hidden. For id 3 the pick-up branch shows the payment list and pick-up sites
	 * and hides the time, sub-payment and confirm sections.
	 */
	private void setData() {
		int paymentId = orderInfo.getPaymentInfo().getPaymentId() == null ? -1 : orderInfo.getPaymentInfo().getPaymentId();
		switch (paymentId) {
		case 1:
			doPayAfterReceive();
			break;
		case 2:
			doPost();
			break;
		case 3:
			doGetBySelf();
			break;
		case 4:
			doPayOnLine();
			break;
		}
		// Reached for every payment id, including unmatched ones.
		loadingViewGone();
	}

	/**
	 * Starts the callback chain: the controller reports through orderListener, and its
	 * fillShippmentWay leads to setData.
	 */
	private void loadData() {
		orderController.onGetPayment(orderListener);
	}

	/**
	 * The only branch that builds the sub-payment group; the other three hide it.
	 */
	private void doPayAfterReceive() {// 货到付款
		doCommon();
		doShipPayGroup();
	}

	/**
	 * Same sections as cash on delivery but without the sub-payment list.
	 */
	private void doPayOnLine(){
		doCommon();
		shipPayWayGone();
	}
	
	private void shipPayWayGone(){
		allView.findViewById(R.id.shipment_pay_list_layout).setVisibility(View.GONE);
		allView.findViewById(R.id.order_shipment_line3).setVisibility(View.GONE);
	}
	
	/**
	 * The payment list is kept, the shipping group is refilled with pick-up sites, and the time,
	 * sub-payment and confirm sections are hidden.
	 */
	private void doGetBySelf() {// 自提
		doPayWayGroup();
		doGetBySelfGroup();
		shipTimeViewGone();
		shipPayWayGone();
		shipIsConfirmViewGone();
	}
	
	private void shipIsConfirmViewGone(){
		allView.findViewById(R.id.shipment_is_confirm_layout).setVisibility(View.GONE);
		allView.findViewById(R.id.order_shipment_line4).setVisibility(View.GONE);
	}

	/**
	 * Builds the same sections as online payment.
	 */
	private void doPost() {// 邮局汇款
		doCommon();
		shipPayWayGone();
	}

	/**
	 * Order of sections: payment list, shipping way, delivery time, confirm before shipping.
	 */
	private void doCommon() {
		doPayWayGroup();
		doShipWayGroup();
		doShipTimeGroup();
		doShipIsConfirmGroup();
	}

	/*********************** 第一部分 支付方式展示 ***********************/

	private void doPayWayGroup() {
		// 先清空全部子控件
		if (payWayGroup.getChildCount() > 0) {
			// Clearing the check first makes the group report -1, which paymentGroupChanged
			// ignores, so removing buttons never triggers a model change.
			payWayGroup.check(-1);
			payWayGroup.removeAllViews();
		}

		// 从数据源获得集合
		ArrayList<PaymentInfo> payInfoList = orderInfo.getServerListPaymentInfo();
		// The server list must not be null; an empty list leaves the group empty with nothing
		// checked.
		int num = payInfoList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				String text = payInfoList.get(i).getPaymentName();
				// First/last flags drive margins: for three items, index 0 gets only a bottom
				// margin, 1 gets both and 2 only a top margin; a single item gets none.
				if (i == 0 && num == 1) {
					createRadioButton(text, i, payWayGroup, true, true);
				} else if (i == 0) {
					createRadioButton(text, i, payWayGroup, true, false);
				} else if (i == (num - 1)) {
					createRadioButton(text, i, payWayGroup, false, true);
				} else {
					createRadioButton(text, i, payWayGroup, false, false);
				}
			}
			// 预选中原始支付方式所占数组的下标
			int index = getPayWayIndex(orderInfo
					.getPaymentInfo(), payInfoList);
			// Checking fires paymentGroupChanged; when the stored id is found nothing changes, but
			// if it is absent index 0 is checked, its id differs and a new shipment request is
			// sent.
			payWayGroup.check(index);
		}
		
		TextView paymentLabel = (TextView)allView.findViewById(R.id.payment_label);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)paymentLabel.getLayoutParams();
		// Keeps the label level with the top of the group whatever height the buttons give it.
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.payment_way_group);
		paymentLabel.setLayoutParams(params);
	}

	/*********************** 第二部分 配送方式展示 ***********************/

	private void doShipWayGroup() {
		// 先清空全部子控件
		if (shipWayGroup.getChildCount() > 0) {
			// Cleared so the next selection change starts from -1 and old buttons vanish before
			// the list is rebuilt.
			shipWayGroup.check(-1);
			shipWayGroup.removeAllViews();
		}
		
		TextView getBySelfText = (TextView)allView.findViewById(R.id.shipment_label);
		// The same label is reused by doGetBySelfGroup with other text, so it is reset here on
		// each rebuild.
		getBySelfText.setText(getString(R.string.persong_type1));

		// 从数据源获取集合
		ArrayList<ShipmentInfo> shipList = orderInfo
				.getServerListShipmentInfo();

		/*-------------------- 循环判断列表的长度将组追加 -------------------*/
		int num = shipList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				String text = shipList.get(i).getShipmentName();
				if (i == 0 && num == 1) {
					createRadioButton(text, i, shipWayGroup, true, true);
				} else if (i == 0) {
					createRadioButton(text, i, shipWayGroup, true, false);
				} else if (i == (num - 1)) {
					createRadioButton(text, i, shipWayGroup, false, true);
				} else {
					createRadioButton(text, i, shipWayGroup, false, false);
				}
			}
			// 提前预选中原始值所占数组的下标
			int index = getShipWayIndex(orderInfo
					.getShipmentInfo(), shipList);
			// shipmentGroupChanged only writes back under payment id 3, so under the other
			// payments this check stores nothing.
			shipWayGroup.check(index);
		}
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)getBySelfText.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.shipment_way_group);
		getBySelfText.setLayoutParams(params);
	}
	
	/**
	 * Reuses shipWayGroup and its label for pick-up sites; button ids are indices into the pick-up
	 * list, which shipmentGroupChanged relies on.
	 */
	private void doGetBySelfGroup(){
		TextView getBySelfText = (TextView)allView.findViewById(R.id.shipment_label);
		getBySelfText.setText(getString(R.string.zitidian_position1));
		// 先清空全部子控件
		if (shipWayGroup.getChildCount() > 0) {
			shipWayGroup.check(-1);
			shipWayGroup.removeAllViews();
		}
		
		// 从数据源获取集合
		ArrayList<PickSitesInfo> pickSitesList = orderInfo.getServerListPickSitesInfo();
		/*-------------------- 循环判断列表的长度将组追加 -------------------*/
		int num = pickSitesList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				String text = pickSitesList.get(i).getPickSitesName();
				if (i == 0 && num == 1) {
					createRadioButton(text, i, shipWayGroup, true, true);
				} else if (i == 0) {
					createRadioButton(text, i, shipWayGroup, true, false);
				} else if (i == (num - 1)) {
					createRadioButton(text, i, shipWayGroup, false, true);
				} else {
					createRadioButton(text, i, shipWayGroup, false, false);
				}
			}
			// 提前预选中原始值所占数组的下标
			int index = getGetBySelfIndex(orderInfo.getPickSitesInfo(), pickSitesList);
			// If the stored site id is not in the list, index 0 is checked and
			// shipmentGroupChanged stores that site's id in its place.
			shipWayGroup.check(index);
		}
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)getBySelfText.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.shipment_way_group);
		getBySelfText.setLayoutParams(params);
	}

	/*********************** 第三部分 配送时间展示 ***********************/

	// 配送时间选择分为两种，一种是一般的选择项，通过radioButton展现给用户;另一种为3.1.1
	private void doShipTimeGroup() {
		// The whole time section is shown first; doShipTimeGeneral may then hide only its label
		// and group.
		shipTimeViewVisible();
		// 411 is offered only as an extra beside 311, never alone.
		if (isPromise311Support()) {
			doPromise311();
			if(isPromise411Support()){
				doPromise411();
			}
		} else {
			// 不支持311时清空之前311/411的选择状态
			Promise promise = ShipmentInfo.getPromise();
			Integer type = promise.getPromiseType();
			if(type != null && (type == Promise.PROMISE_311 || type == Promise.PROMISE_411)){
				promise.backToZero();
			}
			doShipTimeGeneral();
		}
		//大家电
		if(isBigHouseholdSupported()){
			doBigHousehold();
		}else{
			bigHouseHoldGone();
		}
	}
	
	private void shipTimeViewVisible(){
		allView.findViewById(R.id.shipment_time_list_layout).setVisibility(View.VISIBLE);
		allView.findViewById(R.id.order_shipment_line2).setVisibility(View.VISIBLE);
	}

	private void doShipTimeGeneral() {
		// 先清空全部子控件
		if (shipTimeGroup.getChildCount() > 0) {
			shipTimeGroup.check(-1);
			shipTimeGroup.removeAllViews();
		}
		
		// Hides the 311 and 411 controls, which share this section with the general list.
		view311_411_Gone();

		// 从数据获得配送时间的数据源
		ShipmentInfo shipInfo = orderInfo.getShipmentInfo();
		ArrayList<ShipmentInfo.SupModel> shipTimeList = shipInfo.getSupCodTimeList();

		// 判断是否存在配送时间的支持
		int num = 0;
		if (shipTimeList != null) {
			num = shipTimeList.size();
		}
		// Shown only when the list has items and canShipTime is true; a null canShipTime counts as
		// false.
		if (num > 0) {
			Boolean canShipTime = shipInfo.getCanShipTime();
			if (canShipTime == null || !canShipTime) {
				shipTimeGroup.setVisibility(View.GONE);
				allView.findViewById(R.id.shipment_time_label).setVisibility(
						View.GONE);
				return;
			}
			shipTimeGroup.setVisibility(View.VISIBLE);
			allView.findViewById(R.id.shipment_time_label).setVisibility(
					View.VISIBLE);
		} else {
			allView.findViewById(R.id.shipment_time_label).setVisibility(
					View.GONE);
			allView.findViewById(R.id.shipment_time_group).setVisibility(
					View.GONE);
			return;
		}

		// 开始加入控件到RadioGroup中
		for (int i = 0; i < num; i++) {
			String text = shipTimeList.get(i).getName();
			if (i == 0 && num == 1) {
				createRadioButton(text, i, shipTimeGroup, true, true);
			} else if (i == 0) {
				createRadioButton(text, i, shipTimeGroup, true, false);
			} else if (i == (num - 1)) {
				createRadioButton(text, i, shipTimeGroup, false, true);
			} else {
				createRadioButton(text, i, shipTimeGroup, false, false);
			}
		}
		// 选中已存储数据
		int index = getShipTimeIndex(shipInfo
				.getSelectedCodTimeId(), shipTimeList);
		shipTimeGroup.check(index);

		TextView shipTimeLabel = (TextView) allView
				.findViewById(R.id.shipment_time_label);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) shipTimeLabel
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.shipment_time_group);
		// doPromise311 gives this label a top margin; it is cleared here so the label lines up
		// with the general group again.
		if (params.topMargin > 0) {
			params.topMargin = 0;
		}
		shipTimeLabel.setLayoutParams(params);
	}

	/**
	 * Hides the 311 radio, label, value layout and the 411 radio together.
	 */
	private void view311_411_Gone(){
		allView.findViewById(R.id.shipment_time_311_raido_btn).setVisibility(View.GONE);
		allView.findViewById(R.id.shipment_time_311_label).setVisibility(View.GONE);
		allView.findViewById(R.id.shipment_time_311_411).setVisibility(View.GONE);
		//4.11
		allView.findViewById(R.id.shipment_time_411_radio_btn).setVisibility(View.GONE);
	}
	
	private void shipTimeViewGone(){
		allView.findViewById(R.id.shipment_time_list_layout).setVisibility(View.GONE);
		allView.findViewById(R.id.order_shipment_line2).setVisibility(View.GONE);
	}
	
	/**
	 * initPromise411 runs first so a stored 411 choice is re-checked before the button is shown
	 * with the message text.
	 */
	private void doPromise411(){
		initPromise411();
		Promise411 promise411 = orderInfo.getShipmentInfo().getPromise411();
		RadioButton radioBtn_411 = (RadioButton)allView.findViewById(R.id.shipment_time_411_radio_btn);
		radioBtn_411.setVisibility(View.VISIBLE);
		radioBtn_411.setOnCheckedChangeListener(this);
		radioBtn_411.setText(promise411.getPromiseMsg());
	}
	
	//4.11选中状态下，将其数据设置到Promise上
	private void promiss411Checked(){
		Promise411 promise411 = orderInfo.getShipmentInfo().getPromise411();
		JSONObject json = promise411.getPromiseSendPay();
		String sendMsg = promise411.getSendMsg();
		Promise promise = ShipmentInfo.getPromise();
		if(promise != null){
			promise.setPromiseDate(null);
			promise.setPromiseRange(null);
			promise.setPromiseSendPay(json);
			promise.setPromiseType(Promise.PROMISE_411);
			promise.setSendMsg(sendMsg);
		}
	}

	/**
	 * Builds a new popup on every rebuild, replacing promise311Pop, so the wheels always show the
	 * current Promise311 data.
	 */
	private void doPromise311() {
		shipTimeGroup.setVisibility(View.GONE);
		initPromise311Pop();
		RelativeLayout view311Layout = (RelativeLayout)allView.findViewById(R.id.shipment_time_311_411);
		view311Layout.setVisibility(View.VISIBLE);
		view311Layout.setOnClickListener(this);
		
		TextView view311Label = (TextView) allView.findViewById(R.id.shipment_time_311_label);
		view311Label.setOnClickListener(this);
		view311Label.setVisibility(View.VISIBLE);
		view311Label.setText(getString(R.string.point_send_time));

		TextView timeLabel = (TextView) allView
				.findViewById(R.id.shipment_time_label);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) timeLabel
				.getLayoutParams();
		// Pushes the time label down to sit beside the 311 layout instead of the hidden general
		// group.
		params.topMargin = (int) CommonUtil.getDimen(R.dimen.order_margin_10);
		timeLabel.setLayoutParams(params);

		// 大家电的标签和内容放到311布局下方
		if (isBigHouseholdSupported()) {
			TextView bigLabel = (TextView) allView
					.findViewById(R.id.shipment_time_big_household_label);
			RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) bigLabel
					.getLayoutParams();
			params1.addRule(RelativeLayout.BELOW,
					R.id.shipment_time_311_411);
			bigLabel.setLayoutParams(params1);

			RelativeLayout valueLayout = (RelativeLayout) allView
					.findViewById(R.id.shipment_time_big_household_value_layout);
			RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) valueLayout
					.getLayoutParams();
			params2.addRule(RelativeLayout.BELOW,
					R.id.shipment_time_311_411);
			valueLayout.setLayoutParams(params2);
		}

		TextView view311Value = (TextView) allView.findViewById(R.id.shipment_time_311_value);
		view311Value.setOnClickListener(this);
		
		RadioButton view311RadioButton = (RadioButton)allView.findViewById(R.id.shipment_time_311_raido_btn);
		view311RadioButton.setBackgroundColor(CommonUtil.getColor(R.color.transparent));
		view311RadioButton.setVisibility(View.VISIBLE);
		view311RadioButton.setOnCheckedChangeListener(this);
		Promise promise = ShipmentInfo.getPromise();
		if(promise != null){
			Integer promiseType = promise.getPromiseType();
			// A null type counts as 311. Checking fires radioBtn311Checked, which copies the
			// pending wheel values into the Promise; initPromise311Pop has run above, so those
			// values are normally filled.
			if(promiseType == null || (promiseType != null && promiseType == Promise.PROMISE_311)){
				view311RadioButton.setChecked(true);
			}
		}
	}

	/**
	 * Hides both the large-appliance label and its value layout.
	 */
	private void bigHouseHoldGone() {
		allView.findViewById(R.id.shipment_time_big_household_label)
				.setVisibility(View.GONE);
		allView.findViewById(R.id.shipment_time_big_household_value_layout)
				.setVisibility(View.GONE);
	}

	/**
	 * Shows both the large-appliance label and its value layout.
	 */
	private void bigHouseholdVisible() {
		allView.findViewById(R.id.shipment_time_big_household_label)
				.setVisibility(View.VISIBLE);
		allView.findViewById(R.id.shipment_time_big_household_value_layout)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Callers check first that the list is non-empty; the null check here is a second guard.
	 */
	private void doBigHousehold() {
		ShipmentInfo shipInfo = orderInfo.getShipmentInfo();

		ArrayList<BigHouseholdappliancesInfo> bigList = shipInfo
				.getBigHouseholdInfoList();

		shipTimeViewVisible();
		TextView bigLabel = (TextView) allView
				.findViewById(R.id.shipment_time_big_household_label);
		RelativeLayout valueLayout = (RelativeLayout) allView
				.findViewById(R.id.shipment_time_big_household_value_layout);
		if (bigList != null) {
			bigLabel.setText(getString(R.string.select_big_household_send_time));
			bigHouseholdVisible();
			valueLayout.setOnClickListener(this);
			TextView bigValue = (TextView) allView
					.findViewById(R.id.shipment_time_big_household_value);
			// Shows the currently chosen appliance time, which must be non-null when the list
			// exists.
			bigValue.setText(shipInfo
					.getBigHouseholdInfo().getName());
			bigValue.setOnClickListener(this);
			// When the general time label is hidden, the value layout's top margin is removed so
			// it sits at the top of the section.
			if (allView.findViewById(R.id.shipment_time_label)
					.getVisibility() != View.VISIBLE) {
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) valueLayout
						.getLayoutParams();
				if (params.topMargin > 0) {
					params.topMargin = 0;
					valueLayout.setLayoutParams(params);
				}
			}
		} else {
			bigHouseHoldGone();
		}
	}

	/**
	 * A null Promise311 or null support flag counts as unsupported.
	 */
	private boolean isPromise311Support() {
		Promise311 promise311 = orderInfo.getShipmentInfo().getPromise311();
		if (promise311 != null && promise311.getSupport() != null
				&& promise311.getSupport()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Needs support true and grayFlag explicitly false: support true with grayFlag null or true
	 * gives false.
	 */
	private boolean isPromise411Support(){
		Promise411 promise411 = orderInfo.getShipmentInfo().getPromise411();
		if(promise411 == null){
			return false;
		}
		Boolean grayFlag = promise411.getGrayFlag();
		Boolean support = promise411.getSupport();
		if(support != null && support && grayFlag != null && !grayFlag){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * True only for a non-null, non-empty list.
	 */
	private boolean isBigHouseholdSupported() {
		ArrayList<BigHouseholdappliancesInfo> bigList = orderInfo
				.getShipmentInfo()
				.getBigHouseholdInfoList();
		return (bigList != null && bigList.size() > 0);
	}

	/*********************** 第四部分 支付方式展示 ***********************/

	private void doShipPayGroup() {
		// Shown first, then hidden again below if there is nothing to list.
		shipPayViewVisible();
		if (shipPayGroup.getChildCount() > 0) {
			shipPayGroup.check(-1);
			shipPayGroup.removeAllViews();
		}

		ShipmentInfo shipInfo = orderInfo.getShipmentInfo();
		ArrayList<ShipmentInfo.SupModel> payWayList = shipInfo.getSubPaymentWayList();
		if (payWayList == null) {
			shipPayWayGone();
			return;
		}
		int num = payWayList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				String text = payWayList.get(i).getName();
				if (i == 0 && num == 1) {
					createRadioButton(text, i, shipPayGroup, true, true);
				} else if (i == 0) {
					createRadioButton(text, i, shipPayGroup, true, false);
				} else if (i == (num - 1)) {
					createRadioButton(text, i, shipPayGroup, false, true);
				} else {
					createRadioButton(text, i, shipPayGroup, false, false);
				}
			}
			// 预选中当前的项目
			int index = getShipPayIndex(shipInfo
					.getSelectedPaymentWayID(), payWayList);
			// Fires shipmentPayGroupChanged; it changes the model only when the stored id was not
			// found and index 0 was chosen.
			shipPayGroup.check(index);
			TextView shipPayLabel = (TextView) allView.findViewById(R.id.shipment_pay_label);
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)shipPayLabel.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.shipment_pay_group);
			shipPayLabel.setLayoutParams(params);
		} else {
			shipPayWayGone();
		}
	}
	
	private void shipPayViewVisible(){
		allView.findViewById(R.id.shipment_pay_list_layout).setVisibility(View.VISIBLE);
		allView.findViewById(R.id.order_shipment_line3).setVisibility(View.VISIBLE);
	}

	/*********************** 第五部分 配送前是否确认展示 ***********************/
	
	private void doShipIsConfirmGroup(){
		// Clearing reports -1 to confirmGroupChanged, which ignores it.
		shipIsConfirmGroup.check(-1);
		ShipmentInfo shippmentInfo = orderInfo.getShipmentInfo();
		Boolean isCodInform = orderInfo.getShipmentInfo().getIsCodInform();
		String shippmentName = shippmentInfo.getShipmentName();
		ArrayList<ShipmentInfo.SupModel> confirmList = shippmentInfo.getSupInformsList();
		// The section appears only with a non-null flag, a shipment name containing the
		// R.string.jing_dong text and a non-empty inform list; the list's items are not shown, as
		// the yes/no buttons come from the layout.
		if(isCodInform == null || shippmentName == null || !shippmentName.contains(getString(R.string.jing_dong))
				|| confirmList == null || confirmList.size() <= 0){
			shipIsConfirmViewGone();
			return;
		}
		shipIsConfirmViewVisible();
		// The check matches the stored flag, so confirmGroupChanged finds nothing to change.
		if(isCodInform){
			shipIsConfirmGroup.check(R.id.shipment_is_confirm_yes);
		}else{
			shipIsConfirmGroup.check(R.id.shipment_is_confirm_no);
		}
	}
	
	private void shipIsConfirmViewVisible(){
		allView.findViewById(R.id.shipment_is_confirm_layout).setVisibility(View.VISIBLE);
		allView.findViewById(R.id.order_shipment_line4).setVisibility(View.VISIBLE);
	}
	

	/******************************* 辅助方法区域 开始***************************************/

	private int getPayWayIndex(PaymentInfo paymentInfo,
			ArrayList<PaymentInfo> payInfoList) {
		// Returns 0 both on an empty list and when no id matches; equalInteger is used to compare
		// the nullable ids.
		int index = 0;
		int num = payInfoList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				if (CommonUtil.equalInteger(paymentInfo.getPaymentId(), payInfoList.get(
						i).getPaymentId())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	private int getShipWayIndex(ShipmentInfo shipmentInfo,
			ArrayList<ShipmentInfo> shipList) {
		// Needs non-null ids on both sides, as intValue is called on each; returns 0 when none
		// matches.
		int index = 0;
		int num = shipList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				if (shipmentInfo.getShipmentId().intValue() == shipList
						.get(i).getShipmentId().intValue()) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	private int getGetBySelfIndex(PickSitesInfo pickSitesInfo, ArrayList<PickSitesInfo> pickSitesList){
		// Same search over pick-up sites; the stored site and every list id must be non-null.
		int index = 0;
		int num = pickSitesList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				if(pickSitesInfo.getPickSitesId().intValue() == pickSitesList.get(i).getPickSitesId().intValue()){
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	private int getShipTimeIndex(Integer id, ArrayList<ShipmentInfo.SupModel> shipTimeList){
		// The stored id is unboxed on every pass, so a null id cannot be looked up; 0 when none
		// matches.
		int index = 0;
		int num = shipTimeList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				if (shipTimeList.get(i).getId().intValue() == id.intValue()) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	private int getShipPayIndex(Integer id, ArrayList<ShipmentInfo.SupModel> payWayList){
		// Same search over sub-payment ways; 0 when none matches.
		int index = 0;
		int num = payWayList.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				if (id.intValue() == payWayList.get(
						i).getId().intValue()) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	private void createRadioButton(String text, int id, RadioGroup group,
			boolean isFirst, boolean isLast) {
		// Buttons are built with the application context and added straight to the given group.
		Context context = PadApplication.getInstance_2();
		// 创建
		RadioButton btn = new RadioButton(context);
		btn.setButtonDrawable(R.drawable.radio_small_selector);
		btn.setText(text);
		// The id is the list index, so ids run 0 to n-1 in each group and the change handlers use
		// checkedId directly as a list position.
		btn.setId(id);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil
				.getDimen(R.dimen.theme_default_font_size));
		btn.setTextColor(CommonUtil.getColor(R.color.order_text_value));
		
		// 文本布局追加
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		// Inner buttons get both margins, so the gap between neighbours is two order_margin_10
		// values.
		if (!isLast) {
			params.bottomMargin = (int) CommonUtil.getDimen(R.dimen.order_margin_10);
		}
		if(!isFirst){
			/* 顶部间隔 */
			params.topMargin = (int) CommonUtil.getDimen(R.dimen.order_margin_10);
		}
		btn.setBackgroundColor(CommonUtil
				.getColor(R.color.transparent));
		group.addView(btn, params);
	}

	/* 支付方式RadioGroup */

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One handler for all five groups; each branch reads the list behind that group.
		switch (group.getId()) {
		case R.id.payment_way_group:
			paymentGroupChanged(checkedId);
			break;
		case R.id.shipment_way_group:
			shipmentGroupChanged(checkedId);
			break;
		case R.id.shipment_time_group:
			timeGroupChanged(checkedId);
			break;
		case R.id.shipment_pay_group:
			shipmentPayGroupChanged(checkedId);
			break;
		case R.id.shipment_is_confirm_group:
			confirmGroupChanged(group, checkedId);
			break;
		}
	}

	private void paymentGroupChanged(int checkedId) {
		// -1 comes from clearing the group during rebuilds and is ignored.
		if (checkedId != -1) {
			ArrayList<PaymentInfo> payInfoList = orderInfo
					.getServerListPaymentInfo();
			PaymentInfo paymentInfo = payInfoList.get(checkedId);
			if (paymentInfo != null
					&& !CommonUtil.equalInteger(paymentInfo.getPaymentId(), orderInfo.getPaymentInfo().getPaymentId())) {
				isNeedRefresh = true;
				orderInfo.getPaymentInfo().setPaymentId(
						paymentInfo.getPaymentId());
				orderController.onGetShipment(orderListener);
			}
		}
	}

	private void shipmentGroupChanged(int checkedId) {
		if (checkedId != -1) {
			// Only payment id 3 writes back here; shipping choices under other payments are not
			// stored by this handler.
			if (orderInfo.getPaymentInfo().getPaymentId().intValue() == 3) {// 自提
				ArrayList<PickSitesInfo> sitesInfoList = orderInfo.getServerListPickSitesInfo();
				PickSitesInfo sitesInfo = orderInfo.getPickSitesInfo();
				
				// With no sites loaded a toast is shown and nothing is stored.
				if(sitesInfoList.size() < 1){
					JDToast.toast(getMainActivity(), R.string.get_data_failure, 0);
					return;
				}
				Integer sitesId = sitesInfoList.get(checkedId).getPickSitesId();
				// The existing PickSitesInfo is updated in place, and only when the id really
				// changes.
				if(sitesId != null && sitesId.intValue() != sitesInfo.getPickSitesId().intValue()){
					isNeedRefresh = true;
					sitesInfo.setPickSitesId(sitesId);
				}
			}
		}
	}

	/**
	 * checkedId is the list index given in createRadioButton.
	 */
	private void timeGroupChanged(int checkedId) {
		if (checkedId != -1) {
			ShipmentInfo shipInfo = orderInfo.getShipmentInfo();
			ArrayList<ShipmentInfo.SupModel> shipTimeList = shipInfo.getSupCodTimeList();
			Integer id = shipTimeList.get(checkedId).getId();
			if (id.intValue() != shipInfo.getSelectedCodTimeId().intValue()) {
				isNeedRefresh = true;
				shipInfo.setSelectedCodTimeId(id);
			}
		}
	}
	
	/**
	 * The choice is read from the button text containing the R.string.no or R.string.yes text, not
	 * from its id; a null stored flag counts as false. With the flag true and a button reading no,
	 * the flag becomes false and a refresh is marked.
	 */
	private void confirmGroupChanged(final RadioGroup group, int checkedId){
		if (checkedId != -1) {
			ShipmentInfo shipInfo = orderInfo.getShipmentInfo();
			RadioButton btn = (RadioButton)group.findViewById(checkedId);
			if(btn != null){
				boolean flag = (shipInfo.getIsCodInform() != null && shipInfo.getIsCodInform() == true);
				if(flag && btn.getText().toString().contains(getString(R.string.no))){
					isNeedRefresh = true;
					shipInfo.setIsCodInform(false);
				}
				if(!flag && btn.getText().toString().contains(getString(R.string.yes))){
					isNeedRefresh = true;
					shipInfo.setIsCodInform(true);
				}
			}
		}
	}

	/**
	 * Stores the picked sub-payment id when it differs from the current one and marks a refresh.
	 */
	private void shipmentPayGroupChanged(int checkedId) {
		if (checkedId != -1) {
			ShipmentInfo shipInfo = orderInfo.getShipmentInfo();
			ArrayList<ShipmentInfo.SupModel> payWayList = shipInfo
					.getSubPaymentWayList();
			Integer id = payWayList.get(checkedId).getId();

			if (id.intValue() != shipInfo.getSelectedPaymentWayID().intValue()) {
				isNeedRefresh = true;
				shipInfo.setSelectedPaymentWayID(id);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// UI事件
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		// The 311 label only checks the 311 radio; the 311 layout or value also opens the wheel
		// popup, and the large-appliance views open the choice dialog.
		switch (v.getId()) {
		case R.id.common_back_btn:
		case R.id.common_back_layout:
			back();
			break;
		case R.id.shipment_time_311_label:// 311
			((RadioButton) allView.findViewById(R.id.shipment_time_311_raido_btn)).setChecked(true);
			break;
		case R.id.shipment_time_311_411://4.11
		case R.id.shipment_time_311_value:// 311
			promise311Click();
			break;
		case R.id.shipment_time_big_household_value_layout:
		case R.id.shipment_time_big_household_value:
			bigHouseholdClick();
			break;
		}
	}

	/**
	 * Sends a synthetic back key down to the main activity, so the button takes the same route as
	 * the hardware back key.
	 */
	private void back() {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		getMainActivity().dispatchKeyEvent(event);
	}

	// 311
	private void initPromise311Pop() {
		// Builds the day wheel from toDayStrs and, per day, an hour list from toHourStrs; hours[i]
		// belongs to day i.
		final Promise311 promiss311 = orderInfo.getShipmentInfo()
				.getPromise311();

		View promise311PopView = InflateUtil.inflate(
				R.layout.order_payment_311_pup_view, null);
		final WheelViewNew wheelviewDays = (WheelViewNew) promise311PopView
				.findViewById(R.id.order_311_days_wheelview);
		final WheelViewNew wheelviewHours = (WheelViewNew) promise311PopView
				.findViewById(R.id.order_311_hours_wheelview);
		final String[] days = promiss311.toDayStrs();

		final String[][] hours = promiss311.toHourStrs();

		// 添加滚动监听，标记其正在滚动
		wheelviewDays
				.addScrollingListener(new OnWheelScrollListener() {
					// While a fling runs, day changes do not rebuild the hour wheel; it is rebuilt
					// once when scrolling finishes.
					public void onScrollingStarted(WheelViewNew wheel) {
						scrolling = true;
					}

					public void onScrollingFinished(WheelViewNew wheel) {
						scrolling = false;
						updateHours(wheelviewDays,
								wheelviewHours, hours);
					}
				});

		// 添加变化监听，点击行为以及数据联动都通过它来实现
		wheelviewDays.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelViewNew wheel, int oldValue,
					int newValue) {
				if (!scrolling) {
					updateHours(wheelviewDays,
							wheelviewHours, hours);
				}
				// Each day change updates the text and pending values with the hour wheel's
				// current position, which may be past the new day's list; update311Value handles
				// that.
				update311Value((Promise311.Day) promiss311
						.getDaysList().get(newValue),
						days, newValue,
						hours[newValue],
						wheelviewHours.getCurrentItem());
			}
		});

		// 添加点击监听，点击的时候平滑滚到选中项
		wheelviewDays
				.addClickingListener(new OnWheelClickedListener() {
					public void onItemClicked(
							WheelViewNew wheel, int itemIndex) {
						// Clicks past the last day are ignored.
						if (itemIndex < days.length) {
							wheel.setCurrentItem(itemIndex, true);
						}
					}
				});

		// 添加点击事件，点击的时候也平滑滚到选中状态
		wheelviewHours
				.addClickingListener(new OnWheelClickedListener() {
					public void onItemClicked(
							WheelViewNew wheel, int itemIndex) {
						wheel.setCurrentItem(itemIndex, true);
					}
				});

		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(
				getActivity(), days);
		wheelAdapter.setItemResource(R.layout.order_311_item);
		wheelviewDays.setViewAdapter(wheelAdapter);

		// The stored date is matched against the day strings without the week part.
		int dayItem = getDayIndex(promiss311.toDayStrs(),
				promiss311.toDayStrsNoWeek(), hours);
		// 选中第一天时先切到另一项，使下面的设置能触发变化监听
		if (dayItem == 0) {
			wheelviewDays.setCurrentItem(1);
			// With only one day, moving to item 1 may not give a change, so the hour wheel and
			// value are filled directly for day 0.
			if (days.length < 2) {
				updateHours(wheelviewDays, wheelviewHours, hours);
				update311Value((Promise311.Day) promiss311
						.getDaysList().get(0),
						days, 0, hours[0],
						wheelviewHours.getCurrentItem());
			}
		}
		// 重新设置默认值
		wheelviewDays.setCurrentItem(dayItem);

		// //////////////////////////////////////////////////////////////////////////
		wheelviewHours.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelViewNew wheel, int oldValue,
					int newValue) {
				int dayCurrentItem = wheelviewDays.getCurrentItem();
				update311Value((Promise311.Day) promiss311
						.getDaysList().get(dayCurrentItem),
						days, dayCurrentItem,
						hours[wheelviewDays
								.getCurrentItem()],
						newValue);
			}
		});

		// Puts the hour wheel on the stored range for the chosen day, or 0.
		int hourItem = getHourIndex(hours[dayItem]);
		wheelviewHours.setCurrentItem(hourItem);

		promise311Pop = new PopupWindow(promise311PopView,
				(int) CommonUtil
						.getDimen(R.dimen.order_shipment_311_pop_width),
				(int) CommonUtil
						.getDimen(R.dimen.order_shipment_311_pop_height),
				false);
		promise311Pop.setAnimationStyle(R.anim.popup_in);
		// An empty background together with outside touch lets a tap outside the popup close it.
		promise311Pop.setBackgroundDrawable(new BitmapDrawable());
		promise311Pop.setOutsideTouchable(true);
		promise311Pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing commits the wheels' current day and hour to the Promise as a 311 choice.
				promise311PopDismiss(wheelviewHours
						.getCurrentItem(),
						(Promise311.Day) promiss311.getDaysList().get(
								wheelviewDays.getCurrentItem()));
			}
		});
	}

	// 411
	private void initPromise411() {
		// Only a stored 411 type restores the 411 check; checking fires radioBtn411Checked, which
		// rewrites the Promise from the 411 data.
		Promise promise = ShipmentInfo.getPromise();
		if (promise != null) {
			Integer promiseType = promise.getPromiseType();
			if (promiseType != null && promiseType == Promise.PROMISE_411) {
				RadioButton radioBtn_411 = (RadioButton) allView
						.findViewById(R.id.shipment_time_411_radio_btn);
				radioBtn_411.setOnCheckedChangeListener(this);
				radioBtn_411.setChecked(true);
				((RadioButton) allView.findViewById(R.id.shipment_time_311_raido_btn))
						.setChecked(false);
				change311TextFromRedToNormal();
			}
		}
	}

	// 获取之前设定的默认值（返回的是所占集合的下标）
	private int getHourIndex(String[] hours) {
		// Exact match of the stored range against the hour strings; 0 when the range is empty or
		// absent.
		int index = 0;
		Promise promise = ShipmentInfo.getPromise();
		if (promise != null) {
			String promiseRange = ShipmentInfo.getPromise()
					.getPromiseRange();
			if (!TextUtils.isEmpty(promiseRange)) {
				int num = hours.length;
				for (int i = 0; i < num; i++) {
					if (TextUtils.equals(promiseRange, hours[i])) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	private int getDayIndex(String[] days, String[] daysNoWeek,
			String[][] hours) {
		// Example: a stored date matching day 2 whose hours are not valid falls back to the first
		// day with valid hours, or 0 if none has.
		int index = 0;
		Promise promise = ShipmentInfo.getPromise();
		if (promise != null) {
			String promisedate = promise.getPromiseDate();
			if (!TextUtils.isEmpty(promisedate)) {
				int num = days.length;
				for (int i = 0; i < num; i++) {
					if (TextUtils.equals(promisedate, daysNoWeek[i])) {
						index = i;
						break;
					}
				}
			}
		}
		// 该日期没有可用时段时，取第一个可用的日期
		String[] strs = hours[index];
		boolean isValid = CommonUtil.isValid(strs);
		if (!isValid) {
			index = getFirstAvaliable(days, hours);
		}
		return index;
	}

	private int getFirstAvaliable(String[] days, String[][] hours) {
		// 0 when no day has valid hours.
		int index = 0;
		int num = days.length;
		for (int i = 0; i < num; i++) {
			if (CommonUtil.isValid(hours[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 311弹窗消失时保存所选的状态
	private void promise311PopDismiss(int hourItem, Promise311.Day day311) {
		// hourItem must be inside the day's hour list. isNeedRefresh is set on every dismiss, even
		// if the choice did not change.
		String promiseDate = day311.getDate();
		Promise311.Hour hour = (Promise311.Hour) day311.getHours().get(hourItem);
		String promiseRange = hour.getPromiseTimeRange();
		JSONObject promiseSendPay = hour.getPromiseSendPay();
		Promise promise = ShipmentInfo.getPromise();
		if (promise != null) {
			promise.setPromiseDate(promiseDate);
			promise.setPromiseRange(promiseRange);
			promise.setPromiseSendPay(promiseSendPay);
			promise.setPromiseType(Promise.PROMISE_311);
			promise.setWeek(day311.getWeek());
		}
		isNeedRefresh = true;
	}

	private void update311Value(Promise311.Day day, String[] days, int dayItem,
			String[] hour, int hourItem) {
		TextView promise311Value = (TextView) allView
				.findViewById(R.id.shipment_time_311_value);
		// Text is the day string, a space and the hour string; for dayItem 1 and hourItem 2 with
		// three hours it shows days[1] and hour[2]. An empty hour string leaves the text as it was
		// but the values are still saved.
		StringBuilder valueBuilder = new StringBuilder();
		valueBuilder.append(days[dayItem]).append(" ");
		String hourItemStr = "";
		// After a day change the hour wheel may still sit on a position beyond the new day's list.
		// The text and the pending selection are then left as they were.
		if (hourItem < hour.length) {
			hourItemStr = hour[hourItem];
		}
		if (!TextUtils.isEmpty(hourItemStr)) {
			valueBuilder.append(hour[hourItem]);
			promise311Value.setText(valueBuilder.toString());
		}
		if (hourItem < hour.length) {
			savePromise311Value(day, hourItem);
		}
	}

	private void savePromise311Value(Promise311.Day day, int hourItem) {
		// Only the fields change here; the Promise is updated when the 311 radio is checked or the
		// popup closes.
		promiseDate = day.getDate();
		week = day.getWeek();
		promiseRange = ((Promise311.Hour) day.getHours().get(hourItem))
				.getPromiseTimeRange();
		promiseSendPay = ((Promise311.Hour) day.getHours().get(hourItem))
				.getPromiseSendPay();
	}

	// 311
	private void updateHours(WheelViewNew wheelviewDays,
			WheelViewNew wheelviewHours, String[][] hours) {
		// 此下保持与initPromise311Pop类似的处理方式
		int currentItem = wheelviewDays.getCurrentItem();
		// A new adapter per day change swaps the hour list, then the stored range is preselected
		// with a smooth scroll.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				getActivity(), hours[currentItem]);
		adapter.setItemResource(R.layout.order_311_item);
		wheelviewHours.setViewAdapter(adapter);

		// 预选中
		int curItem = getHourIndex(hours[currentItem]);
		wheelviewHours.setCurrentItem(curItem, true);
	}

	private void promise311Click() {
		// 点击了"311",设置其选中状态。
		((RadioButton) allView.findViewById(R.id.shipment_time_311_raido_btn)).setChecked(true);

		TextView promise311Value = (TextView) allView
				.findViewById(R.id.shipment_time_311_value);
		// The radio is checked first so the pending values reach the Promise; promise311Pop exists
		// only after doPromise311 has run.
		promise311Pop.showAsDropDown(promise311Value);
	}

	private void bigHouseholdClick() {
		ArrayList<BigHouseholdappliancesInfo> bigInfoList = orderInfo
				.getShipmentInfo().getBigHouseholdInfoList();
		String[] nameList = BigHouseholdappliancesInfo
				.findNameArray(bigInfoList);

		// The dialog opens on the current appliance time or, if its name is not found, on item 0.
		DialogController dialog = DialogController.getSimpleDialogController(
				getMainActivity(), nameList, getBigHouseholdIndex(nameList),
				getBigHouseholdListener(bigInfoList));
		dialog.setTitle(getString(R.string.select_big_household_send_time));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private DialogInterface.OnClickListener getBigHouseholdListener(
			final ArrayList<BigHouseholdappliancesInfo> bigInfoList) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The current BigHouseholdappliancesInfo is changed in place with the picked name
				// and value; nothing happens if it is null or the name is unchanged.
				BigHouseholdappliancesInfo bigInfo = orderInfo
						.getShipmentInfo().getBigHouseholdInfo();
				if (bigInfo != null) {
					String name = bigInfoList.get(which)
							.getName();
					if (!TextUtils.equals(bigInfo.getName(), name)) {
						TextView bigHouseholdValue = (TextView) allView
								.findViewById(R.id.shipment_time_big_household_value);
						bigHouseholdValue.setText(name);
						bigInfo.setIsSelected(true);
						bigInfo.setName(name);
						bigInfo.setValue(bigInfoList.get(which)
								.getValue());
						isNeedRefresh = true;
					}
				}
			}
		};
		return listener;

	}

	/**
	 * Matches by name; 0 when nothing matches or no info is set.
	 */
	private int getBigHouseholdIndex(String[] nameList) {
		int index = 0;
		BigHouseholdappliancesInfo bigInfo = orderInfo
				.getShipmentInfo().getBigHouseholdInfo();
		if (bigInfo != null) {
			int size = nameList.length;
			for (int i = 0; i < size; i++) {
				if (TextUtils.equals(nameList[i], bigInfo.getName())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	private FillingOrderListener getOrderListener() {
		FillingOrderListener orderListener = new FillingOrderListener() {

			// Shows the loading view when the controller starts a request.
			@Override
			public void onStart() {
				changeVisibility(loadingView,
						View.VISIBLE);
			}

			@Override
			public void onFinish() {
				// Hides the loading view if needed, then shows the total value layout through a
				// posted task.
				if (loadingView.getVisibility() != View.GONE) {
					changeVisibility(loadingView,
							View.GONE);
				}
				post(new Runnable() {
					@Override
					public void run() {
						tatalValueLayoutVisible();
					}
				});
			}

			@Override
			public void fillPayWay() {
				post(new Runnable() {
					@Override
					public void run() {
						doFillPayWay();
					}
				});
			}

			@Override
			public void fillShippmentWay() {
				// The loading view is hidden first; the section rebuild runs in a posted task.
				changeVisibility(loadingView,
						View.GONE);
				post(new Runnable() {

					@Override
					public void run() {
						doFillShippmentWay();
					}
				});

			}

			@Override
			public void addHttpSetting(HttpSetting httpSetting) {
				// Controller requests are queued in this screen's HTTP pool.
				getHttpGroupaAsynPool().add(
						httpSetting);
			}
		};
		return orderListener;
	}

	private void doFillPayWay() {
	}

	private void doFillShippmentWay() {
		// Rebuilds every section from the current OrderInfo.
		setData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The 311 and 411 radios sit outside any RadioGroup, so each branch clears the other by
		// hand; unchecking events are ignored.
		switch (buttonView.getId()) {
		case R.id.shipment_time_311_raido_btn:
			if (isChecked) {// 由未选中变成了选中状态
				radioBtn311Checked();
			}
			break;
		case R.id.shipment_time_411_radio_btn:
			if (isChecked) {
				radioBtn411Checked();
			}
			break;
		}
	}

	private void radioBtn311Checked() {
		RadioButton raidoBtn411 = (RadioButton) allView
				.findViewById(R.id.shipment_time_411_radio_btn);
		// Unchecking fires onCheckedChanged with false, which is ignored.
		if (raidoBtn411.isChecked()) {
			raidoBtn411.setChecked(false);
		}
		TextView promise311value = (TextView) allView
				.findViewById(R.id.shipment_time_311_value);
		// Red value text marks 311 as the active choice; change311TextFromRedToNormal undoes it.
		promise311value.setTextColor(CommonUtil.getColor(R.color.red));
		promiss311Checked();
	}

	private void promiss311Checked() {
		Promise promise = ShipmentInfo.getPromise();
		Integer type = promise.getPromiseType();
		// Switching from another non-null type marks a refresh; a null or already-311 type does
		// not.
		if (type != null && type != Promise.PROMISE_311) {
			isNeedRefresh = true;
		}
		// Only non-empty pending values overwrite the Promise, so a missing pending value keeps
		// the stored one.
		if (!TextUtils.isEmpty(promiseDate)) {
			promise.setPromiseDate(promiseDate);
		}
		if (!TextUtils.isEmpty(week)) {
			promise.setWeek(week);
		}
		if (!TextUtils.isEmpty(promiseRange)) {
			promise.setPromiseRange(promiseRange);
		}
		if (promiseSendPay != null) {
			promise.setPromiseSendPay(promiseSendPay);
		}
		promise.setPromiseType(Promise.PROMISE_311);
	}

	private void radioBtn411Checked() {
		RadioButton raidoBtn311 = (RadioButton) allView
				.findViewById(R.id.shipment_time_311_raido_btn);
		if (raidoBtn311.isChecked()) {
			raidoBtn311.setChecked(false);
		}
		change311TextFromRedToNormal();
		// Leaving a non-null type other than 411 marks a refresh before the 411 data replaces the
		// Promise values.
		Integer type = ShipmentInfo.getPromise().getPromiseType();
		if (type != null && type != Promise.PROMISE_411) {
			isNeedRefresh = true;
		}
		promiss411Checked();
	}

	private void change311TextFromRedToNormal() {
		TextView promise311value = (TextView) allView
				.findViewById(R.id.shipment_time_311_value);
		// Returns the 311 value to the normal text color when 311 is not the active choice.
		promise311value.setTextColor(CommonUtil
				.getColor(R.color.order_text_value));
	}

	@Override
	public boolean onBackPressed() {
		// Dismissing first runs the popup's dismiss listener, which commits the wheels and sets
		// isNeedRefresh before the flag goes into the bundle.
		if (promise311Pop != null && promise311Pop.isShowing()) {
			promise311Pop.dismiss();
		}
		Bundle bundle = new Bundle();
		// The calling screen reads is_need_refresh to learn whether any choice was changed.
		bundle.putBoolean("is_need_refresh", isNeedRefresh);
		setResultData(bundle);
		return false;
	}

	/******************************* 辅助方法区域 结束***************************************/
	
	public static class ShippmentTM extends NeedShowAgainModule{

		/**
		 * Module that builds this screen with the shared controller and shows it in the given
		 * container for a result.
		 */
		private OrderPaymentShippmentFragment shippmentFrag;
		private int containerId;
		private FillingOrderController orderController;
		
		public ShippmentTM(int containerId,FillingOrderController orderController){
			this.containerId = containerId;
			this.orderController = orderController;
		}
		@Override
		protected void doInit() {
			// A new screen is made on each doInit and gets the module's bundle as its arguments.
			shippmentFrag = new OrderPaymentShippmentFragment(orderController);
			shippmentFrag.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			// Request code 2 goes with the result set in onBackPressed.
			replaceFragmentForResult(shippmentFrag, containerId, 2);
		}
		
	}
}
