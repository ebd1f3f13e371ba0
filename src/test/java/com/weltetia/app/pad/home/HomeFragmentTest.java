/*
 * Tests the home screen against the test server. The shortcut pager and the channel grid show the
 * server's content, and a type-0 tile opens its product list. The panic-buy column's entry tile
 * opens PanicBuyingListFragment, whose rows show countdowns in three states. home() starts the app
 * and waits until the loading view is GONE. panicBuyList() builds on it to reach the list with
 * seven rows, and row, button and clock read single views of one row. The last test advances the
 * main looper's clock past an upcoming sale's start.
 */
package com.weltetia.app.pad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static com.weltetia.app.pad.TestShop.texts;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.product.ProductListFragment;

/**
 * The home screen: its four components from the server, each tile opening its page; the panic-buy column,
 * its "go" tile and the panic-buy list with its countdowns.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void homeTilesShowTheServersContentAndOpenTheirPages() throws Exception {
		MainActivity main = home();
		ViewPager shortcuts = (ViewPager) main.findViewById(R.id.home_left_quickly);
		TestShop.runUntil(() -> texts(shortcuts).contains("新品上架"));
		List<String> tiles = texts(shortcuts);
		// The list of shown texts is the failure message, so a miss shows what was actually there.
		assertTrue(tiles.toString(), tiles.containsAll(java.util.Arrays.asList("订单查询", "疯狂抢购", "图书馆", "服务说明")));
		GridView channels = (GridView) main.findViewById(R.id.home_main_grid);
		TestShop.runUntil(() -> texts(channels).contains("家电馆"));
		// The adapter's count, not only the children on screen.
		assertEquals(6, channels.getCount());
		// a server tile of type 0 opens its product list
		GridView page = (GridView) shortcuts.findViewWithTag(Integer.valueOf(0));
		int index = texts(page).indexOf("新品上架");
		page.performItemClick(page.getChildAt(index), index, index);
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof ProductListFragment);
		TestShop.runUntil(() -> texts(main.getCurrentView()).contains("新品上架"));
	}

	@Test
	public void panicBuyColumnOpensTheListWithItsCountdowns() throws Exception {
		MainActivity main = home();
		ViewGroup column = (ViewGroup) main.findViewById(R.id.home_left_layout);
		// The entry tile is found by its tag "miaoShaEntrance" once the column has loaded.
		TestShop.runUntil(() -> column.findViewWithTag("miaoShaEntrance") != null);
		List<String> shown = texts(column);
		assertTrue(shown.toString(), shown.contains("青禾 M2 手机 蓝色") && shown.contains("秒杀价：￥699.00"));
		TextView go = (TextView) column.findViewWithTag("miaoShaEntrance");
		assertEquals("进入秒杀", go.getText().toString());
		go.performClick();
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof PanicBuyingListFragment);
		View list = main.getCurrentView();
		// The id is read through the raw AdapterView type; the checks need only its child count.
		AdapterView grid = (AdapterView) list.findViewById(R.id.panicbuying_list_scrollview);
		TestShop.runUntil(() -> grid.getChildCount() > 0);
		assertEquals("每日精选，限量秒杀", ((TextView) list.findViewById(R.id.panicbuying_top_title)).getText().toString());
	}

	@Test
	public void countdownRowsShowUpcomingRunningAndEndedAndSwitchAtTheStart() throws Exception {
		AdapterView grid = panicBuyList();
		View upcoming = row(grid, "远山 Pad 平板电脑 32G");
		assertEquals("即将开始", button(upcoming));
		assertTrue(clock(upcoming), clock(upcoming).endsWith("秒后开始"));
		View running = row(grid, "青禾 M2 手机 蓝色");
		assertEquals("立即秒杀", button(running));
		assertTrue(clock(running), clock(running).endsWith("秒后结束"));
		View ended = row(grid, "远山 游戏笔记本 15英寸");
		assertEquals("查看商品", button(ended));
		assertEquals("该商品秒杀已结束", clock(ended));
		// the upcoming sale starts (90 minutes from the server's start at the latest) and then counts its 240 minutes
		String before = clock(upcoming);
		// Reads the clock's two-digit fields at 4–5 and 7–8 as hours and minutes and rounds up by
		// one. For example, "01" and "29" give 60 + 29 + 1 = 90 minutes, the limit named above.
		int left = Integer.parseInt(before.substring(4, 6)) * 60 + Integer.parseInt(before.substring(7, 9)) + 1;
		// Advancing the looper's clock runs the countdown tasks that fall due; the extra second
		// lands safely past the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(left).plusSeconds(1));
		assertEquals("立即秒杀", button(upcoming));
		// Just after the start, the 240 minutes less the elapsed second show 3 hours and 59
		// minutes.
		assertTrue(clock(upcoming), clock(upcoming).startsWith("秒杀将于03时59分"));
	}

	private static AdapterView panicBuyList() throws Exception {
		MainActivity main = home();
		ViewGroup column = (ViewGroup) main.findViewById(R.id.home_left_layout);
		TestShop.runUntil(() -> column.findViewWithTag("miaoShaEntrance") != null);
		column.findViewWithTag("miaoShaEntrance").performClick();
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof PanicBuyingListFragment);
		AdapterView grid = (AdapterView) main.getCurrentView().findViewById(R.id.panicbuying_list_scrollview);
		TestShop.runUntil(() -> grid.getCount() == 7);
		return grid;
	}

	/**
	 * getView with a null convertView builds a fresh row for every position, so rows off screen
	 * are found too. If no name matches, it throws AssertionError.
	 */
	private static View row(AdapterView grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) row.findViewById(R.id.panicbuying_product_item_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String button(View row) {
		return ((TextView) row.findViewById(R.id.panicbuying_product_item_button)).getText().toString();
	}

	private static String clock(View row) {
		// The countdown group's first child is the TextView that holds the clock text.
		return ((TextView) ((ViewGroup) row.findViewById(R.id.panicbuying_product_item_countdown)).getChildAt(0)).getText().toString();
	}

	/**
	 * The home content counts as loaded once the loading view is GONE.
	 */
	private static MainActivity home() throws Exception {
		MainActivity main = TestShop.startApp();
		View loading = main.findViewById(R.id.home_loading);
		TestShop.runUntil(() -> loading.getVisibility() == View.GONE);
		return main;
	}
}
