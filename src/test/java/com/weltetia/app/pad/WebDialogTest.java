/*
 * Robolectric tests of the web dialog that the home shortcuts open. The helpers open a dialog,
 * wait until its WebView has been given an http URL, and then call the page's bridge objects by
 * reflection, as a page script would. The tests check what each call leaves behind: loaded URLs,
 * dialogs shown or closed, login state, and which bridges are present for a given page.
 */
package com.weltetia.app.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.constant.IConstants;

/**
 * Web pages in the web dialog: the URL asked from the server, the native login that a login page
 * asks for, photos for the page, and the page's calls into the program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WebDialogTest {

	/**
	 * Every test starts logged out, whatever an earlier test in the class left behind.
	 */
	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void homeShortcutOpensItsWebPage() throws Exception {
		MainActivity main = TestShop.startApp();
		WebDialog dialog = openServiceHelp(main);
		WebView web = webView(dialog);
		// The URL is the failure message, so a wrong address shows in the report.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/web/page/serviceHelp"));
		assertEquals("服务说明", ((TextView) dialog.findViewById(R.id.web_dialog_title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.loading_progress).getVisibility());
		// The page is read from the server at the recorded URL, and its title must match the
		// shortcut.
		String page = new String(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<title>服务说明</title>"));
	}

	@Test
	public void loginPageAsksForTheNativeLogin() throws Exception {
		MainActivity main = TestShop.startApp();
		WebDialog dialog = openServiceHelp(main);
		WebView web = webView(dialog);
		// A login address on the server in use, with /web/page/orders as its encoded returnUrl.
		String login = "http://" + TestShop.server().host() + "/user/login.action?returnUrl=%2Fweb%2Fpage%2Forders";
		// The client lets this URL load (false) and shows the native form from onPageStarted,
		// which the test calls itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, login));
		shadowOf(web).getWebViewClient().onPageStarted(web, login, null);
		Dialog form = ShadowDialog.getLatestDialog();
		assertNotNull(form.findViewById(R.id.login_input_name));
		((TextView) form.findViewById(R.id.login_input_name)).setText("test");
		((TextView) form.findViewById(R.id.login_input_password)).setText("123456");
		// Confirming with these credentials must log in; the WebView then loads /web/page/login
		// and keeps the returnUrl.
		form.findViewById(R.id.login_comfirm_button).performClick();
		TestShop.runUntil(() -> shadowOf(web).getLastLoadedUrl().contains("/web/page/login"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("returnUrl=%2Fweb%2Fpage%2Forders"));
		assertTrue(LoginUser.hasLogin());
	}

	@Test
	public void pageGetsAPhotoFromTheGallery() throws Exception {
		MainActivity main = TestShop.startApp();
		WebDialog dialog = openServiceHelp(main);
		WebView web = webView(dialog);
		// openCamera shows a chooser; item 1 leads to a gallery pick (ACTION_GET_CONTENT).
		call(web, "JDClient", "openCamera");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A file from the stubs folder stands as the photo the user chose.
		Intent photo = new Intent().setData(Uri.fromFile(new File("stubs/data/images/p1.png").getAbsoluteFile()));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, photo);
		// The result reaches the page as a javascript: URL that calls onPhotoSelected; the length
		// check shows that the call carries a long argument.
		TestShop.runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onPhotoSelected('"));
		assertTrue(shadowOf(web).getLastLoadedUrl().length() > 100);
	}

	/** The pages that the program names by fixed addresses load from the server in use. */
	@Test
	public void fixedPagesLoadFromTheServerInUse() throws Exception {
		MainActivity main = TestShop.startApp();
		WebDialog download = openShortcut(main, "下载客户端");
		assertPage(download, "下载客户端");
		download.dismiss();
		View home = main.getWindow().getDecorView();
		// The timed-sale entrance is found by its tag on the home view; the panic-buying screen's
		// top button opens the second fixed page.
		TestShop.runUntil(() -> home.findViewWithTag("miaoShaEntrance") != null);
		home.findViewWithTag("miaoShaEntrance").performClick();
		TestShop.runUntil(() -> main.getCurrentView().findViewById(R.id.panicbuying_top_button) != null);
		// The dialog that was current before the click, so that opened waits for a newer one.
		Dialog before = ShadowDialog.getLatestDialog();
		main.getCurrentView().findViewById(R.id.panicbuying_top_button).performClick();
		assertPage(opened(before), "抢购秘籍");
	}

	private static void assertPage(WebDialog dialog, String title) throws Exception {
		String url = shadowOf(webView(dialog)).getLastLoadedUrl();
		// The page must come from the server in use, not from some other host.
		assertTrue(url, url.startsWith("http://" + TestShop.server().host() + "/"));
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<title>" + title + "</title>"));
	}

	/** Each bridge that the dialog adds answers the page (WebView calls only annotated methods). */
	@Test
	public void pageCallsReachTheProgram() throws Exception {
		MainActivity main = TestShop.startApp();
		WebDialog gift = openServiceHelp(main);
		WebView web = webView(gift);
		// disableBack makes the dialog ignore the back key, so it stays shown after both key
		// events.
		call(web, "androidPad", "disableBack");
		assertTrue(((JavaScriptInterface) shadowOf(web).getJavascriptInterface("androidPad")).isDisableBack());
		gift.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gift.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gift.isShowing());
		// onBindFinish(true) closes the gift card dialog.
		call(web, "bindGiftcard", "onBindFinish", true);
		TestShop.runUntil(() -> !gift.isShowing());

		WebDialog coupon = openServiceHelp(main);
		// The coupon callback also closes its dialog.
		call(webView(coupon), "JdAndroid", "takeCouponCallBack");
		TestShop.runUntil(() -> !coupon.isShowing());

		WebDialog password = openServiceHelp(main);
		// Logged in first, so that onClearLoginInfo is seen to log out; onModifyPwd(true) then
		// closes the dialog and brings up the native login form.
		LoginUser.setUserState(IConstants.LOG_IN);
		call(webView(password), "modifyPwd", "onClearLoginInfo");
		assertFalse(LoginUser.hasLogin());
		call(webView(password), "modifyPwd", "onModifyPwd", true);
		TestShop.runUntil(() -> !password.isShowing());
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_input_name) != null);
	}

	/** A page of another site that the shop's page leads to gets none of the bridges; the shop's pages get them back. */
	@Test
	public void bridgesAnswerOnlyPagesOfTheShop() throws Exception {
		MainActivity main = TestShop.startApp();
		WebView web = webView(openServiceHelp(main));
		// Starting a page on another host removes all five bridges.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.org/page", null);
		for (String bridge : new String[] { "androidPad", "JDClient", "bindGiftcard", "modifyPwd", "JdAndroid" }) {
			assertNull(bridge, shadowOf(web).getJavascriptInterface(bridge));
		}
		// A page on the shop's own host brings the bridges back; JDClient is checked as one of
		// them.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://" + TestShop.server().host() + "/web/page/serviceHelp", null);
		assertNotNull(shadowOf(web).getJavascriptInterface("JDClient"));
	}

	private static WebDialog openServiceHelp(MainActivity main) {
		return openShortcut(main, "服务说明");
	}

	private static WebDialog openShortcut(MainActivity main, String title) {
		ViewPager shortcuts = (ViewPager) main.findViewById(R.id.home_left_quickly);
		// Waits until the shortcut pager shows the title; its first page is the GridView tagged
		// with Integer 0.
		TestShop.runUntil(() -> texts(shortcuts).contains(title));
		GridView page = (GridView) shortcuts.findViewWithTag(Integer.valueOf(0));
		// The title's place among the grid's texts is used as the item position, which holds only
		// while each item shows a single text.
		int index = texts(page).indexOf(title);
		Dialog before = ShadowDialog.getLatestDialog();
		page.performItemClick(page.getChildAt(index), index, index);
		return opened(before);
	}

	/** The web dialog opened after the one given, once its page is asked for. */
	private static WebDialog opened(Dialog before) {
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof WebDialog);
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		// String.valueOf turns a null URL into "null", so the wait keeps polling until an http URL
		// is loaded.
		TestShop.runUntil(() -> String.valueOf(shadowOf(webView(dialog)).getLastLoadedUrl()).startsWith("http"));
		return dialog;
	}

	private static WebView webView(Dialog dialog) {
		// The WebView is the first child of the dialog's webview_layout.
		return (WebView) ((ViewGroup) dialog.findViewById(R.id.webview_layout)).getChildAt(0);
	}

	/** Calls a bridge method as the page does: WebView reaches only methods marked @JavascriptInterface. */
	private static void call(WebView web, String bridge, String name, Object... args) throws Exception {
		Object object = shadowOf(web).getJavascriptInterface(bridge);
		assertNotNull(bridge, object);
		// The first public method with the same name and argument count is used; it must carry
		// @JavascriptInterface, or the call fails as a page call would.
		for (Method method : object.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				assertTrue(bridge + "." + name, method.isAnnotationPresent(JavascriptInterface.class));
				method.setAccessible(true);
				method.invoke(object, args);
				// Idling runs anything the bridge method posted to the main thread before the
				// caller checks the result.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + bridge + "." + name);
	}

	/**
	 * Collects every TextView's text depth-first, empty ones included and visibility ignored,
	 * unlike TestShop.texts.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
