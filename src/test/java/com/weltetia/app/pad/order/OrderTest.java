package com.weltetia.app.pad.order;

import static com.weltetia.app.pad.TestShop.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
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

import shopserver.Account;

/**
 * Check out as a user does it: from a product page to the cart, "go to pay" (log in when asked), the order form with
 * its receiver, payment and totals, submit (with the captcha when the server asks) and the completed order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OrderTest {

	@Test
	public void checksOutAndSeesTheOrderNumber() throws Exception {
		MainActivity main = toOrderForm();
		ensureReceiver(main);
		String toPay = text(main, R.id.submit_order_last_pay_textView);
		String payment = text(main, R.id.order_pay_way_name);
		main.findViewById(R.id.submit_order_button).performClick();
		View done = submitted(main);
		String orderId = text(done, R.id.complete_order_no);
		assertTrue(orderId, orderId.matches("\\d{10}"));
		assertTrue(toPay + " / " + text(done, R.id.complete_order_money),
				toPay.contains(text(done, R.id.complete_order_money).replace("\u00a5", "").replaceAll("\\.0$", ".00")));
		assertEquals(payment, text(done, R.id.complete_order_way));
		// the ordered lines have left the cart
		await(() -> MainActivity.getCarStateController().getNum() == null);
	}

	@Test
	public void totalsWithCouponAndBalance() throws Exception {
		MainActivity main = toOrderForm();
		ensureReceiver(main);
		long goods = row(main, "商品金额");
		assertEquals(goods + row(main, "运费"), row(main, "应付总额"));

		// a cash coupon of 10.00 off; unticked on a second visit, it is off again
		tickCashCoupon(main, () -> rowOrNull(main, "优惠券") != null);
		assertEquals(1000, row(main, "优惠券"));
		tickCashCoupon(main, () -> rowOrNull(main, "优惠券") == null);
		tickCashCoupon(main, () -> rowOrNull(main, "优惠券") != null);

		// and the balance for what it covers
		main.findViewById(R.id.order_use_balance_toggle_btn).performClick();
		await(() -> rowOrNull(main, "余额") != null && loaded(main));
		long balance = row(main, "余额");
		assertTrue(balance > 0);
		assertEquals(goods + row(main, "运费") - 1000 - balance, row(main, "应付总额"));
		// the balance row shows what this order uses of it
		assertEquals("本单使用余额" + java.math.BigDecimal.valueOf(balance, 2) + "元", text(main, R.id.order_use_balance_value));
		// paying with the balance asks for the pay password
		assertEquals(View.VISIBLE, main.findViewById(R.id.order_enter_pay_password_layout).getVisibility());

		// a wrong pay password: the server's answer is shown and the form stays
		((TextView) main.findViewById(R.id.order_enter_pay_passord_edit)).setText("000000");
		int shown = ShadowToast.shownToastCount();
		main.findViewById(R.id.submit_order_button).performClick();
		await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("支付密码不正确", JDToast.textView.getText().toString());
		assertNotNull(main.findViewById(R.id.submit_order_button));
		// the right one places the order for the computed total
		((TextView) main.findViewById(R.id.order_enter_pay_passord_edit)).setText("123456");
		long toPay = row(main, "应付总额");
		main.findViewById(R.id.submit_order_button).performClick();
		View done = submitted(main);
		assertEquals(toPay, Math.round(Double.parseDouble(text(done, R.id.complete_order_money).replace("\u00a5", "")) * 100));
	}

	@Test
	public void quickOrdersAskForACaptcha() throws Exception {
		// the server asks for a code from the n-th order within some minutes: order until it does
		boolean asked = false;
		for (int i = 0; i < 3 && !asked; i++) {
			MainActivity main = toOrderForm();
			ensureReceiver(main);
			main.findViewById(R.id.submit_order_button).performClick();
			await(() -> main.findViewById(R.id.complete_order_no) != null || captcha() != null);
			asked = captcha() != null;
			if (asked) {
				// a wrong code is refused with the server's message in a new captcha dialog
				AlertDialog first = captcha();
				((TextView) first.findViewById(R.id.captcha_input)).setText("0000");
				first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				await(() -> captcha() != null && captcha() != first);
				assertEquals("验证码错误，请重新输入", shadowOf(captcha()).getMessage().toString());
				assertNull(main.findViewById(R.id.complete_order_no));
				// the right code places the order
				assertTrue(text(submitted(main), R.id.complete_order_no).matches("\\d{10}"));
			}
		}
		assertTrue(asked);
	}

	@Test
	public void newAddressRegionCascadeAndEmptyName() throws Exception {
		MainActivity main = toOrderForm();
		main.findViewById(R.id.order_receiver_layout).performClick();
		ViewGroup box = (ViewGroup) main.findViewById(R.id.order_container_layout);
		await(() -> box.findViewById(R.id.receiver_loading) != null && box.findViewById(R.id.receiver_loading).getVisibility() != View.VISIBLE);
		int before = ((ListView) box.findViewById(R.id.receiver_listview)).getCount();
		box.findViewById(R.id.common_right_btn).performClick();
		await(() -> box.findViewById(R.id.new_addr_loading) != null && box.findViewById(R.id.new_addr_loading).getVisibility() == View.GONE);
		// the page fills its pane
		assertEquals(box.getWidth(), box.getChildAt(0).getWidth());

		// a province brings its own cities and a default city and area
		List<String> provinces = pick(box, R.id.new_addr_province_select, 0);
		assertEquals(provinces.get(0), text(box, R.id.new_addr_province));
		await(() -> text(box, R.id.new_addr_city).length() > 0 && box.findViewById(R.id.new_addr_loading).getVisibility() == View.GONE);
		String firstCity = text(box, R.id.new_addr_city);
		pick(box, R.id.new_addr_province_select, 1);
		assertEquals(provinces.get(1), text(box, R.id.new_addr_province));
		await(() -> text(box, R.id.new_addr_city).length() > 0 && !firstCity.equals(text(box, R.id.new_addr_city)));
		List<String> cities = pick(box, R.id.new_addr_city_select, 0);
		assertTrue(cities.contains(text(box, R.id.new_addr_city)));
		await(() -> text(box, R.id.new_addr_area).length() > 0);

		// an empty name is refused on the form: no address is added
		((TextView) box.findViewById(R.id.new_addr_phone_edit_text)).setText("13900139000");
		((TextView) box.findViewById(R.id.new_addr_where_edit_text)).setText("人民路8号院");
		box.findViewById(R.id.new_addr_done_btn).performClick();
		assertNotNull(((TextView) box.findViewById(R.id.new_addr_name_edit_text)).getError());
		assertNull(((TextView) box.findViewById(R.id.new_addr_where_edit_text)).getError());

		// with a name it is added to the list
		((TextView) box.findViewById(R.id.new_addr_name_edit_text)).setText("李四");
		box.findViewById(R.id.new_addr_done_btn).performClick();
		await(() -> box.findViewById(R.id.receiver_listview) != null && ((ListView) box.findViewById(R.id.receiver_listview)).getCount() == before + 1);

		// edited, it reads without the region pickers' hint
		await(() -> receiverRow(box, "李四") != null);
		receiverRow(box, "李四").findViewById(R.id.receiver_item_modify_btn).performClick();
		await(() -> box.findViewById(R.id.new_addr_loading) != null && box.findViewById(R.id.new_addr_loading).getVisibility() == View.GONE);
		((TextView) box.findViewById(R.id.new_addr_name_edit_text)).setText("王五");
		box.findViewById(R.id.new_addr_done_btn).performClick();
		await(() -> receiverRow(box, "王五") != null);
		assertFalse(text(receiverRow(box, "王五"), R.id.receiver_item_where).contains("请选择"));

		// deleted then, it does not become the form's receiver
		receiverRow(box, "王五").findViewById(R.id.receiver_item_delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !TestShop.texts(box).contains("王五"));
		box.findViewById(R.id.common_back_btn).performClick();
		await(() -> main.findViewById(R.id.submit_order_button) != null && loaded(main));
		assertNotEquals("王五", text(main, R.id.receiver_name));
	}

	@Test
	public void backBeforeTheInvoicePageHasItsViews() throws Exception {
		MainActivity main = toOrderForm();
		ensureReceiver(main);
		main.findViewById(R.id.order_invoice_layout).performClick();
		// the invoice page is current at once, but looks its views up only 200 ms on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(main.getCurrentMyActivity() instanceof OrderInvoiceFragment);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		await(() -> main.findViewById(R.id.submit_order_button) != null && main.findViewById(R.id.submit_order_button).isShown());
	}

	// ---------------------------------------------------------------- helpers

	/** From the start: a product page, add to cart, the cart, "go to pay", log in if asked; waits for the order form. */
	private static MainActivity toOrderForm() throws Exception {
		ShoppingCartController.getShoppingCart().initShoppingCart();
		MainActivity main = TestShop.startApp();
		View root = main.getWindow().getDecorView();
		await(() -> !find(root, R.id.product_item_name).isEmpty());
		View tile = find(root, R.id.product_item_name).get(0);
		while (!tile.hasOnClickListeners()) {
			tile = (View) tile.getParent();
		}
		tile.performClick();
		await(() -> main.findViewById(R.id.product_add_to_cart_button) != null && main.findViewById(R.id.product_add_to_cart_button).isShown()
				&& main.findViewById(R.id.product_add_to_cart_button).isEnabled()
				&& main.findViewById(R.id.product_add_to_cart_button).hasOnClickListeners());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		main.findViewById(R.id.product_add_to_cart_button).performClick();
		await(() -> MainActivity.getCarStateController().getNum() != null);
		((ViewGroup) main.getNavigationFragment().getView().findViewById(R.id.navigation_button)).getChildAt(4).performClick();
		await(() -> popup() != null && popup().isShowing());
		View cart = popup().getContentView();
		await(() -> text(cart, R.id.shopping_cart_total_number_content).length() > 0
				&& cart.findViewById(R.id.shopping_cart_button_calaccount).isEnabled());
		Dialog before = ShadowDialog.getLatestDialog();
		cart.findViewById(R.id.shopping_cart_button_calaccount).performClick();
		await(() -> main.findViewById(R.id.submit_order_button) != null || ShadowDialog.getLatestDialog() != before);
		if (main.findViewById(R.id.submit_order_button) == null) {
			View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			((TextView) login.findViewById(R.id.login_input_name)).setText("test");
			((TextView) login.findViewById(R.id.login_input_password)).setText("123456");
			login.findViewById(R.id.login_comfirm_button).performClick();
		}
		await(() -> main.findViewById(R.id.submit_order_button) != null && loaded(main) && rowOrNull(main, "应付总额") != null);
		return main;
	}

	/** Adds an address through the receiver screens when the form has none yet, and chooses it. */
	private static void ensureReceiver(MainActivity main) {
		if (text(main, R.id.receiver_name).length() > 0) {
			return;
		}
		main.findViewById(R.id.order_receiver_layout).performClick();
		ViewGroup box = (ViewGroup) main.findViewById(R.id.order_container_layout);
		await(() -> box.findViewById(R.id.receiver_loading) != null && box.findViewById(R.id.receiver_loading).getVisibility() != View.VISIBLE);
		box.findViewById(R.id.common_right_btn).performClick();
		await(() -> box.findViewById(R.id.new_addr_loading) != null && box.findViewById(R.id.new_addr_loading).getVisibility() == View.GONE);
		pick(box, R.id.new_addr_province_select, 0);
		await(() -> text(box, R.id.new_addr_area).length() > 0);
		((TextView) box.findViewById(R.id.new_addr_name_edit_text)).setText("张三");
		((TextView) box.findViewById(R.id.new_addr_phone_edit_text)).setText("13800138000");
		((TextView) box.findViewById(R.id.new_addr_where_edit_text)).setText("世纪大道100号");
		box.findViewById(R.id.new_addr_done_btn).performClick();
		await(() -> box.findViewById(R.id.receiver_listview) != null && ((ListView) box.findViewById(R.id.receiver_listview)).getChildCount() > 0);
		ListView list = (ListView) box.findViewById(R.id.receiver_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		box.findViewById(R.id.common_back_btn).performClick();
		await(() -> text(main, R.id.receiver_name).length() > 0 && loaded(main));
	}

	/** Ticks or unticks the 10.00 coupon on the coupon page, goes back and waits for the totals to show the change. */
	private static void tickCashCoupon(MainActivity main, BooleanSupplier changed) {
		main.findViewById(R.id.order_coupon_gift_layout).performClick();
		ViewGroup box = (ViewGroup) main.findViewById(R.id.order_container_layout);
		await(() -> box.findViewById(R.id.order_coupon_list) != null && ((ListView) box.findViewById(R.id.order_coupon_list)).getChildCount() > 0);
		// the page fills its pane
		assertEquals(box.getWidth(), box.getChildAt(0).getWidth());
		ListView coupons = (ListView) box.findViewById(R.id.order_coupon_list);
		int cash = -1;
		for (int i = 0; i < coupons.getChildCount() && cash < 0; i++) {
			cash = text(coupons.getChildAt(i), R.id.coupon_money).contains("10") ? i : -1;
		}
		coupons.performItemClick(coupons.getChildAt(cash), cash, cash);
		box.findViewById(R.id.common_back_btn).performClick();
		await(() -> changed.getAsBoolean() && loaded(main));
	}

	/** The receiver row on screen that shows this name, or null. */
	private static View receiverRow(ViewGroup box, String name) {
		ListView list = (ListView) box.findViewById(R.id.receiver_listview);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.receiver_item_name))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens a region picker, chooses the n-th entry and returns the entries it offered. */
	private static List<String> pick(View box, int picker, int n) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		box.findViewById(picker).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
		}
		shadowOf(dialog).clickOnItem(n);
		return items;
	}

	/** Waits for the completed order page; answers the captcha when the server asks for one. */
	public static View submitted(MainActivity main) throws Exception {
		await(() -> main.findViewById(R.id.complete_order_no) != null || captcha() != null);
		if (main.findViewById(R.id.complete_order_no) == null) {
			Field codes = Account.class.getDeclaredField("captchas");
			codes.setAccessible(true);
			Map<?, ?> map = (Map<?, ?>) codes.get(Account.of(TestShop.server()));
			((TextView) captcha().findViewById(R.id.captcha_input)).setText(String.valueOf(map.values().iterator().next()));
			captcha().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> main.findViewById(R.id.complete_order_no) != null);
		}
		return main.findViewById(R.id.complete_order_no).getRootView();
	}

	/** The captcha dialog on screen, or null. */
	public static AlertDialog captcha() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.captcha_input) != null ? (AlertDialog) dialog : null;
	}

	private static boolean loaded(MainActivity main) {
		return main.findViewById(R.id.order_loading_layout) != null && main.findViewById(R.id.order_loading_layout).getVisibility() != View.VISIBLE
				&& main.findViewById(R.id.submit_order_button).isEnabled();
	}

	/** A row of the totals ("label：￥n.nn"), in cents; null when the form shows no such row. */
	private static Long rowOrNull(MainActivity main, String label) {
		List<String> texts = new ArrayList<String>();
		collect(main.findViewById(R.id.order_caculate_layout), texts);
		for (String t : texts) {
			if (t.startsWith(label)) {
				String money = t.replaceAll("[^0-9.]", "");
				return Math.round(Double.parseDouble(money) * 100);
			}
		}
		return null;
	}

	private static long row(MainActivity main, String label) {
		Long cents = rowOrNull(main, label);
		assertNotNull(label, cents);
		return cents;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static List<View> find(View view, int id) {
		List<View> out = new ArrayList<View>();
		if (view.getId() == id) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return out;
	}
}
