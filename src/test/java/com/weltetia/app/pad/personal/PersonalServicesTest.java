package com.weltetia.app.pad.personal;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.WebDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PersonalServicesTest {

	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void accountSecurityOpensItsPage() throws Exception {
		assertEquals("/web/page/accountSecurity", page(PersonalFragment.MY_ACOUNT_SECURITY));
	}

	@Test
	public void phoneServiceOpensItsPage() throws Exception {
		assertEquals("/web/page/phoneService", page(PersonalFragment.MY_PHONE_SERVICE));
		assertEquals("电话客服", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.web_dialog_title)).getText().toString());
	}

	/** Logs in, clicks the shortcut and returns the path of the page that its web dialog loads. */
	static String page(int shortcut) throws Exception {
		MainActivity main = TestShop.startApp();
		PersonalFragmentTest.login(main, PersonalFragmentTest.newAccount());
		PersonalFragmentTest.shortcut(main, shortcut);
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		return PersonalOrderTest.loadedPath(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
