/*
 * Tests login and registration through the dialog that the seventh tab-bar button (child index 6)
 * opens. Each test starts logged out through TestShop.loggedOut in @Before. The package helpers do
 * the shared steps: openLogin taps the tab and returns the dialog, login fills the form and taps
 * confirm without waiting, and header reads the personal page's greeting. The tests cover a
 * successful login, registration after switching forms, the agreement link's WebView, a remembered
 * login surviving a simulated restart, and refusals for a blank name and a wrong password.
 */
package com.weltetia.app.pad.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.GlobalInitialization;

/**
 * Login and register through the login dialog that the personal tab opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginAndRegisterTest {

	/**
	 * Static, so it keeps growing across tests in one JVM and each registered name differs.
	 */
	private static int accounts;

	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void loginOpensThePersonalPageThatAskedForIt() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog dialog = openLogin(main);
		login(dialog, "test", "123456", false);
		// A successful login shows the personal page with the user's greeting.
		TestShop.runUntil(() -> "您好，测试用户".equals(header(main)));
		assertFalse(dialog.isShowing());
		assertTrue(LoginControl.isLogin());
		assertTrue(LoginUser.hasLogin());
	}

	@Test
	public void registerThenLoggedIn() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog dialog = openLogin(main);
		View login = dialog.findViewById(R.id.login_layout_view);
		View register = dialog.findViewById(R.id.register_layout);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, register.getVisibility());
		((RadioGroup) dialog.findViewById(R.id.login_register_group)).check(R.id.login_register_register_radio);
		// one form at a time: the tab shows the register form in place of the login form
		assertEquals(View.GONE, login.getVisibility());
		assertEquals(View.VISIBLE, register.getVisibility());
		// Concatenated without padding. For example, the third account at a nanoTime ending in
		// 0042 gives "reg3" + "42" = "reg342".
		String name = "reg" + (++accounts) + System.nanoTime() % 10000;
		((TextView) dialog.findViewById(R.id.register_name)).setText(name);
		((TextView) dialog.findViewById(R.id.register_mail)).setText(name + "@example.com");
		((TextView) dialog.findViewById(R.id.register_first_password_hint)).setText("abc12345");
		((TextView) dialog.findViewById(R.id.register_second_password_hint)).setText("abc12345");
		((CheckBox) dialog.findViewById(R.id.register_accept_agreement)).setChecked(true);
		// register_top is the control that submits the register form.
		dialog.findViewById(R.id.register_top).performClick();
		TestShop.runUntil(() -> ("您好，" + name).equals(header(main)));
		// The logged-in user's pin is the name just registered.
		assertEquals(name, LoginControl.getLoginUser().getPin());
	}

	@Test
	public void agreementLinkShowsTheServersPage() throws Exception {
		Dialog dialog = openLogin(TestShop.startApp());
		((RadioGroup) dialog.findViewById(R.id.login_register_group)).check(R.id.login_register_register_radio);
		// the start registers the device only once a JVM: again for this test's fresh preferences
		GlobalInitialization.initNetwork(true);
		// The agreement link needs the URL that device registration stores in shared preferences,
		// so the test waits for it.
		TestShop.runUntil(() -> !CommonUtil.getJdSharedPreferences().getString("regiterAgreementUrl", "").isEmpty());
		dialog.findViewById(R.id.register_show_agreement).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		// The WebView is the first child of webview_layout.
		WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.webview_layout)).getChildAt(0);
		TestShop.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Only the path is checked, because the host is the test server's.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/page/agreement"));
	}

	@Test
	public void rememberedLoginComesBackAtStart() throws Exception {
		MainActivity first = TestShop.startApp();
		// remember is true, so this login is saved for the next start.
		login(openLogin(first), "test", "123456", true);
		// A non-null header means the personal page shows its greeting.
		TestShop.runUntil(() -> header(first) != null);
		first.finish();
		// the next start of the program: nothing of the last run but what it saved
		LoginControl.setLoginUser(null);
		LoginUser.setUserStateOff(false);
		HttpGroup.cleanCookies();
		MainActivity main = TestShop.startApp();
		// The saved login comes back at start, before any tab is tapped.
		TestShop.runUntil(() -> LoginUser.hasLogin());
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(6).performClick();
		TestShop.runUntil(() -> "您好，测试用户".equals(header(main)));
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog dialog = openLogin(main);
		TextView name = (TextView) dialog.findViewById(R.id.login_input_name);
		// A name of a single space is refused locally: the error goes on the name field and the
		// button stays enabled.
		login(dialog, " ", "123456", false);
		assertEquals("请输入用户名", String.valueOf(name.getError()));
		assertTrue(dialog.findViewById(R.id.login_comfirm_button).isEnabled());
		TextView failed = (TextView) dialog.findViewById(R.id.login_failed);
		login(dialog, "test", "654321", false);
		// A name is now given, so the earlier error is cleared; this time the refusal comes
		// through the failed text.
		assertEquals(null, name.getError());
		TestShop.runUntil(() -> failed.isShown() && failed.getText().length() > 0);
		assertEquals("密码错误，请重新输入", failed.getText().toString());
		assertTrue(dialog.isShowing());
		assertFalse(LoginControl.isLogin());
		// Still logged out, so no personal page shows.
		assertEquals(null, header(main));
	}

	/** Taps the personal tab; the login dialog opens. */
	static Dialog openLogin(MainActivity main) {
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(6).performClick();
		// getLatestDialog is null before any dialog has been shown, hence the null check.
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Returns right after the click; callers wait for whatever outcome they expect.
	 */
	static void login(Dialog dialog, String name, String password, boolean remember) {
		((TextView) dialog.findViewById(R.id.login_input_name)).setText(name);
		((TextView) dialog.findViewById(R.id.login_input_password)).setText(password);
		((CheckBox) dialog.findViewById(R.id.remember_user)).setChecked(remember);
		dialog.findViewById(R.id.login_comfirm_button).performClick();
	}

	/** The personal page's greeting, null while that page is not shown. */
	static String header(MainActivity main) {
		// findViewById is null while the personal page is not in the view hierarchy; empty text is
		// treated as null too.
		TextView view = (TextView) main.findViewById(R.id.my_personal_user_name);
		return view == null || view.getText().length() == 0 ? null : view.getText().toString();
	}
}
