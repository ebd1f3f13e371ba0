/*
 * Logs in through the dialog that the seventh navigation button opens. It then checks that
 * SafetyManager holds a session cookie, and that this cookie alone, sent by a plain
 * HttpURLConnection, makes the test server answer userInfo for the logged-in account. Logging out
 * through the personal page's exit button and its confirm dialog must leave no cookie. The screen
 * qualifiers give a landscape tablet layout.
 */
package com.weltetia.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;

/**
 * The session cookie: kept after login, sent with the next calls, forgotten at logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SafetyManagerTest {

	@Before
	public void loggedOut() {
		// Every test starts without a session, so the cookie read after login comes from the login
		// done here.
		TestShop.loggedOut();
	}

	@Test
	public void sessionCookieKeptAndSentAfterLogin() throws Exception {
		MainActivity main = TestShop.startApp();
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(6).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.login_input_name)).setText("test");
		((TextView) dialog.findViewById(R.id.login_input_password)).setText("123456");
		dialog.findViewById(R.id.login_comfirm_button).performClick();
		// the personal page's own calls (newUserInfo, the order list) need the logged-in session
		TestShop.runUntil(() -> main.findViewById(R.id.my_personal_user_name) != null
				&& ((TextView) main.findViewById(R.id.my_personal_user_name)).getText().length() > 0);
		String cookie = SafetyManager.getCookies();
		// The cookie itself is the assertion message, so a failure shows the value that was
		// actually held.
		assertTrue(cookie, cookie.startsWith("sid="));
		assertEquals("测试用户", call(cookie, "userInfo").getJSONObject("userInfo").getString("unickName"));

		View orders = main.findViewById(R.id.my_personal_allOrder_data_list);
		View empty = main.findViewById(R.id.my_personal_data_empty);
		// Waits until the order call has answered, shown by either the list or the empty view, so
		// the page's own calls are done before logging out.
		TestShop.runUntil(() -> orders.isShown() || empty.isShown());
		main.findViewById(R.id.my_personal_exit_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout returns to the home page; once its loading view is hidden, the cookie must be
		// gone.
		TestShop.runUntil(() -> main.findViewById(R.id.home_loading) != null && !main.findViewById(R.id.home_loading).isShown());
		assertNull(SafetyManager.getCookies());
	}

	/**
	 * Sends a POST to the given function with an empty JSON body and the cookie as its only
	 * credential, without the app's HTTP code. setDoOutput(true) is what turns the request into a
	 * POST, and the reply body is read whole and parsed as JSON.
	 */
	private static JSONObject call(String cookie, String functionId) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + TestShop.server().host() + "/client.action?functionId="
				+ functionId).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Cookie", cookie);
		try (OutputStream out = conn.getOutputStream()) {
			out.write("body={}".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
