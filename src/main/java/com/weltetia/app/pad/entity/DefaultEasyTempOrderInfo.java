/*
 * Runs in two requests: the default template is fetched first, and its order data is then sent
 * with one unit of the product. Each failure path in the shown code clears Constants.bEasyBuy, and
 * results are reported by toast. When the server asks for a captcha, the dialog resubmits the same
 * OrderInfo, and submit can repeat until the server stops asking. Screen changes and dialogs are
 * posted through myActivity because the HTTP callbacks may run off the UI thread.
 */
package com.weltetia.app.pad.entity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.constant.Constants;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.order.CaptchaDialogController;
import com.weltetia.app.pad.shopping.CompleteOrderFragment;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.entity.PaymentInfo;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.entity.SubmitOrderInfo;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.StatisticsReportUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻松购：取用户的默认轻松购模板（收货人、支付、配送、发票），用它直接为 Constants.easyBuyProdId 下一件商品的订单，
 * 成功后进入订单完成页。
 */
public class DefaultEasyTempOrderInfo {

	public static void getDefaultOrderInfo(final MyActivity myActivity, final SourceEntity sourceEntity) {
		// Without a login no request is made; the flag is cleared and the user is told to log in.
		if (!LoginControl.isLogin()) {
			Constants.bEasyBuy = false;
			toast("请先登录");
			return;
		}
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("easyBuyGetDefaultTemp");
		httpSetting.putJsonParam("pin", LoginControl.getLoginUser().getPin());
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}

