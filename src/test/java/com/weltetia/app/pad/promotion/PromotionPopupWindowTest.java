/*
 * Walks one flow through the promotions popup: the tab bar's second button opens it, choosing a
 * promotion fills the activity list next to it, and choosing an activity closes the popup and
 * opens that activity's page with its coupon banner and products. popup() reads the application's
 * latest popup window on every call, so each wait sees the popup as it is at that moment.
 */
package com.weltetia.app.pad.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.stroll.StrollFragment;

/**
 * The promotions popup: the promotions, the activities of the chosen one, then the activity's products
 * with its coupon banner.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionPopupWindowTest {

	@Test
	public void promotionThenActivityOpensItsProductsWithTheCoupon() throws Exception {
		MainActivity main = TestShop.startApp();
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(1).performClick();
		// The popup appears only after the tab click has been processed.
		TestShop.runUntil(() -> popup() != null && popup().isShowing());
		View content = popup().getContentView();
		ListView promotions = (ListView) content.findViewById(R.id.promotion_fragment_main_listview);
		// Three promotions are loaded.
		TestShop.runUntil(() -> promotions.getAdapter() != null && promotions.getAdapter().getCount() == 3);
		// The second promotion has two activities.
		promotions.performItemClick(promotions.getChildAt(1), 1, 1);
		ListView activities = (ListView) content.findViewById(R.id.promotion_fragment_sub_listview);
		TestShop.runUntil(() -> activities.getChildCount() == 2
				&& "大家电满减".equals(title(activities.getChildAt(0))));
		assertEquals("清凉一夏", title(activities.getChildAt(1)));
		promotions.performItemClick(promotions.getChildAt(0), 0, 0);
		// Going back to the first promotion. Waiting for its first title makes sure the activity
		// list has been refilled and no longer shows the second promotion's rows.
		TestShop.runUntil(() -> activities.getChildCount() > 0 && "手机直降专场".equals(title(activities.getChildAt(0))));
		activities.performItemClick(activities.getChildAt(0), 0, 0);
		// Choosing the activity switches the current page to a StrollFragment and closes the
		// popup.
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof StrollFragment);
		assertFalse(popup().isShowing());
		View page = main.getCurrentView();
		assertEquals("手机直降专场", ((TextView) page.findViewById(R.id.stroll_title)).getText().toString());
		View coupon = page.findViewById(R.id.stroll_get_coupon_layout);
		// The coupon banner becomes visible only after the activity's data has loaded.
		TestShop.runUntil(() -> coupon.getVisibility() == View.VISIBLE);
		ListView rows = (ListView) page.findViewById(R.id.stroll_lv);
		// 6 products: one row of six
		TestShop.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
	}

	/**
	 * Reads an activity row's title view.
	 */
	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.promotion_sub_title)).getText().toString();
	}

	private static PopupWindow popup() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
