/*
 * Robolectric tests that open the mall page from the tab bar's button at index 8 on a 1280x800
 * landscape mdpi screen and check its floors. The first test adds a floor through the category
 * popup's long press, then waits for the floor's product gallery and the life tiles. The second
 * seeds five floors through MallDataManager and checks that the floor at child index 5 fills its
 * gallery only after the main scroll view is moved to it. After each action both wait on a
 * condition through TestShop.runUntil. The life helper finds the page's DragLifeLayout for the
 * tile count.
 */
package com.weltetia.app.pad.mall;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weltetia.app.pad.TestShop.texts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;

/**
 * My Mall from its tab: a floor of each saved category with its products, and the life tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MallFragmentTest {

	@Test
	public void aLongPressedCategoryBecomesAFloorBesideTheLifeTiles() throws Exception {
		MainActivity main = TestShop.startApp();
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(8).performClick();
		// Wait on the page type, since the tab click alone does not make MallFragment current.
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof MallFragment);
		// the add button opens the category popup; a long press on a level-3 cell adds it
		main.getCurrentView().findViewById(R.id.mall_add_item).performClick();
		// The popup is the one the shadow application recorded last, so this lookup must follow
		// the add click.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ExpandableListView groups = popup.findViewById(R.id.category_list_second);
		// The group list fills after the popup opens; clicking before "电脑办公" is listed would hit
		// an empty list.
		TestShop.runUntil(() -> texts(groups).contains("电脑办公"));
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		// findViewById may return null until the grid exists, so the null check guards the texts
		// call.
		TestShop.runUntil(() -> popup.findViewById(R.id.category_gridview) != null
				&& texts(popup.findViewById(R.id.category_gridview)).contains("笔记本"));
		View cell = ((GridView) popup.findViewById(R.id.category_gridview)).getChildAt(0);
		cell.performLongClick();
		// The visible mall tag on the cell is the sign that the long press saved the category.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.category_mall_tag).getVisibility());
		// A full back press is a down event then an up event; it closes the popup and returns to
		// the mall page.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The new floor's title is its number and the category name, so "1F 笔记本" means it became
		// the first floor.
		TestShop.runUntil(() -> texts(main.getCurrentView()).contains("1F 笔记本"));
		View page = main.getCurrentView();
		// the floor's products, drawn with their names and prices
		ViewGroup gallery = page.findViewById(R.id.mall_child_gallery);
		TestShop.runUntil(() -> gallery.getChildCount() > 0);
		// Bitmap.createBitmap throws on a zero width or height, so the page must already be laid
		// out here.
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
		// the three life services of the server, drawn as tiles (beside the hidden drag view)
		TestShop.runUntil(() -> page.findViewById(R.id.mall_life_child_loading).getVisibility() == View.GONE);
		// The manager holds exactly the server's three life items, while the layout may hold more
		// children, hence the >= check.
		assertEquals(3, MallDataManager.getMallWapItem(main).size());
		assertTrue(life(page).getChildCount() >= 3);
	}

	/** A floor below the first three, which loads only when seen, shows its products after one short scroll. */
	@Test
	public void aFloorThatAShortScrollBringsIntoViewShowsItsProducts() throws Exception {
		MainActivity main = TestShop.startApp();
		// Each row gives addMallItem its four arguments in order, ending with the category name;
		// five rows make five floors.
		for (String[] floor : new String[][] { { "111", "1", "11", "手机" }, { "112", "1", "11", "手机配件" },
				{ "121", "1", "12", "笔记本" }, { "122", "1", "12", "平板电脑" }, { "211", "2", "21", "电视" } }) {
			MallDataManager.addMallItem(main, floor[0], floor[1], floor[2], floor[3]);
		}
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(8).performClick();
		// "5F 手机" shows that all five floors are laid out, with the first seeded category numbered
		// fifth.
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof MallFragment && texts(main.getCurrentView()).contains("5F 手机"));
		ViewGroup floors = main.getCurrentView().findViewById(R.id.mall_item_layout);
		View fifth = floors.getChildAt(5);
		ViewGroup gallery = fifth.findViewById(R.id.mall_child_gallery);
		// Once the floor at index 3 has products, the first load has run, so the empty gallery at
		// index 5 is a real result.
		TestShop.runUntil(() -> ((ViewGroup) floors.getChildAt(3).findViewById(R.id.mall_child_gallery)).getChildCount() > 0);
		assertEquals(0, gallery.getChildCount());
		// The scroll goes to the top of that floor, one short scroll, and its gallery must then
		// fill.
		main.getCurrentView().findViewById(R.id.mall_main_scroll).scrollTo(0, fifth.getTop());
		TestShop.runUntil(() -> gallery.getChildCount() > 0);
	}

	/**
	 * Depth-first search that checks the view itself and then its children in order, returning the
	 * first DragLifeLayout found, or null when the subtree has none.
	 */
	private static DragLifeLayout life(View view) {
		if (view instanceof DragLifeLayout) {
			return (DragLifeLayout) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DragLifeLayout found = life(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
