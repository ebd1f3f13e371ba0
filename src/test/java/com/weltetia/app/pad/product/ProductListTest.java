/*
 * Drives the product list screen end to end under Robolectric on a 1280x800 landscape tablet
 * configuration. Each test starts the app through TestShop, reaches a list the way a user would
 * (the top search field, the category tab, a home shortcut or the home banner), then waits with
 * TestShop.runUntil on a condition that names the screen state it needs before asserting. The
 * helpers fall into user steps, which click and then wait for their outcome, and screen readers,
 * which pull the count tag, prices, images and names out of the grid. The only state the methods
 * share is the activity in main, which is replaced before every test.
 */
package com.weltetia.app.pad.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weltetia.app.pad.TestShop.texts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.adapter.helper.MyBitmapDrawable;
import com.weltetia.app.pad.utils.ui.JDToast;

/**
 * The product list: sorts, pages, grid and list, a tap to the detail, the category and search
 * filters, the module list of the home shortcuts and the campaign list of the home banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProductListTest {

	/**
	 * Set by start before every test; every helper finds its views through it.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = TestShop.startApp();
	}

	@Test
	public void sortButtonsSortBySalesPriceAndRelevance() {
		// This keyword yields 23 results (see the next test), enough to compare the first three
		// prices under each sort.
		search("色");
		main.findViewById(R.id.sort_button_left).performClick();
		// The prices 29, 69, 59 are not in price order, which shows this order is by sales and not
		// by price.
		TestShop.runUntil(() -> firstPrices(3).equals(List.of(29.0, 69.0, 59.0))); // the best sellers
		main.findViewById(R.id.sort_button_middle).performClick();
		// The first tap on the middle button sorts by price from high to low.
		TestShop.runUntil(() -> firstPrices(3).equals(List.of(7999.0, 6999.0, 5999.0)));
		// A second tap on the same button reverses the order, low to high: 29, 59, 69.
		main.findViewById(R.id.sort_button_middle).performClick();
		TestShop.runUntil(() -> firstPrices(3).equals(List.of(29.0, 59.0, 69.0)));
		main.findViewById(R.id.sort_button_right).performClick();
		waitForFirst("星辰 X1 智能手机 黑色"); // relevance: the keyword in the name first, then sales
		assertEquals("相关度", ((TextView) main.findViewById(R.id.sort_button_right)).getText().toString());
	}

	@Test
	public void twentyAPageAndTheNextOnScroll() {
		search("色");
		// The count tag reads the keyword, a full-width comma, then the total. The total is 23
		// even though only the first page is loaded.
		assertEquals("色，共23条搜索结果", count());
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		// The first page holds 20 of the 23 results.
		assertEquals(20, grid.getAdapter().getCount());
		// each item's image, also where several items wait for the same image
		TestShop.runUntil(() -> images(grid) == grid.getChildCount());
		// Selecting index 19, the last item of the first page, scrolls the grid to its end. The
		// wait then holds until the next page has arrived and the adapter holds 20 + 3 = 23.
		grid.setSelection(19);
		TestShop.runUntil(() -> grid.getAdapter().getCount() == 23);
	}

	@Test
	public void gridAndListToggleAndATapOpensTheDetail() {
		search("冰箱");
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		ListView list = main.findViewById(R.id.product_list_content_listview);
		// This keyword has two results, so the list is ready once it shows two rows.
		main.findViewById(R.id.product_list_top_rightbar_list_layout).performClick();
		TestShop.runUntil(() -> list.getChildCount() == 2);
		// Grid and list take turns: the one that is not chosen is GONE.
		assertEquals(View.GONE, grid.getVisibility());
		assertTrue(texts(list).contains("海岸 三门冰箱 226升"));
		main.findViewById(R.id.product_list_top_rightbar_grid_layout).performClick();
		TestShop.runUntil(() -> grid.getChildCount() == 2);
		assertEquals(View.GONE, list.getVisibility());

		// Taps the second tile, at position 1, to open that product's detail page.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The detail name view exists only once the detail page is shown, so it is null-checked
		// before its text length. A non-zero length means the product data has arrived.
		TestShop.runUntil(() -> main.findViewById(R.id.product_detail_name) != null
				&& ((TextView) main.findViewById(R.id.product_detail_name)).length() > 0);
		assertTrue(((TextView) main.findViewById(R.id.product_detail_name)).getText().toString().contains("对开门冰箱"));
	}

	@Test
	public void categoryFilterPicksABrandAndRemembersTheRegion() {
		// Leaves the screen on the phone category's list of 5 results.
		openCategoryList();
		PopupWindow filter = openFilter();
		ListView rows = filter.getContentView().findViewById(R.id.category_last_list);
		// nothing is picked at first: the category's ids pick no delivery, region or sort
		assertEquals(List.of("配送", "全部", "地区", "全部", "品牌", "全部", "颜色", "全部", "规格", "全部"), texts(rows));
		// By the order above, row 2 is the brand row and row 1 is the region row.
		pick(filter, rows, 2, "青禾");
		pick(filter, rows, 1, "上海");
		filter.getContentView().findViewById(R.id.category_submit_button).performClick();
		// Submitting closes the popup and reloads the list, narrowing it from 5 to 2 results.
		TestShop.runUntil(() -> !filter.isShowing() && count().equals("手机，共2条搜索结果"));
		// The regex accepts the two picked-brand phones in either order, so the test does not
		// depend on how the two are sorted.
		TestShop.runUntil(() -> texts(main.findViewById(R.id.product_list_content_gridview)).toString().matches(".*青禾 M2 手机 蓝色.*青禾 M5 手机 红色.*|.*青禾 M5 手机 红色.*青禾 M2 手机 蓝色.*"));

		// the region is remembered: a new search's filter shows it
		search("冰箱");
		// A fresh filter popup for the new search; the wait below holds until its rows show the
		// region picked earlier.
		PopupWindow next = openFilter();
		ListView nextRows = next.getContentView().findViewById(R.id.category_last_list);
		TestShop.runUntil(() -> texts(nextRows).contains("上海"));
	}

	@Test
	public void searchFilterPicksAPriceRange() {
		search("手机");
		PopupWindow filter = openFilter();
		ListView rows = filter.getContentView().findViewById(R.id.category_last_list);
		// The search filter has seven rows. everyOther keeps the labels at even indices and drops
		// the values in between.
		assertEquals(List.of("配送", "地区", "分类", "价格", "品牌", "颜色", "规格"), everyOther(texts(rows)));
		// Row 3 is the price row; pick matches the range by its prefix.
		pick(filter, rows, 3, "1000-2999");
		filter.getContentView().findViewById(R.id.category_submit_button).performClick();
		// Asking firstPrices for five and getting four shows that the grid holds exactly the four
		// filtered tiles.
		TestShop.runUntil(() -> !filter.isShowing() && count().equals("手机，共4条搜索结果") && firstPrices(5).size() == 4);
		// Each shown price must fall within the picked range, bounds included.
		for (double price : firstPrices(4)) {
			assertTrue(price >= 1000 && price <= 2999);
		}
	}

	@Test
	public void homeShortcutOpensItsModuleList() {
		// The shortcut's label appears only after the home screen loads, and find looks only
		// through visible views.
		TestShop.runUntil(() -> find(main.getWindow().getDecorView(), "疯狂抢购") != null);
		View shortcut = find(main.getWindow().getDecorView(), "疯狂抢购");
		// The label sits inside an item layout. The loop climbs until the parent is an
		// AdapterView, so the view clicked is the item itself, which is the view that
		// getPositionForView expects.
		while (!(shortcut.getParent() instanceof android.widget.AdapterView)) {
			shortcut = (View) shortcut.getParent();
		}
		android.widget.AdapterView<?> shortcuts = (android.widget.AdapterView<?>) shortcut.getParent();
		int position = shortcuts.getPositionForView(shortcut);
		// The item's id is passed as its position.
		shortcuts.performItemClick(shortcut, position, position);
		TestShop.runUntil(() -> main.findViewById(R.id.product_list_title) != null
				&& ((TextView) main.findViewById(R.id.product_list_title)).getText().toString().equals("疯狂抢购"));
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		// This module's list holds 12 products.
		TestShop.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		// The sort buttons are INVISIBLE, not GONE, on a module list, so they still keep their
		// space in the layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.sort_button_group).getVisibility());
	}

	@Test
	public void homeBannerOpensItsCampaignAndTakesTheCouponOnce() {
		// Logged out, so the coupon tap has to go through the login dialog first.
		TestShop.loggedOut();
		ViewPager banner = main.findViewById(R.id.home_main_activites);
		// The banner's pages are tagged with their index; the autoboxed 0 finds the first page.
		TestShop.runUntil(() -> banner.findViewWithTag(0) != null);
		banner.findViewWithTag(0).performClick();
		TestShop.runUntil(() -> main.findViewById(R.id.product_list_title) != null
				&& ((TextView) main.findViewById(R.id.product_list_title)).getText().toString().equals("手机直降专场"));
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		// The campaign's list holds 6 products.
		TestShop.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6 && grid.getChildCount() > 0);
		waitForFirst("星辰 X1 智能手机 黑色");
		View coupon = main.findViewById(R.id.product_list_get_coupon_button);
		// isShown holds only when the button and all its ancestors are visible.
		TestShop.runUntil(coupon::isShown);

		// logged out, the button asks for the login first, then takes the coupon
		coupon.performClick();
		// Checking for the name field makes sure the latest dialog is the login dialog, not some
		// earlier one.
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.login_input_name) != null);
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.login_input_name)).setText("test");
		((TextView) login.findViewById(R.id.login_input_password)).setText("123456");
		// The toast count is recorded before login, so the wait below counts only toasts shown
		// after it.
		int shown = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_comfirm_button).performClick();
		// JDToast.textView holds the text of the last toast. The prefix check keeps the wait going
		// past any toast that is not the coupon's.
		TestShop.runUntil(() -> ShadowToast.shownToastCount() > shown && JDToast.textView.getText().toString().startsWith("优惠券"));
		assertEquals("优惠券领取成功：30.00元已放入您的账户", JDToast.textView.getText().toString());

		// The second tap needs no login. It shows the already-taken toast instead of granting the
		// coupon again.
		int again = ShadowToast.shownToastCount();
		coupon.performClick();
		TestShop.runUntil(() -> ShadowToast.shownToastCount() > again);
		assertEquals("您已领取过该优惠券", JDToast.textView.getText().toString());
	}

	// ---- a user's steps ----

	private void search(String keyword) {
		// Clicks before typing, as a user's tap would, then submits.
		TextView field = main.findViewById(R.id.top_search_autoComplete);
		field.performClick();
		field.setText(keyword);
		main.findViewById(R.id.top_search_submmit_button).performClick();
		// Waiting for the keyword plus the full-width comma keeps a count left over from an
		// earlier search from passing.
		TestShop.runUntil(() -> count().startsWith(keyword + "，"));
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		// The count can show before any tile is laid out, so this waits for the grid too.
		TestShop.runUntil(() -> grid.getChildCount() > 0);
	}

	/** The category tab: 数码, 手机通讯, 手机. */
	private void openCategoryList() {
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(3).performClick();
		// The popup that the category tab just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView groups = popup.getContentView().findViewById(R.id.category_list_second);
		TestShop.runUntil(() -> groups.getChildCount() > 0);
		// Opens the first group, then its first cell, which lands on a list of 5 results.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		TestShop.runUntil(() -> popup.getContentView().findViewById(R.id.category_gridview) != null
				&& ((GridView) popup.getContentView().findViewById(R.id.category_gridview)).getChildCount() > 0);
		GridView cells = popup.getContentView().findViewById(R.id.category_gridview);
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		TestShop.runUntil(() -> count().equals("手机，共5条搜索结果"));
	}

	private PopupWindow openFilter() {
		// The previous latest popup is recorded, because it stays the latest until a new one
		// opens. Comparing against it tells when the filter has appeared.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		main.findViewById(R.id.product_list_top_rightbar_filter_layout).performClick();
		TestShop.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = filter.getContentView().findViewById(R.id.category_last_list);
		// More than three rows means the filter's rows have been filled in.
		TestShop.runUntil(() -> rows.getChildCount() > 3);
		return filter;
	}

	/** Opens a row of the filter and picks the value that starts with the text. */
	private static void pick(PopupWindow filter, ListView rows, int row, String value) {
		// Tapping a row opens its value list in the same popup.
		rows.performItemClick(rows.getChildAt(row), row, row);
		ListView values = filter.getContentView().findViewById(R.id.category_filter_list);
		TestShop.runUntil(() -> values.getVisibility() == View.VISIBLE && values.getChildCount() > 1);
		for (int i = 0; i < values.getChildCount(); i++) {
			// Matches by prefix, so a value with more text after the given one still counts.
			if (((TextView) values.getChildAt(i)).getText().toString().startsWith(value)) {
				values.performItemClick(values.getChildAt(i), i, i);
				// After the pick, the row shows the chosen value.
				assertTrue(texts(rows.getChildAt(row)).contains(value));
				return;
			}
		}
		// Fails and lists the values that were on offer.
		throw new AssertionError(value + " not in " + texts(values));
	}

	// ---- reading the screen ----

	private String count() {
		TextView count = main.findViewById(R.id.product_list_count_tag);
		// Before any list screen exists the tag is null. Returning "" then makes equals and
		// startsWith fail inside a wait instead of throwing.
		return count == null ? "" : count.getText().toString();
	}

	private List<Double> firstPrices(int n) {
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		List<Double> prices = new ArrayList<Double>();
		// Reads only the tiles that are laid out, stopping after n. It can return fewer than n.
		for (int i = 0; i < grid.getChildCount() && prices.size() < n; i++) {
			String text = ((TextView) grid.getChildAt(i).findViewById(R.id.product_item_jdPrice)).getText().toString();
			// Parses the text after the first '￥', so "￥699.00" gives 699.0. If there is no '￥',
			// indexOf gives -1 and the whole text is parsed.
			prices.add(Double.parseDouble(text.substring(text.indexOf('￥') + 1)));
		}
		return prices;
	}

	/** The items that show their image. */
	private static int images(GridView grid) {
		int shown = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A tile counts once its ImageView holds a MyBitmapDrawable, i.e. a loaded image
			// rather than a placeholder.
			shown += ((ImageView) grid.getChildAt(i).findViewById(R.id.product_item_image)).getDrawable() instanceof MyBitmapDrawable ? 1 : 0;
		}
		return shown;
	}

	private boolean loading() {
		return main.findViewById(R.id.loading_with_tips_layout).getVisibility() == View.VISIBLE;
	}

	private void waitForFirst(String name) {
		GridView grid = main.findViewById(R.id.product_list_content_gridview);
		// Waiting for the loading overlay to hide makes sure the first tile belongs to the new
		// order and not the previous one.
		TestShop.runUntil(() -> !loading() && grid.getChildCount() > 0
				&& ((TextView) grid.getChildAt(0).findViewById(R.id.product_item_name)).getText().toString().startsWith(name));
	}

	private static List<String> everyOther(List<String> list) {
		List<String> result = new ArrayList<String>();
		// Keeps indices 0, 2, 4 and so on: [a, x, b, y, c] becomes [a, b, c].
		for (int i = 0; i < list.size(); i += 2) {
			result.add(list.get(i));
		}
		return result;
	}

	private static View find(View view, String text) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so hidden copies
		// of the text never match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// Searches depth-first and returns the first match. The instanceof check in the loop
		// condition means a plain view runs no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
