/*
 * Shows the account balance available for an order and lets the user turn paying with it on or
 * off. Building the view reads the order's UseBalanceInfo for the amount, the description (msg2,
 * or descriptions when msg2 is empty) and the initial check state. On back, the check state is
 * written into that same UseBalanceInfo, and a result bundle carrying is_need_refresh is set.
 * OrderBalanceTM opens the page with request code 5, so the page beneath it gets onFragmentResult
 * with that code.
 */
package com.weltetia.app.pad.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.NeedShowAgainModule;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.entity.UseBalanceInfo;

/**
 * 账户余额页面：显示可用余额，选择是否使用余额支付
 */
public class OrderBalanceFragment extends MyActivity implements OnClickListener {
	private static final String TAG = "OrderBalanceFragment";
	private OrderInfo orderInfo;
	private View allView;
	private CheckBox useBalanceCheck;
	private FillingOrderController orderController;

	public OrderBalanceFragment(FillingOrderController orderController) {
		super();
		this.orderController = orderController;
		// The order info is taken once here, and the page reads and writes its UseBalanceInfo
		// directly, so changes land in the object that getOrderInfo returned.
		this.orderInfo = orderController.getOrderInfo();
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		allView = InflateUtil.inflate(R.layout.order_balance_fragment,
				container, false);
		allView.findViewById(R.id.common_back_layout)
				.setOnClickListener(this);
		allView.findViewById(R.id.common_back_btn).setOnClickListener(this);
		((TextView) allView.findViewById(R.id.common_title))
				.setText(R.string.balance);
		UseBalanceInfo balanceInfo = orderInfo.getUseBalanceInfo();
		((TextView) allView.findViewById(R.id.order_balance_value))
				.setText(balanceInfo.getBanlance());
		TextView descView = (TextView) allView
				.findViewById(R.id.order_balance_description);
		String desc = balanceInfo.getMsg2();
		if (TextUtils.isEmpty(desc)) {
			desc = balanceInfo.getDescriptions();
		}
		descView.setText(desc);
		useBalanceCheck = (CheckBox) allView
				.findViewById(R.id.order_balance_check_box);
		Boolean isUse = balanceInfo.getIsUseBanlance();
		// A null flag counts as unchecked.
		useBalanceCheck.setChecked(isUse != null && isUse);
		return allView;
	}

	@Override
	public boolean onBackPressed() {
		// 与修改前不同时写回并要求填写订单页刷新
		UseBalanceInfo balanceInfo = orderInfo.getUseBalanceInfo();
		Boolean isUse = balanceInfo.getIsUseBanlance();
		boolean checked = useBalanceCheck.isChecked();
		// The stored flag is compared before it is overwritten. A stored true with the box
		// unchecked gives true; a stored false with the box unchecked gives false. A null stored
		// flag always asks for a refresh.
		boolean isNeedRefresh = isUse == null || isUse != checked;
		balanceInfo.setIsUseBanlance(checked);
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_need_refresh", isNeedRefresh);
		setResultData(bundle);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back_layout:
			case R.id.common_back_btn:
				// Both on-screen back controls send a synthetic back key-down to the main
				// activity, so they go through its key handling rather than closing the page here.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				getMainActivity().dispatchKeyEvent(event);
				break;
			default:
				break;
		}
	}

	/**************************************************
	 * 内部类
	 **************************************************/

	public static class OrderBalanceTM extends NeedShowAgainModule {
		private int containerId;
		private OrderBalanceFragment balanceFrag;
		private FillingOrderController orderController;

		/**
		 * As a NeedShowAgainModule, this module does not cause BackStackManager to drop a current
		 * module that is out of history, so going back returns to the page that opened it.
		 */
		public OrderBalanceTM(int containerId, FillingOrderController orderController) {
			super();
			this.containerId = containerId;
			this.orderController = orderController;
		}

		@Override
		protected void doInit() {
			// A new fragment is built on each init and shares the controller, so each opening
			// reads the balance state afresh.
			balanceFrag = new OrderBalanceFragment(this.orderController);
			// The arguments are the module's bundle, which getBundle creates if there is none.
			// replaceFragmentForResult later adds requestCode to it.
			balanceFrag.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			// 结果以请求码 5 返回
			replaceFragmentForResult(balanceFrag, containerId, 5);
		}
	}
}
