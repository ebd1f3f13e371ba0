package com.weltetia.app.pad.product;

import static com.weltetia.app.pad.TestShop.await;
import static com.weltetia.app.pad.product.ProductDetailTest.open;
import static com.weltetia.app.pad.product.ProductDetailTest.openExtra;
import static com.weltetia.app.pad.product.ProductDetailTest.pickArea;
import static com.weltetia.app.pad.product.ProductDetailTest.text;
import static com.weltetia.app.pad.product.ProductDetailTest.toast;
import static com.weltetia.app.pad.product.ProductDetailTest.waitForProduct;
import static com.weltetia.app.pad.TestShop.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.controller.ShoppingCartController;

/**
 * The rules the detail's jobs rest on: stock and delivery promise per area, comment paging, the
 * figures of packs and combined buys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProductDetailRulesTest {

	@Test
	public void stockAndPromiseFollowTheArea() throws Exception {
		MainActivity main = TestShop.startApp();
		// 青禾 M2: none in 浙江; the promise goes by the county
		open(main, 1003);
		assertEquals("现货，今日下单，明日送达", text(main, R.id.product_stock_result));
		pickArea(main, 4, 0, 0);
		await(() -> "浙江杭州市西湖区".equals(text(main, R.id.product_stock_province_choosed))
				&& text(main, R.id.product_stock_result).startsWith("无货"));
		assertEquals("无货，此商品暂时售完", text(main, R.id.product_stock_result));
		await(() -> !main.findViewById(R.id.product_add_to_cart_button).isEnabled());
		// picked again on the same page: another province's cities and counties
		pickArea(main, 3, 1, 0);
		await(() -> "江苏苏州市姑苏区".equals(text(main, R.id.product_stock_province_choosed))
				&& text(main, R.id.product_stock_result).startsWith("现货"));
		assertEquals("现货，下单后3日内送达", text(main, R.id.product_stock_result));
		await(() -> main.findViewById(R.id.product_add_to_cart_button).isEnabled());
	}

	@Test
	public void commentsComePageByPage() throws Exception {
		MainActivity main = TestShop.startApp();
		// 远山 无线鼠标: 13 comments, 9 good, 3 middling, 1 bad
		open(main, 1030);
		Dialog dialog = openExtra(main, 2101);
		ListView all = (ListView) dialog.findViewById(R.id.comment_list_content_all);
		await(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10);
		assertEquals("全部评论(13)", dialogText(dialog, R.id.product_detail_comment_all));
		// the rates are truncated, the good one takes the rest: 3 of 13 is 23%, 1 is 7%, so 70% good
		assertEquals("70%", dialogText(dialog, R.id.product_detail_comment_goodrate_text1));
		assertEquals("23%", dialogText(dialog, R.id.product_detail_commentrate_centerComment_ratetext));
		assertEquals("7%", dialogText(dialog, R.id.product_detail_commentrate_badComment_ratetext));
		// scrolled to its end, the list asks for the next page, which is the last
		all.setSelection(9);
		await(() -> all.getAdapter().getCount() == 13);
		// the good ones: 9, one page
		dialog.findViewById(R.id.product_detail_comment_good).performClick();
		ListView good = (ListView) dialog.findViewById(R.id.comment_list_content_good);
		await(() -> good.getAdapter() != null && good.getAdapter().getCount() == 9);
		assertFalse(all.isShown());
	}

	@Test
	public void packAndCombinedBuyFigures() throws Exception {
		MainActivity main = TestShop.startApp();
		// 明光 42英寸 (3299.00) with 清风 落地扇 (199.00, 149.00 while its panic buy runs), 100.00 off
		open(main, 1013);
		main.findViewById(R.id.product_buy_packs_button).performClick();
		await(() -> main.findViewById(R.id.product_detail_packs_jdprice) != null);
		List<String> pack = texts(main.findViewById(R.id.product_detail_assemble_pack_layout));
		assertTrue(pack.toString(), pack.contains("套装价:3348.00"));
		assertTrue(pack.toString(), pack.contains("节省: 100.00"));
		assertTrue(pack.toString(), pack.contains("原价: 3448.00"));
		// 星辰 X1 (1999.00, market 2399.00) bought with its charger (59.00, market 79.00) ticked
		open(main, 1001);
		main.findViewById(R.id.product_buy_packs_button).performClick();
		await(() -> main.findViewById(R.id.product_detail_assemble_count_jdprice) != null);
		ViewGroup gallery = (ViewGroup) main.findViewById(R.id.product_detail_assemble_gallery_layout);
		await(() -> gallery.getChildAt(0).getWidth() > 0);
		View child = gallery.getChildAt(0);
		ImageView image = (ImageView) child.findViewById(R.id.product_detail_assemble_image);
		int x = image.getDrawable().getBounds().right - 10;
		int y = image.getDrawable().getBounds().bottom - 10;
		long now = SystemClock.uptimeMillis();
		child.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		child.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(text(main, R.id.product_detail_assemble_count_jdprice).endsWith(": ￥2058.00"));
		assertEquals("原价: ￥2478.00", text(main, R.id.product_detail_assemble_count_price));
	}

	@Test
	public void combinedBuyAfterAColourSwitchAddsTheProductOnce() throws Exception {
		ShoppingCartController.getShoppingCart().initShoppingCart();
		MainActivity main = TestShop.startApp();
		// 星辰 X1 黑色 with its combined buy opened, then 白色 and back to 黑色: the panel is built anew
		open(main, 1001);
		main.findViewById(R.id.product_buy_packs_button).performClick();
		await(() -> main.findViewById(R.id.product_detail_assemble_buy_but) != null);
		chip(main, "白色");
		chip(main, "黑色");
		await(() -> main.findViewById(R.id.product_buy_packs_button).isShown());
		main.findViewById(R.id.product_buy_packs_button).performClick();
		await(() -> main.findViewById(R.id.product_detail_assemble_buy_but) != null);
		// nothing ticked: the combined buy puts the phone alone into the cart, once
		int shown = ShadowToast.shownToastCount();
		main.findViewById(R.id.product_detail_assemble_buy_but).performClick();
		await(() -> ShadowToast.shownToastCount() > shown && main.getString(R.string.product_add_message).equals(toast()));
		assertEquals(Integer.valueOf(1), MainActivity.getCarStateController().getNum());
	}

	/** Clicks the colour or size chip of this text and waits for its ware. */
	private static void chip(MainActivity main, String name) {
		String before = text(main, R.id.product_number_content);
		ArrayList<View> chips = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(chips, name, View.FIND_VIEWS_WITH_TEXT);
		chips.get(0).performClick();
		waitForProduct(main);
		await(() -> !before.equals(text(main, R.id.product_number_content)) && text(main, R.id.product_stock_result).length() > 0);
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
