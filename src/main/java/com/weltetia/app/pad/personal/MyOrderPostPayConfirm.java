/*
 * Builds the remittance confirmation form for one order and sends the user's choices to the
 * server. init() fills the given layout's container with a fresh form showing the current city
 * type and payment type. It wires each choice button to a single-choice dialog that updates the
 * stored index and its label, and wires the confirm button. confirm() sends the order id, the
 * logged-in user's pin and both choices to postPayConfirm, keeping the button disabled until the
 * request ends or fails.
 */
package com.weltetia.app.pad.personal;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.ui.DialogController;

/**
 * 邮局汇款订单的“确认汇款”：在订单详情弹窗的 post_pay_confirm_layout 中选择汇款地区和汇款方式，确认后告诉服务器。
 */
public class MyOrderPostPayConfirm {

	private static final String[] CITY_TYPES = { "同城汇款", "异地汇款" };
	private static final String[] PAY_TYPES = { "按地址汇款", "入账汇款" };

	private MyActivity mMyActivity;
	private View mCustomerLayout;
	private String mOrderId;
	private TextView cityTypeText;
	private TextView payTypeText;
	private Button confirmBtn;
	/**
	 * Indexes into CITY_TYPES and PAY_TYPES. They outlive a second init(), so a rebuilt form shows
	 * the last choice made.
	 */
	private int cityType = 0;
	private int payType = 0;

	public MyOrderPostPayConfirm(MyActivity myActivity, View customerLayout, String orderId) {
		mMyActivity = myActivity;
		mCustomerLayout = customerLayout;
		mOrderId = orderId;
	}

	public void init() {
		LinearLayout container = (LinearLayout) mCustomerLayout.findViewById(R.id.post_pay_confirm_layout);
		// The container is cleared first, so calling init() again replaces the form instead of
		// adding a second one.
		container.removeAllViews();
		View view = InflateUtil.inflate(R.layout.my_order_post_confrim, container, true);
		cityTypeText = (TextView) view.findViewById(R.id.post_pay_city_choosed_type);
		payTypeText = (TextView) view.findViewById(R.id.post_pay_selectpayment);
		confirmBtn = (Button) view.findViewById(R.id.post_pay_confrim_btn);
		cityTypeText.setText(CITY_TYPES[cityType]);
		payTypeText.setText(PAY_TYPES[payType]);
		view.findViewById(R.id.post_pay_city_choosed_type_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the labels and the current index. Its callback receives the
				// tapped position in the same array.
				DialogController.getSimpleDialogController(mMyActivity.getActivity(), CITY_TYPES, cityType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is a position in CITY_TYPES, so it stays a valid index for the
						// label and for confirm().
						cityType = which;
						cityTypeText.setText(CITY_TYPES[which]);
						dialog.dismiss();
					}
				}).show();
			}
		});
		view.findViewById(R.id.post_pay_choosed_type_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogController.getSimpleDialogController(mMyActivity.getActivity(), PAY_TYPES, payType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same pattern as the city choice: the index is kept for confirm() and the
						// label is updated at once.
						payType = which;
						payTypeText.setText(PAY_TYPES[which]);
						dialog.dismiss();
					}
				}).show();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	/**
	 * 提交该订单的汇款确认，服务器的 message 作为提示
	 */
	private void confirm() {
		// The button is disabled so a second submission cannot start while this one is pending.
		// Both onError and onEnd enable it again.
		confirmBtn.setEnabled(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("postPayConfirm");
		httpSetting.putJsonParam("pin", LoginControl.getLoginUser().getPin());
		httpSetting.putJsonParam("orderId", mOrderId);
		// The server values are 1-based: the first entry of each list is sent as "1" and the
		// second as "2".
		httpSetting.putJsonParam("remitCityType", String.valueOf(cityType + 1));
		httpSetting.putJsonParam("remitPayType", String.valueOf(payType + 1));
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}

			@Override
			public void onError(HttpError error) {
				// The button change is posted to the page so the view is touched on its UI thread,
				// not in the network callback.
				mMyActivity.post(new Runnable() {
					@Override
					public void run() {
						confirmBtn.setEnabled(true);
					}
				});
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				// A missing message gives null; a null or empty message shows no toast, and the
				// button is still enabled again.
				final String message = httpResponse.getJSONObject().getStringOrNull("message");
				mMyActivity.post(new Runnable() {
					@Override
					public void run() {
						confirmBtn.setEnabled(true);
						if (!TextUtils.isEmpty(message)) {
							JDToast.toast(mMyActivity.getActivity(), message, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		});
		mMyActivity.getHttpGroupaAsynPool().add(httpSetting);
	}
}