			@Override
			public void onError(HttpError httpError) {
				Constants.bEasyBuy = false;
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy template = httpResponse.getJSONObject().getJSONObjectOrNull("defaultTemp");
				// A template without "Info" counts as having no easy-buy address. Its
				// IdPaymentTypeName is carried through submit so the completion page can name the
				// payment way.
				if (template == null || template.getJSONObjectOrNull("Info") == null) {
					Constants.bEasyBuy = false;
					toast("还没有轻松购地址，请先在收货地址中添加");
					return;
				}
				OrderInfo orderInfo = new OrderInfo(template, OrderInfo.EASY_BUY_GET_DEFAULT_TEMP);
				String paymentName = template.getJSONObjectOrNull("Info").getStringOrNull("IdPaymentTypeName");
				submit(myActivity, sourceEntity, orderInfo, paymentName);
			}
		});
		myActivity.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * 用模板的 OrderStr 提交只含这一件商品的订单
	 */
	private static void submit(final MyActivity myActivity, final SourceEntity sourceEntity, final OrderInfo orderInfo, final String paymentName) {
		// The cart holds exactly one sku with quantity 1 and no packs. For product 1001 this gives
		// {"TheSkus":[{"Id":"1001","num":"1"}],"ThePacks":[]}; statisticsStr mirrors it with the
		// source fields.
		JSONObject cartStr = new JSONObject();
		JSONObject statisticsStr = new JSONObject();
		try {
			JSONObject sku = new JSONObject();
			sku.put("Id", Constants.easyBuyProdId + "");
			sku.put("num", "1");
			cartStr.put("TheSkus", new JSONArray().put(sku));
			cartStr.put("ThePacks", new JSONArray());
			JSONObject statistics = new JSONObject();
			statistics.put("Id", Constants.easyBuyProdId + "");
			// Used when the source entity or either of its fields is null.
			String sourceType = "unknown";
			String sourceValue = "";
			if (sourceEntity != null) {
				if (sourceEntity.getSourceType() != null) {
					sourceType = sourceEntity.getSourceType();
				}
				if (sourceEntity.getSourceValue() != null) {
					sourceValue = sourceEntity.getSourceValue();
				}
			}
			statistics.put("source_type", sourceType);
			statistics.put("source_value", sourceValue);
			statisticsStr.put("TheSkus", new JSONArray().put(statistics));
			statisticsStr.put("ThePacks", new JSONArray());
		} catch (JSONException e) {
		}
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setPost(true);
		httpSetting.setFunctionId("submitOrder");
		httpSetting.putJsonParam("CartStr", cartStr);
		httpSetting.putJsonParam("statisticsStr", statisticsStr);
		httpSetting.putJsonParam("OrderStr", orderInfo.toJsonObjectForOrderStr());
		httpSetting.putJsonParam("syntype", "1");
		httpSetting.putJsonParam("cartuuid", StatisticsReportUtil.readCartUUID());
		// Captcha code and key are read from the order's SubmitOrderInfo at each submission, so a
		// resubmission sends whatever those fields hold at that moment.
		httpSetting.putJsonParam("resultCode", orderInfo.getSubmitOrderInfo().getCaptchaCode());
		httpSetting.putJsonParam("key", orderInfo.getSubmitOrderInfo().getCaptchaKey());
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}

			@Override
			public void onError(HttpError httpError) {
				Constants.bEasyBuy = false;
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				final SubmitOrderInfo submitOrderInfo = orderInfo.getSubmitOrderInfo();
				// The response updates that same SubmitOrderInfo, so the captcha url, flag,
				// message and order id read below all come from this response.
				submitOrderInfo.update(httpResponse.getJSONObject(), OrderInfo.SUBMIT_ORDER);
				// 服务器要验证码时，与填写订单页一样弹出验证码框，带验证码重新提交
				if (!TextUtils.isEmpty(submitOrderInfo.getCaptchaUrl())) {
					// Cleared while the dialog is open; the dialog's submit sets the flag again
					// before it calls submit with the same order.
					Constants.bEasyBuy = false;
					myActivity.post(new Runnable() {
						@Override
						public void run() {
							new CaptchaDialogController(submitOrderInfo.getCaptchaUrl(), submitOrderInfo.getMessage(), orderInfo) {
								@Override
								protected void submit() {
									Constants.bEasyBuy = true;
									DefaultEasyTempOrderInfo.submit(myActivity, sourceEntity, orderInfo, paymentName);
								}
							};
						}
					});
					return;
				}
				// A missing flag counts as failure, and the toast falls back to the order_failure
				// string when the server gives no message.
				if (submitOrderInfo.getFlag() == null || !submitOrderInfo.getFlag()) {
					Constants.bEasyBuy = false;
					String message = submitOrderInfo.getMessage();
					if (TextUtils.isEmpty(message)) {
						message = PadApplication.getInstance_2().getString(R.string.order_failure);
					}
					toast(message);
					return;
				}
				// 与填写订单页提交成功后交给订单完成页的内容相同；bEasyBuy 留给订单完成页，表示订单不是从购物车下的
				final Bundle bundle = new Bundle();
				bundle.putString("order_no", submitOrderInfo.getOrderId());
				if (submitOrderInfo.getFactPrice() != null) {
					bundle.putString("order_money", submitOrderInfo.getFactPrice().toString());
				}
				// The template's payment name comes first; the name derived from the payment id is
				// used only when that one is empty, and the pay type is only added when the id is
				// known.
				Integer paymentId = orderInfo.getPaymentInfo().getPaymentId();
				String way = paymentName;
				if (TextUtils.isEmpty(way) && paymentId != null) {
					way = PaymentInfo.getPaymentName(paymentId);
				}
				bundle.putString("order_way", way);
				if (paymentId != null) {
					bundle.putInt("order_pay_type", paymentId);
				}
				if (submitOrderInfo.getFeedBackMsg() != null) {
					bundle.putString("order_msg", submitOrderInfo.getFeedBackMsg().trim());
				}
				if (submitOrderInfo.getIsOnlinePay() != null) {
					bundle.putBoolean("allowOnlinePay", submitOrderInfo.getIsOnlinePay());
				}
				// Navigation is posted through myActivity rather than run inside the HTTP
				// callback.
				myActivity.post(new Runnable() {
					@Override
					public void run() {
						CompleteOrderFragment.CompleteOrderFragmentTM comptTM = new CompleteOrderFragment.CompleteOrderFragmentTM();
						comptTM.setBundle(bundle);
						ApplicationManager.go(comptTM);
					}
				});
			}
		});
		myActivity.getHttpGroupaAsynPool().add(httpSetting);
	}

	private static void toast(String text) {
		// Posts to the UI thread through the main activity, so it can be called from the HTTP
		// callbacks.
		JDToast.toastOnUIThread(PadApplication.getInstance_2().getMainActivity(), text, Toast.LENGTH_SHORT);
	}
}
