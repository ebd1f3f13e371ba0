/*
 * Walks the app from its home grid into a channel's stroll page, and from there into a product,
 * under Robolectric. Every step waits with TestShop.runUntil because grids, rows and images fill
 * asynchronously. The click on the first channel needs the grid's six tiles laid out, and the
 * click on a big tile needs its row bound.
 */
package com.weltetia.app.pad.stroll;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.product.ProductDetailFragment;

/**
 * The stroll screen of a channel: its products in rows of six; a tile opens the product.
 */
@RunWith(RobolectricTestRunner.class)
public class StrollFragmentTest {

	@Test
	public void channelShowsItsProductsInRowsAndATileOpensTheProduct() throws Exception {
		MainActivity main = TestShop.startApp();
		GridView channels = (GridView) main.findViewById(R.id.home_main_grid);
		// Child views exist only once the grid is laid out; before that, getChildAt(0) has nothing
		// to click.
		TestShop.runUntil(() -> channels.getChildCount() == 6);
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof StrollFragment);
		View page = main.getCurrentView();
		assertEquals("数码潮品", ((TextView) page.findViewById(R.id.stroll_title)).getText().toString());
		ListView rows = (ListView) page.findViewById(R.id.stroll_lv);
		TestShop.runUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		// 12 products of the channel, 6 a row
		assertEquals(2, rows.getAdapter().getCount());
		View tile = rows.getChildAt(0).findViewById(R.id.stroll_item_image_big_1);
		// The tile is clicked only after its background has become a StrollItemDrawable, the sign
		// used here that the row is bound.
		TestShop.runUntil(() -> tile.getBackground() instanceof StrollItemDrawable);
		tile.performClick();
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof ProductDetailFragment);
	}
}
