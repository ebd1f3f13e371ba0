/*
 * Robolectric test of the tab bar with its nine buttons. The buttons at indexes 1 to 5 must each
 * show a new popup and set the navigation id to their index. Index 7 shows a dialog, index 8 makes
 * MallFragment current, and index 0 brings back HomeFragment with id 0.
 */
package com.weltetia.app.pad.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.home.HomeFragment;
import com.weltetia.app.pad.mall.MallFragment;

/**
 * The tab bar: each button opens its page or popup.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

	@Test
	public void tabsOpenTheirPagesAndPopups() throws Exception {
		MainActivity main = TestShop.startApp();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.navigation_button);
		// The home page must be current first, so the tab checks start from a known page.
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof HomeFragment);
		assertEquals(9, tabs.getChildCount());
		assertEquals("我的商城", ((RadioButton) tabs.getChildAt(8)).getText().toString());
		// promotions, search, category, cart and history are popups
		for (int tab : new int[] { 1, 2, 3, 4, 5 }) {
			// Keep the last popup so the wait can tell when the click shows a new one.
			PopupWindow before = popup();
			tabs.getChildAt(tab).performClick();
			TestShop.runUntil(() -> popup() != before && popup().isShowing());
			// The navigation id follows the tab's index.
			assertEquals(tab, (int) main.getNavigationFragment().getNavigationId());
			// Dismiss each popup so the next tab starts with none open.
			popup().dismiss();
		}
		// more is a dialog
		tabs.getChildAt(7).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog more = ShadowDialog.getLatestDialog();
		more.dismiss();
		// My Mall is a page, and home again
		tabs.getChildAt(8).performClick();
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof MallFragment);
		tabs.getChildAt(0).performClick();
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof HomeFragment);
		assertEquals(0, (int) main.getNavigationFragment().getNavigationId());
	}

	/**
	 * The popup the shadow application recorded last, which may already be dismissed, so callers
	 * check isShowing.
	 */
	private static PopupWindow popup() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
