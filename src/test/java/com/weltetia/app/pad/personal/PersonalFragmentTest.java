/*
 * Robolectric tests cover the personal page's orders, messages, favourites, gift cards and
 * coupons, after-sale page and logout. The class also holds the static helpers that the other
 * personal tests share. newAccount registers an account, session logs in and keeps the cookie, and
 * placeOrder creates an order, all through call, which posts straight to the test server's
 * client.action endpoint. login, shortcut and text drive the UI and read from it. A typical test
 * prepares data over the protocol, starts the app, logs in through the dialog, and compares the
 * screen with the server's reply.
 */
package com.weltetia.app.pad.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PersonalFragmentTest {

	/**
	 * A counter that, together with nanoTime, keeps account names from repeating during the run.
	 */
	private static int accounts;

	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void myOrdersDetailAndCancel() throws Exception {
		String name = newAccount();
		String orderId = placeOrder(name, 1);
		MainActivity main = TestShop.startApp();
		login(main, name);
		ListView list = (ListView) main.findViewById(R.id.my_personal_allOrder_data_list);
		TestShop.runUntil(() -> list.getChildCount() > 0);
		assertEquals(orderId, text(list.getChildAt(0), R.id.order_item_Text));
		assertEquals("等待收货", text(list.getChildAt(0), R.id.order_item_status));
		list.getChildAt(0).performClick();
		// Clicking the row opens the order detail in a popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestShop.runUntil(() -> popup.findViewById(R.id.cancel_order_button) != null
				&& popup.findViewById(R.id.cancel_order_button).isShown());
		assertEquals("等待收货", text(popup, R.id.order_status_comment));
		assertEquals("张三", text(popup, R.id.title_id));
		popup.findViewById(R.id.cancel_order_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// alertTitle returns null until the success alert shows, so the wait simply keeps polling.
		TestShop.runUntil(() -> "订单取消成功".equals(alertTitle()));
		assertEquals("订单取消成功", text(popup, R.id.order_status_comment));
		// Confirms the cancellation on the server side through newOrderInfo.
		assertEquals("已取消", call(session(name), "newOrderInfo", new JSONObject().put("orderId", orderId))
				.getJSONObject("orderInfo").getString("orderStatus"));
	}

	/** The title of the alert dialog on top, or null. */
	static String alertTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when the top dialog is not a showing AlertDialog, so comparisons against a
		// literal stay false instead of throwing.
		return dialog instanceof AlertDialog && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getTitle()) : null;
	}

	static String text(View root, int id) {
		// Requires a TextView with this id under root; a missing view fails the test with an
		// exception.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesReadAndOpenTheOrder() throws Exception {
		String name = newAccount();
		String orderId = placeOrder(name, 1);
		// Placing one order leaves a new account with two unread messages.
		assertEquals(2, call(session(name), "msgUnReadIdList", new JSONObject()).getInt("issued"));
		MainActivity main = TestShop.startApp();
		login(main, name);
		shortcut(main, PersonalFragment.MY_MESSAGE);
		ListView list = (ListView) main.findViewById(R.id.my_personal_allOrder_data_list);
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() == 2);
		assertEquals("订单已提交", text(list.getChildAt(0), R.id.personal_message_title));
		// Opening the list marks the messages read on the server, so the test polls until the
		// count is 0.
		TestShop.runUntil(() -> unread(name) == 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestShop.runUntil(() -> popup.findViewById(R.id.order_id_number_comment) != null
				&& orderId.equals(text(popup, R.id.order_id_number_comment)) && "等待收货".equals(text(popup, R.id.order_status_comment)));
	}

	@Test
	public void productMessagesOpenTheirProduct() throws Exception {
		MainActivity main = TestShop.startApp();
		// Uses the seeded account named test, which has four messages.
		login(main, "test");
		shortcut(main, PersonalFragment.MY_MESSAGE);
		ListView list = (ListView) main.findViewById(R.id.my_personal_allOrder_data_list);
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() == 4);
		// the seed user's messages, newest first: types 6, 5 and 1, then the welcome
		String[] products = { "青禾 M5 手机 红色", "青禾 M2 手机 蓝色", "星辰 X1 智能手机 黑色" };
		for (int i = 0; i < products.length; i++) {
			int row = i;
			// Waits again on each pass because going back rebuilds the message list.
			TestShop.runUntil(() -> list.isShown() && list.getChildCount() == 4);
			assertEquals(products[row], text(list.getChildAt(row), R.id.personal_message_product_info));
			list.performItemClick(list.getChildAt(row), row, row);
			TestShop.await(() -> main.findViewById(R.id.product_detail_name) != null
					&& products[row].equals(((TextView) main.findViewById(R.id.product_detail_name)).getText().toString()));
			// Returns from the product page to the message list for the next row.
			ApplicationManager.back();
		}
	}

	@Test
	public void favouritesCancelOne() throws Exception {
		String name = newAccount();
		String[] cookie = session(name);
		call(cookie, "addFavorite", new JSONObject().put("wareId", 1001));
		call(cookie, "addFavorite", new JSONObject().put("wareId", 1002));
		MainActivity main = TestShop.startApp();
		login(main, name);
		shortcut(main, PersonalFragment.MY_ATTENTION);
		ListView list = (ListView) main.findViewById(R.id.my_attention_data_list_all);
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() == 2);
		// Remembers row 1's name so that the surviving row can be checked after row 0 is
		// cancelled.
		String kept = text(list.getChildAt(1), R.id.my_attention_item_name);
		// A long press opens a chooser; its item 0 leads to a confirmation dialog, which the test
		// detects as the latest dialog changing.
		list.getChildAt(0).performLongClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		choose.getListView().performItemClick(choose.getListView().getChildAt(0), 0, 0);
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != choose);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestShop.runUntil(() -> list.getChildCount() == 1);
		assertEquals(kept, text(list.getChildAt(0), R.id.my_attention_item_name));
		// The server confirms that only one favourite remains.
		assertEquals(1, call(cookie, "favoriteList", new JSONObject()).getJSONArray("favoriteList").length());
	}

	@Test
	public void giftCardsAndCoupons() throws Exception {
		String name = newAccount();
		MainActivity main = TestShop.startApp();
		login(main, name);
		shortcut(main, PersonalFragment.MY_GIFT_COUPON);
		ListView gifts = (ListView) main.findViewById(R.id.personal_gift_coupon_list);
		TestShop.runUntil(() -> gifts.isShown() && gifts.getChildCount() == 2);
		assertEquals("余额：￥100.00", text(gifts.getChildAt(1), R.id.gift_coupon_item_money));
		main.findViewById(R.id.personal_coupon_radio).performClick();
		ListView coupons = (ListView) main.findViewById(R.id.personal_gift_coupon_list_coupon);
		TestShop.runUntil(() -> coupons.isShown() && coupons.getChildCount() == 4);
		assertEquals("满199.00减20.00", text(coupons.getChildAt(2), R.id.gift_coupon_item_money));
	}

	@Test
	public void afterSaleServiceOpensItsPage() throws Exception {
		MainActivity main = TestShop.startApp();
		login(main, newAccount());
		shortcut(main, PersonalFragment.MY_AFTER_SALE_SERVICE);
		// The after-sale shortcut opens a WebDialog. The test waits until an http URL has loaded
		// and then checks its path.
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		WebDialog web = (WebDialog) ShadowDialog.getLatestDialog();
		TestShop.runUntil(() -> webView(web.getWindow().getDecorView()) != null
				&& shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl() != null
				&& shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl().startsWith("http"));
		assertTrue(shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl().endsWith("/web/page/returnBack"));
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		MainActivity main = TestShop.startApp();
		login(main, newAccount());
		main.findViewById(R.id.my_personal_exit_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The home loading view appearing shows that logout returned to the home page.
		TestShop.runUntil(() -> main.findViewById(R.id.home_loading) != null);
		assertFalse(LoginControl.isLogin());
		assertFalse(LoginUser.hasLogin());
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(6).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.login_input_name) != null);
	}

	static WebView webView(View v) {
		// Searches depth-first in child order and returns the first WebView found, or null.
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	static int unread(String name) {
		try {
			// Wraps checked exceptions in AssertionError so that the method can be called inside a
			// runUntil lambda.
			return call(session(name), "msgUnReadIdList", new JSONObject()).getInt("issued");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A protocol session logged in as the account. */
	static String[] session(String name) throws Exception {
		// A one-element holder that call fills with the login reply's cookie, so later calls made
		// with it are logged in.
		String[] cookie = new String[1];
		// Sends the MD5 hex of the same password that newAccount registered.
		call(cookie, "login", new JSONObject().put("loginname", name).put("loginpwd", md5("123456")));
		return cookie;
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in through the personal tab's login dialog and waits for the personal page's header. */
	static void login(MainActivity main, String name) {
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(6).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.login_input_name)).setText(name);
		((TextView) dialog.findViewById(R.id.login_input_password)).setText("123456");
		dialog.findViewById(R.id.login_comfirm_button).performClick();
		// A non-empty user name header shows that login finished and the personal page loaded.
		TestShop.runUntil(() -> main.findViewById(R.id.my_personal_user_name) != null
				&& ((TextView) main.findViewById(R.id.my_personal_user_name)).getText().length() > 0);
	}

	/** Clicks shortcut i of the personal page's grid (six a page). */
	static void shortcut(MainActivity main, int i) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.personal_view_pager);
		// Each page holds six cells: shortcut 7 is on page 7 / 6 = 1 at cell 7 % 6 = 1.
		pager.setCurrentItem(i / 6);
		// Pages are tagged with their index, so the page's grid exists only once the pager has
		// built it.
		TestShop.runUntil(() -> pager.findViewWithTag(i / 6) != null);
		GridView grid = (GridView) pager.findViewWithTag(i / 6);
		TestShop.runUntil(() -> grid.getChildCount() > i % 6);
		grid.performItemClick(grid.getChildAt(i % 6), i % 6, i % 6);
	}

	/** A new account with password 123456, registered over the protocol. */
	static String newAccount() throws Exception {
		// Joins the counter and the last four digits of nanoTime, so counter 3 with 4567 gives
		// user34567.
		String name = "user" + (++accounts) + System.nanoTime() % 10000;
		call(null, "register", new JSONObject().put("username", name).put("pwd", "123456").put("pwd2", "123456")
				.put("mail", name + "@example.com"));
		return name;
	}

	/** Places an order of one product for the account over the protocol; returns its id. */
	static String placeOrder(String name, int payment) throws Exception {
		// Orders one unit of ware 1010 to a fixed address, and payment sets IdPaymentType.
		JSONObject reply = call(session(name), "submitOrder", new JSONObject()
				.put("CartStr", new JSONObject().put("TheSkus", new JSONArray().put(new JSONObject().put("Id", 1010).put("num", 1))))
				.put("OrderStr", new JSONObject().put("IdProvince", 1).put("IdCity", 101).put("IdArea", 10101).put("Where", "长安街1号")
						.put("Name", "张三").put("Mobile", "13800000000").put("IdPaymentType", payment).put("IdShipmentType", 65)));
		return reply.getString("orderId");
	}

	static JSONObject call(String[] cookie, String functionId, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + TestShop.server().host() + "/client.action?functionId="
				+ functionId).openConnection();
		conn.setDoOutput(true);
		// A null holder or an empty holder means an anonymous request.
		if (cookie != null && cookie[0] != null) {
			conn.setRequestProperty("Cookie", cookie[0]);
		}
		try (OutputStream out = conn.getOutputStream()) {
			// Sends the JSON URL-encoded as the single form field named body.
			out.write(("body=" + URLEncoder.encode(body.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Keeps only the name=value part before the first semicolon. The holder is overwritten
		// only when the server sets a cookie.
		String set = conn.getHeaderField("Set-Cookie");
		if (cookie != null && set != null) {
			cookie[0] = set.split(";")[0];
		}
		try (InputStream in = conn.getInputStream()) {
			// A reply that is not JSON makes the constructor throw, which fails the caller.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// Two lowercase hex digits per byte give the usual 32-character MD5 string.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
