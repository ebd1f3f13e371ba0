/*
 * Robolectric tests of the order detail popup on the personal screen. Each order test logs out,
 * creates an account and places an order through PersonalFragmentTest, then opens the first row of
 * the order list with detail(). It drives the popup's payment button and the dialogs that follow,
 * and finally reads the order back from the server with the newOrderInfo call. loadedPath reads
 * the page a WebDialog loads and is also used by PersonalServicesTest. button and trace find views
 * inside the popup and return null while a view is missing, so the waits can poll them safely.
 */
package com.weltetia.app.pad.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.utils.ui.JDToast;

/**
 * The qualifiers select the 1280x800 landscape mdpi resources, so every id looked up below comes
 * from those layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PersonalOrderTest {

	@Before
	public void loggedOut() {
		// Clears any session left by an earlier test, so each test logs in only the account it
		// creates.
		TestShop.loggedOut();
	}

	@Test
	public void logisticsThenConfirmReceipt() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		String orderId = PersonalFragmentTest.placeOrder(name, 1);
		// The detail popup shows the first order row, which is the order just placed.
		View popup = detail(name);
		popup.findViewById(R.id.check_logistics_button).performClick();
		// The trace list counts only once it is shown and holds two rows; row 1 carries the
		// message checked below.
		TestShop.runUntil(() -> trace(popup) != null && trace(popup).getChildCount() == 2);
		assertEquals("查看物流", PersonalFragmentTest.text(popup, R.id.order_details_dialog_title));
		assertEquals("订单已确认，正在为您配货", PersonalFragmentTest.text(trace(popup).getChildAt(1), R.id.trace_item_message));
		// a shipped order's parcel map
		ArrayList<View> gis = new ArrayList<View>();
		// The parcel-map link appears some time after the trace, so the search repeats until a
		// view with that text is found.
		TestShop.runUntil(() -> {
			popup.findViewsWithText(gis, "查看包裹位置", View.FIND_VIEWS_WITH_TEXT);
			return !gis.isEmpty();
		});
		gis.get(0).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		// Only the prefix is compared, which pins the order id and leaves the ukey value free.
		assertTrue(loadedPath(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("/web/page/gis?orderId=" + orderId + "&ukey="));
		ShadowDialog.getLatestDialog().dismiss();
		// After this click the test waits for the payment button to be shown again before using
		// it.
		popup.findViewById(R.id.order_details_button).performClick();
		TestShop.runUntil(() -> button(popup) != null && button(popup).isShown());
		assertEquals("确认收货", ((TextView) button(popup)).getText().toString());
		button(popup).performClick();
		// Confirming receipt takes two alerts: a 提示 prompt whose positive button sends the
		// request, then a result alert titled 确认收货.
		TestShop.runUntil(() -> "提示".equals(PersonalFragmentTest.alertTitle()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestShop.runUntil(() -> "确认收货".equals(PersonalFragmentTest.alertTitle()));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认收货成功", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The payment button hides once the order is received; the server then reports the order
		// as 已完成.
		TestShop.runUntil(() -> !button(popup).isShown());
		assertEquals("已完成", PersonalFragmentTest.call(PersonalFragmentTest.session(name), "newOrderInfo",
				new JSONObject().put("orderId", orderId)).getJSONObject("orderInfo").getString("orderStatus"));
	}

	@Test
	public void postOfficeRemittanceConfirmed() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		String other = PersonalFragmentTest.placeOrder(name, 2);
		// The order placed last is the first row, so detail() opens this one and leaves other
		// untouched.
		String orderId = PersonalFragmentTest.placeOrder(name, 2); // 邮局汇款, the first row
		View popup = detail(name);
		assertEquals("确认汇款", ((TextView) button(popup)).getText().toString());
		button(popup).performClick();
		TestShop.runUntil(() -> popup.findViewById(R.id.post_pay_confrim_btn) != null && popup.findViewById(R.id.post_pay_confrim_btn).isShown());
		assertEquals("确认汇款", PersonalFragmentTest.text(popup, R.id.order_details_dialog_title));
		// Row 1 of each list is picked; as asserted below, the server then stores "2" for both the
		// city type and the pay type.
		choose(popup, R.id.post_pay_city_choosed_type_btn, 1);
		choose(popup, R.id.post_pay_choosed_type_btn, 1);
		assertEquals("异地汇款", PersonalFragmentTest.text(popup, R.id.post_pay_city_choosed_type));
		assertEquals("入账汇款", PersonalFragmentTest.text(popup, R.id.post_pay_selectpayment));
		// The toast count is taken before the click, so the wait below only accepts a toast shown
		// after it.
		int shown = ShadowToast.shownToastCount();
		popup.findViewById(R.id.post_pay_confrim_btn).performClick();
		TestShop.runUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("确认汇款成功", JDToast.textView.getText().toString());
		JSONObject info = PersonalFragmentTest.call(PersonalFragmentTest.session(name), "newOrderInfo",
				new JSONObject().put("orderId", orderId)).getJSONObject("orderInfo");
		// Confirming the remittance clears confirmOrder, but the order stays 等待付款.
		assertFalse(info.getBoolean("confirmOrder"));
		assertEquals("2", info.getString("remitCityType"));
		assertEquals("2", info.getString("remitPayType"));
		assertEquals("等待付款", info.getString("orderStatus"));
		// the other order still waits for its own confirmation
		assertTrue(PersonalFragmentTest.call(PersonalFragmentTest.session(name), "newOrderInfo",
				new JSONObject().put("orderId", other)).getJSONObject("orderInfo").getBoolean("confirmOrder"));
	}

	/** Opens the single-choice dialog of a remittance option and picks row i. */
	private static void choose(View popup, int button, int i) {
		// Waits until the list has a child at row i, because performItemClick needs that row's
		// view.
		popup.findViewById(button).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildCount() > i);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(i), i, i);
		// Waiting for the dialog to close keeps the next choose call from picking up this dialog
		// as the latest one.
		TestShop.runUntil(() -> !dialog.isShowing());
	}

	@Test
	public void payOnlineOpensThePayPage() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		String orderId = PersonalFragmentTest.placeOrder(name, 4);
		View popup = detail(name);
		assertEquals("在线支付", ((TextView) button(popup)).getText().toString());
		button(popup).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		// Online payment opens the pay page in a WebDialog, with the order id as the only query
		// parameter.
		assertEquals("/web/pay?orderId=" + orderId, loadedPath(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void otherOrdersOpenTheirPage() throws Exception {
		MainActivity main = TestShop.startApp();
		PersonalFragmentTest.login(main, PersonalFragmentTest.newAccount());
		main.findViewById(R.id.other_order).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) popup.findViewById(R.id.my_order_all_corner_list);
		// The other-orders popup list has four rows; row 1 is the flight orders entry.
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() == 4);
		assertEquals("机票订单", PersonalFragmentTest.text(list.getChildAt(1), R.id.app_my_jd_item_text));
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertEquals("/web/page/flightOrders", loadedPath(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	/** Path and query of the http page that the web dialog's WebView loads. */
	static String loadedPath(View web) {
		// Waits until the WebView's last loaded URL starts with "http", so any earlier non-http
		// load is skipped.
		TestShop.runUntil(() -> PersonalFragmentTest.webView(web) != null
				&& shadowOf(PersonalFragmentTest.webView(web)).getLastLoadedUrl() != null
				&& shadowOf(PersonalFragmentTest.webView(web)).getLastLoadedUrl().startsWith("http"));
		android.net.Uri url = android.net.Uri.parse(shadowOf(PersonalFragmentTest.webView(web)).getLastLoadedUrl());
		return url.getPath() + (url.getQuery() == null ? "" : "?" + url.getQuery());
	}

	/** Logs in, opens my orders and the first order's detail popup; returns its content once loaded. */
	static View detail(String name) throws Exception {
		// Logs the named account in on a newly started app and waits for the order list to fill.
		MainActivity main = TestShop.startApp();
		PersonalFragmentTest.login(main, name);
		ListView list = (ListView) main.findViewById(R.id.my_personal_allOrder_data_list);
		TestShop.runUntil(() -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup counts as loaded once its payment button is shown.
		TestShop.runUntil(() -> button(popup) != null && button(popup).isShown());
		return popup;
	}

	static View button(View popup) {
		// The payment button's text follows the order state, for example 确认收货, 确认汇款 or 在线支付.
		return popup.findViewById(R.id.payment_comfirm_button);
	}

	static ViewGroup trace(View popup) {
		View v = popup.findViewById(R.id.trace_list);
		// Returns null while the list is missing or hidden, so callers can wait on a non-null
		// result.
		return v != null && v.isShown() ? (ViewGroup) v : null;
	}
}
