/*
 * Drives the whole app to fill the browse history, then checks the history popup. From the first
 * home channel it opens the stroll page and taps the two big tiles of the first row in turn; each
 * tap visits that product's detail page and then backs out. Each tile's ware id is inserted at the
 * front of seen, so seen ends newest first. The sixth tab-bar button (child index 5) opens the
 * popup, whose grid must list both names in that order. Delete all plus the dialog's positive
 * button must then leave the no-data text shown.
 */
package com.weltetia.app.pad.browse_history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.stroll.StrollFragment;
import com.weltetia.app.pad.stroll.StrollItemDrawable;
import com.weltetia.app.pad.product.ProductDetailFragment;

/**
 * The browse history popup: the products seen, newest first; delete all after a question.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseHistoryPopupWindowTest {

	@Test
	public void productsSeenShowNewestFirstAndAreDeletedAfterTheQuestion() throws Exception {
		MainActivity main = TestShop.startApp();
		GridView channels = (GridView) main.findViewById(R.id.home_main_grid);
		// Waits for all six channels, so that getChildAt(0) exists before it is clicked.
		TestShop.runUntil(() -> channels.getChildCount() == 6);
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof StrollFragment);
		ListView rows = (ListView) main.getCurrentView().findViewById(R.id.stroll_lv);
		TestShop.runUntil(() -> rows.getChildCount() > 0);
		List<String> seen = new ArrayList<String>();
		// Both big tiles of the first stroll row, visited in this order.
		for (int id : new int[] { R.id.stroll_item_image_big_1, R.id.stroll_item_image_big_2 }) {
			View tile = rows.getChildAt(0).findViewById(id);
			// The background is set asynchronously; only a StrollItemDrawable carries the product
			// id read below.
			TestShop.runUntil(() -> tile.getBackground() instanceof StrollItemDrawable);
			// Inserting at index 0 makes seen hold the second tile first after two passes,
			// matching the popup's newest-first order.
			seen.add(0, ((StrollItemDrawable) tile.getBackground()).getId());
			tile.performClick();
			TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof ProductDetailFragment);
			// Leaves the detail page the way a hardware back key would, before the next tile is
			// tapped.
			back(main);
			TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof StrollFragment);
		}
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(5).performClick();
		// popup() is null until any popup has been shown, hence the null check before isShowing.
		TestShop.runUntil(() -> popup() != null && popup().isShowing());
		View content = popup().getContentView();
		GridView grid = (GridView) content.findViewById(R.id.browing_history_window_gridview);
		// Exactly two items, one per product visited.
		TestShop.runUntil(() -> grid.getChildCount() == 2);
		assertEquals(name(seen.get(0)), name(grid.getChildAt(0)));
		assertEquals(name(seen.get(1)), name(grid.getChildAt(1)));
		// This only asks the question; nothing is deleted until the dialog's positive button is
		// pressed.
		content.findViewById(R.id.browsing_history_delete_all).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View noData = content.findViewById(R.id.browsing_history_no_data_textview);
		// isShown is true only when the view and all its ancestors are visible, so this also
		// proves the popup still shows.
		TestShop.runUntil(noData::isShown);
	}

	/**
	 * Parses the id to a long and reads the catalog entry's "name"; a non-numeric id throws
	 * NumberFormatException.
	 */
	private static String name(String wareId) throws Exception {
		return TestShop.server().getCatalog().product(Long.parseLong(wareId)).getString("name");
	}

	/**
	 * Sends a down and then an up event, a full key press, through the activity.
	 */
	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String name(View item) {
		return ((TextView) item.findViewById(R.id.browing_history_item_textview_name)).getText().toString();
	}

	/**
	 * The latest popup window recorded by Robolectric's application shadow, or null before any has
	 * shown.
	 */
	private static PopupWindow popup() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
