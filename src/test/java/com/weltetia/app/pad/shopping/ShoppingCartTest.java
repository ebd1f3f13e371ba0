package com.weltetia.app.pad.shopping;

import static com.weltetia.app.pad.TestShop.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.controller.ShoppingCartController;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.database.table.DB_CartTable;

/**
 * The cart as a user works it: add from a product page, the tab bar's badge, the cart popup opened from the tab bar,
 * quantities, checked lines and their totals, deleting lines, and the local cart cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShoppingCartTest {

	@Test
	public void addsFromProductPageAndChangesQuantityInCart() throws Exception {
		MainActivity main = start();
		openProduct(main, 0);
		assertEquals("商品已成功加入购物车", addToCart(main));
		assertEquals(Integer.valueOf(1), MainActivity.getCarStateController().getNum());

		View cart = openCart(main);
		await(() -> rows(cart).getChildCount() == 1);
		View row = rows(cart).getChildAt(0);
		String price = text(row, R.id.shopping_cart_product_textview_content_price);
		// 青禾 M2 of the panic-buy column, while its sale runs
		assertEquals("青禾 M2 手机 蓝色 ¥699.00", text(row, R.id.shopping_cart_product_textview_content_name) + " " + price);
		assertFalse(row.findViewById(R.id.shopping_cart_product_button_edit_cut).isEnabled());
		row.findViewById(R.id.shopping_cart_product_button_edit_add).performClick();
		await(() -> "共2件".equals(text(cart, R.id.shopping_cart_total_number_content)));
		assertEquals("2", text(rows(cart).getChildAt(0), R.id.shopping_cart_product_textview_edit_number));
		assertEquals(money(2 * cents(price)), text(cart, R.id.shopping_cart_total_cost_text));
		assertEquals(Integer.valueOf(2), MainActivity.getCarStateController().getNum());

		rows(cart).getChildAt(0).findViewById(R.id.shopping_cart_product_button_edit_cut).performClick();
		await(() -> "共1件".equals(text(cart, R.id.shopping_cart_total_number_content)));
		assertEquals(price, text(cart, R.id.shopping_cart_total_cost_text));
		assertEquals(Integer.valueOf(1), MainActivity.getCarStateController().getNum());
	}

	@Test
	public void uncheckedLinesLeaveTheTotalsAndCheckedLinesAreDeleted() throws Exception {
		MainActivity main = start();
		openProduct(main, 0);
		addToCart(main);
		goHome(main);
		openProduct(main, 1);
		addToCart(main);
		View cart = openCart(main);
		await(() -> rows(cart).getChildCount() == 2);
		String kept = text(rows(cart).getChildAt(0), R.id.shopping_cart_product_textview_content_name);
		String checkedPrice = text(rows(cart).getChildAt(1), R.id.shopping_cart_product_textview_content_price);

		// unchecking the first line leaves the second in the totals
		rows(cart).getChildAt(0).findViewById(R.id.shopping_cart_product_checkBox).performClick();
		await(() -> "共1件".equals(text(cart, R.id.shopping_cart_total_number_content)));
		assertEquals(checkedPrice, text(cart, R.id.shopping_cart_total_cost_text));
		assertFalse(((android.widget.CheckBox) cart.findViewById(R.id.shopping_cart_checkBox_checkall)).isChecked());

		// delete takes the checked line only, after the user confirms; the unchecked one stays
		cart.findViewById(R.id.shopping_cart_button_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows(cart).getChildCount() == 1 && cart.findViewById(R.id.shopping_cart_layout_base_loading).getVisibility() == View.GONE);
		assertEquals(kept, text(rows(cart).getChildAt(0), R.id.shopping_cart_product_textview_content_name));
		assertEquals(1, ShoppingCartController.getShoppingCart().getProductCount());
		assertEquals(1, DB_CartTable.getCartListForProduct().size());

		// logout clears the local cart: memory, table and badge
		ShoppingController.clearLocalCart();
		await(() -> MainActivity.getCarStateController().getNum() == null);
		assertEquals(0, ShoppingController.getProductCount());
		await(() -> DB_CartTable.getCartListForProduct().isEmpty());
		// and a product added again after that is a new line of the cart
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		goHome(main);
		openProduct(main, 0);
		addToCart(main);
		View again = openCart(main);
		await(() -> rows(again).getChildCount() == 1);
		assertEquals(kept, text(rows(again).getChildAt(0), R.id.shopping_cart_product_textview_content_name));
	}

	@Test
	public void quantityLimits() throws Exception {
		MainActivity main = start();
		openProduct(main, 0);
		// the product page takes at most 1000 units, and 1000 fit in the cart
		((TextView) main.findViewById(R.id.product_number_et)).setText("1500");
		assertEquals("1000", ((TextView) main.findViewById(R.id.product_number_et)).getText().toString());
		assertEquals("商品已成功加入购物车", addToCart(main));
		assertEquals(Integer.valueOf(1000), MainActivity.getCarStateController().getNum());
		// and then not one more, of this or another product
		((TextView) main.findViewById(R.id.product_number_et)).setText("1");
		assertEquals("单个商品数量已达上限", addToCart(main));
		assertEquals(1000, ShoppingController.getProductCount());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the program with an empty cart (the cart in memory outlives a test) and waits for the home screen. */
	private static MainActivity start() throws Exception {
		ShoppingCartController.getShoppingCart().initShoppingCart();
		MainActivity main = TestShop.startApp();
		View root = main.getWindow().getDecorView();
		await(() -> !find(root, R.id.product_item_name).isEmpty());
		return main;
	}

	/** Taps the home screen's n-th product tile and waits for the product page. */
	private static void openProduct(MainActivity main, int n) {
		View root = main.getWindow().getDecorView();
		await(() -> find(root, R.id.product_item_name).size() > n);
		View tile = find(root, R.id.product_item_name).get(n);
		while (!tile.hasOnClickListeners()) {
			tile = (View) tile.getParent();
		}
		tile.performClick();
		await(() -> main.findViewById(R.id.product_add_to_cart_button) != null && main.findViewById(R.id.product_add_to_cart_button).isShown()
				&& main.findViewById(R.id.product_add_to_cart_button).isEnabled()
				&& main.findViewById(R.id.product_add_to_cart_button).hasOnClickListeners());
	}

	private static void goHome(MainActivity main) {
		((ViewGroup) main.getNavigationFragment().getView().findViewById(R.id.navigation_button)).getChildAt(0).performClick();
		await(() -> main.findViewById(R.id.product_add_to_cart_button) == null);
	}

	/** Taps "add to cart" and returns the toast that answers it. */
	private static String addToCart(MainActivity main) {
		int shown = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		main.findViewById(R.id.product_add_to_cart_button).performClick();
		await(() -> ShadowToast.shownToastCount() > shown && main.findViewById(R.id.product_add_to_cart_button).isEnabled());
		return JDToast.textView.getText().toString();
	}

	/** Taps the tab bar's cart button and waits for the cart popup with its totals. */
	private static View openCart(MainActivity main) {
		((ViewGroup) main.getNavigationFragment().getView().findViewById(R.id.navigation_button)).getChildAt(4).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View cart = popup.getContentView();
		await(() -> text(cart, R.id.shopping_cart_total_number_content).length() > 0
				&& cart.findViewById(R.id.shopping_cart_layout_base_loading).getVisibility() == View.GONE);
		return cart;
	}

	private static ListView rows(View cart) {
		return (ListView) cart.findViewById(R.id.shopping_cart_product_list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static long cents(String money) {
		return Math.round(Double.parseDouble(money.replace("\u00a5", "")) * 100);
	}

	private static String money(long cents) {
		return "\u00a5" + String.format("%d.%02d", cents / 100, cents % 100);
	}

	static List<View> find(View view, int id) {
		List<View> out = new ArrayList<View>();
		if (view.getId() == id) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(find(group.getChildAt(i), id));
			}
		}
		return out;
	}
}
