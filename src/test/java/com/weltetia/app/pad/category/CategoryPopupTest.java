/*
 * Opens the category popup from the fourth tab-bar button (child index 3) in a 1280x800 landscape
 * mdpi configuration and checks it against the test server's category data. The shared set-up
 * stores the activity and the popup in fields, then waits until a known first-level entry appears.
 * One test walks the first list, the expandable second list and the third-level grid, then taps a
 * level-3 cell to reach the product list page. The other taps the promotion strip of a category
 * and checks the promotions popup that replaces the category popup. Text assertions compare
 * against strings gathered by TestShop.texts.
 */
package com.weltetia.app.pad.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weltetia.app.pad.TestShop.texts;

import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;

/**
 * The category popup from the tab bar: the three-level tree, its promotion strip, and a level-3
 * cell opening the product list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CategoryPopupTest {

	private MainActivity main;
	private PopupWindow popup;

	@Before
	public void openTheCategoryTab() throws Exception {
		main = TestShop.startApp();
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(3).performClick();
		// The popup is recorded as soon as the tab is clicked, but its content loads
		// asynchronously, hence the wait below.
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TestShop.runUntil(() -> texts(popup.getContentView()).contains("手机通讯"));
	}

	@Test
	public void picksDownToAProductList() {
		View content = popup.getContentView();
		// At the start, the first-level entries and the first category's promotion strip show
		// together.
		assertTrue(texts(content).containsAll(List.of("数码", "家用电器", "图书", "数码狂欢节", "电脑办公")));

		ListView first = content.findViewById(R.id.category_list_first);
		// Picks the second first-level row; the two numbers are its position and id.
		first.performItemClick(first.getChildAt(1), 1, 1);
		TestShop.runUntil(() -> texts(content).contains("大家电") && texts(content).contains("家电清凉季"));
		// Picking another first-level item replaces the second level, so the first category's
		// entry is gone.
		assertFalse(texts(content).contains("手机通讯"));

		ExpandableListView second = content.findViewById(R.id.category_list_second);
		second.performItemClick(second.getChildAt(0), 0, 0);
		// The grid may not exist until a second-level item is picked, so the null check guards the
		// cast and count.
		TestShop.runUntil(() -> content.findViewById(R.id.category_gridview) != null
				&& ((GridView) content.findViewById(R.id.category_gridview)).getChildCount() == 2);
		GridView third = content.findViewById(R.id.category_gridview);
		assertEquals(List.of("电视", "冰箱"), texts(third));

		// A level-3 cell closes the popup and opens the product list for that cell.
		third.performItemClick(third.getChildAt(0), 0, 0);
		// The count tag is filled only once the results arrive.
		TestShop.runUntil(() -> main.findViewById(R.id.product_list_count_tag) != null
				&& ((TextView) main.findViewById(R.id.product_list_count_tag)).length() > 0);
		assertFalse(popup.isShowing());
		// The expected text joins the cell name with the result count 3, which matches the three
		// grid children checked next.
		assertEquals("电视，共3条搜索结果", ((TextView) main.findViewById(R.id.product_list_count_tag)).getText().toString());
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		TestShop.runUntil(() -> grid.getChildCount() == 3);
		assertTrue(texts(grid).containsAll(List.of("明光 42英寸 液晶电视 全高清，LED背光", "商城价：￥1699.00")));
		// in sales order, and the right button names its sort, the newest
		assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.product_item_name)).getText().toString().startsWith("海岸 32英寸"));
		assertEquals("新品", ((TextView) main.findViewById(R.id.sort_button_right)).getText().toString());
	}

	@Test
	public void promotionStripOpensThePromotionsOfTheCategory() {
		View content = popup.getContentView();
		ListView first = content.findViewById(R.id.category_list_first);
		first.performItemClick(first.getChildAt(1), 1, 1);
		TestShop.runUntil(() -> texts(content).contains("家电清凉季"));
		// The strip tap opens a new popup, so getLatestPopupWindow now returns the promotions
		// popup, not the category one.
		content.findViewById(R.id.category_promotion_layout).performClick();
		PopupWindow promotions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TestShop.runUntil(() -> texts(promotions.getContentView()).contains("清凉一夏"));
		assertTrue(texts(promotions.getContentView()).contains("大家电满减"));
		// Only the picked category's promotions are listed.
		assertFalse(texts(promotions.getContentView()).contains("手机直降专场"));
		assertFalse(popup.isShowing());
		assertTrue(promotions.isShowing());
		// each promotion once, though the list was asked for twice as the popup opened
		ListView list = promotions.getContentView().findViewById(R.id.promotion_fragment_main_listview);
		assertEquals(3, list.getAdapter().getCount());
	}
}
