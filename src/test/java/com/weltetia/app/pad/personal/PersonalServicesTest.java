/*
 * Robolectric tests of the personal screen shortcuts that open web pages. page() starts the app,
 * logs in a new account, clicks a shortcut and returns the path its WebDialog loads, using
 * PersonalOrderTest.loadedPath. One test swaps the server's jdHomeShowItem handler for a stub. It
 * reads the original handler by reflection first, so the stub can delegate to it and the original
 * can be put back in a finally block.
 */
package com.weltetia.app.pad.personal;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.WebDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PersonalServicesTest {

	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void accountSecurityOpensItsPage() throws Exception {
		// PersonalFragment.MY_ACOUNT_SECURITY is passed as it stands to the shortcut helper.
		assertEquals("/web/page/accountSecurity", page(PersonalFragment.MY_ACOUNT_SECURITY));
	}

	@Test
	public void phoneServiceOpensItsPage() throws Exception {
		assertEquals("/web/page/phoneService", page(PersonalFragment.MY_PHONE_SERVICE));
		// The web dialog's title is set to the shortcut's name.
		assertEquals("电话客服", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.web_dialog_title)).getText().toString());
	}

	@Test
	public void phoneServiceWithNoItemsStaysOpenAndLoadsOnTheNextVisit() throws Exception {
		// The original handler is kept so the stub can forward to it and so it can be restored
		// afterwards.
		ShopServer.Function items = serverFunction("jdHomeShowItem");
		int[] asked = new int[1];
		// the first answer has no items, the next ones are the server's own
		TestShop.server().on("jdHomeShowItem", (s, b) -> asked[0]++ == 0
				? new JSONObject().put("subItemList", new JSONArray()) : items.call(s, b));
		try {
			MainActivity main = TestShop.startApp();
			PersonalFragmentTest.login(main, PersonalFragmentTest.newAccount());
			PersonalFragmentTest.shortcut(main, PersonalFragment.MY_PHONE_SERVICE);
			// Waits for the dialog and for exactly one call, the one answered empty.
			TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && asked[0] == 1);
			// the page with nothing to show is closed, and a new visit loads it
			Dialog empty = ShadowDialog.getLatestDialog();
			// The dialog is closed by its close button; the same shortcut is then clicked again.
			empty.findViewById(R.id.web_dialog_close_but).performClick();
			PersonalFragmentTest.shortcut(main, PersonalFragment.MY_PHONE_SERVICE);
			// The second visit must bring up a different dialog from the empty one; that dialog
			// then loads the page normally.
			TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != empty && ShadowDialog.getLatestDialog().isShowing());
			assertEquals("/web/page/phoneService", PersonalOrderTest.loadedPath(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		} finally {
			// Restores the original handler even when an assertion fails, so later tests get the
			// server's own answer.
			TestShop.server().on("jdHomeShowItem", items);
		}
	}

	/** The server's own function under this id, to put back once a case has replaced it. */
	@SuppressWarnings("unchecked")
	private static ShopServer.Function serverFunction(String functionId) throws Exception {
		// Reads the private functions map of the server instance by reflection; it maps function
		// ids to handlers.
		Field functions = ShopServer.class.getDeclaredField("functions");
		functions.setAccessible(true);
		return ((Map<String, ShopServer.Function>) functions.get(TestShop.server())).get(functionId);
	}

	/** Logs in, clicks the shortcut and returns the path of the page that its web dialog loads. */
	static String page(int shortcut) throws Exception {
		// Starts the app and logs in a new account before clicking the shortcut.
		MainActivity main = TestShop.startApp();
		PersonalFragmentTest.login(main, PersonalFragmentTest.newAccount());
		PersonalFragmentTest.shortcut(main, shortcut);
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		return PersonalOrderTest.loadedPath(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
