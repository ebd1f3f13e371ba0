/*
 * Order-submitted page. It fills its text views from the arguments bundle and offers two buttons:
 * pay now, which opens the payment web dialog for the order id, and view order, which switches the
 * navigation to the "my" tab. It also takes ordered items out of the cart unless the order came
 * from easy-buy, resetting that one-shot flag. The nested task module creates the fragment with
 * the bundle and clears the back stack when shown.
 */
package com.weltetia.app.pad.shopping;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.constant.Constants;
import com.weltetia.app.pad.controller.ShoppingCartController;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.navigation.NavigationFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.PaymentInfo;
import com.weltetia.common.utils.URLParamMap;

/**
 * 订单提交成功页：订单号、应付金额、支付方式和提示。
 * 在线支付（支付方式4）且服务器允许时可以立即支付，也可以去“我的”查看订单。
 */
public class CompleteOrderFragment extends MyActivity implements View.OnClickListener {

	private static final String TAG = "CompleteOrderFragment";
	private View allView;
	/**
	 * Kept from the bundle so that the pay-now click can send it as the orderId parameter.
	 */
	private String orderId;

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		allView = InflateUtil.inflate(R.layout.complete_order, container, false);
		Bundle bundle = getArguments();
		orderId = bundle.getString("order_no");
		String money = bundle.getString("order_money");
		String way = bundle.getString("order_way");
		// The fallback of -1 when the key is absent does not equal PaymentInfo.PAY_ONLINE, so the
		// pay button is hidden.
		int payType = bundle.getInt("order_pay_type", -1);
		String msg = bundle.getString("order_msg");
		// A missing flag counts as allowed, so only an explicit false hides pay-now for an online
		// order.
		boolean allowOnlinePay = bundle.getBoolean("allowOnlinePay", true);

		((TextView) allView.findViewById(R.id.complete_order_no)).setText(orderId);
		((TextView) allView.findViewById(R.id.complete_order_money)).setText(TextUtils.isEmpty(money) ? "" : "\u00a5" + money);
		((TextView) allView.findViewById(R.id.complete_order_way)).setText(way);
		TextView tipView = (TextView) allView.findViewById(R.id.complete_order_tip);
		if (TextUtils.isEmpty(msg)) {
			// With no message, the tip row is removed from the layout rather than shown empty.
			tipView.setVisibility(View.GONE);
		} else {
			tipView.setText(msg);
		}
		Button payNow = (Button) allView.findViewById(R.id.complete_order_pay_now);
		// 只有在线支付的订单才能立即支付
		if (payType == PaymentInfo.PAY_ONLINE && allowOnlinePay) {
			// The button stays visible only in this branch. Otherwise it is GONE and never gets a
			// listener.
			payNow.setOnClickListener(this);
		} else {
			payNow.setVisibility(View.GONE);
		}
		allView.findViewById(R.id.complete_order_check_order).setOnClickListener(this);
		// 从购物车下单时，已下单的勾选商品从购物车中去掉；轻松购的订单不经过购物车
		if (Constants.bEasyBuy) {
			// bEasyBuy is a one-shot flag: it is cleared here so the next order from the cart
			// clears its selected items again.
			Constants.bEasyBuy = false;
		} else {
			ShoppingCartController.clearSelectedShoppingCart(this);
		}
		return allView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_order_pay_now:
			WebDialog dialog = new WebDialog(getActivity());
			URLParamMap params = new URLParamMap();
			params.put("orderId", orderId);
			// Opens the in-app web page named "pay" in a dialog, with the order id as its only
			// parameter.
			dialog.showAppWeb("pay", getString(R.string.online_pay), params);
			break;
		case R.id.complete_order_check_order:
			// Leaves this page by switching the main navigation tab. The page itself is not
			// finished here.
			getMainActivity().getNavigationFragment().setCurrentTab(NavigationFragment.MY_JD_FLAG);
			break;
		default:
			break;
		}
	}

	/**
	 * 订单完成页。提交成功后不能再回到填写订单页，所以清空回退历史。
	 * bundle: order_no, order_money, order_way, order_pay_type(int), order_msg, allowOnlinePay
	 */
	public static class CompleteOrderFragmentTM extends TaskModule {
		/**
		 * Built in doInit and shown in doShow, so doShow relies on doInit having run first.
		 */
		private CompleteOrderFragment completeOrderFragment;

		public CompleteOrderFragmentTM() {
			// Set in the constructor so it applies to every display of this page.
			setNeedClearBackStack(true);
		}

		@Override
		protected void doInit() {
			completeOrderFragment = new CompleteOrderFragment();
			// The caller's bundle becomes the fragment arguments that realCreateViewMethod reads.
			completeOrderFragment.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(completeOrderFragment);
		}
	}
}
