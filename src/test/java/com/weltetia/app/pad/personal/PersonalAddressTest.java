/*
 * Robolectric tests drive the address screens of the personal page on a landscape tablet-sized
 * screen, starting each test logged out. Accounts and seed addresses are created over the shop
 * protocol through the PersonalFragmentTest helpers. The tests then click through the UI and check
 * both the list rows and what the server stored. The open and template helpers set up state before
 * a test. The pick and payments helpers reach into the create dialog's region popup and its
 * payment group. Every step waits with TestShop.runUntil because lists, dialogs and popups fill in
 * after the click that opens them.
 */
package com.weltetia.app.pad.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.controller.PersonalController;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.SafetyManager;
import com.weltetia.common.entity.OrderAddress;
import com.weltetia.common.utils.JSONObjectProxy;

/**
 * The qualifiers pin a 1280x800 landscape mdpi screen, so the tablet layouts with these view ids
 * are the ones inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PersonalAddressTest {

	/**
	 * Each test starts from a logged-out client, so the personal tab shows its login dialog when a
	 * test logs in.
	 */
	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void createAddress() throws Exception {
		MainActivity main = TestShop.startApp();
		String name = PersonalFragmentTest.newAccount();
		PersonalFragmentTest.login(main, name);
		// Opens the address list through the personal page's shortcut grid.
		PersonalFragmentTest.shortcut(main, PersonalFragment.MY_ADDRESS);
		TestShop.runUntil(() -> main.findViewById(R.id.my_personal_address_create) != null
				&& main.findViewById(R.id.my_personal_address_create).isShown());
		main.findViewById(R.id.my_personal_address_create).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The complete button being enabled is taken as the sign that the dialog has finished its
		// first load.
		TestShop.runUntil(() -> dialog.findViewById(R.id.create_address_complete).isEnabled());
		// Picking a province reloads its cities and areas, and the area field showing "玄武区" marks
		// that reload as done before another city is picked.
		pick(dialog, R.id.create_address_region_province, "江苏");
		TestShop.runUntil(() -> "玄武区".equals(PersonalFragmentTest.text(dialog.getWindow().getDecorView(), R.id.create_address_region_area)));
		pick(dialog, R.id.create_address_region_city, "苏州市");
		// Keeps the current payment view so that the wait below can see it replaced, because
		// payments() returns a new view after each area load; a checked radio button then shows
		// that a payment was chosen for the new city.
		View nanjing = payments(dialog);
		TestShop.runUntil(() -> payments(dialog) != nanjing && ((RadioGroup) payments(dialog)).getCheckedRadioButtonId() != -1);
		assertEquals("姑苏区", PersonalFragmentTest.text(dialog.getWindow().getDecorView(), R.id.create_address_region_area));
		((TextView) dialog.findViewById(R.id.create_address_detail_region_edit)).setText("人民路8号");
		((TextView) dialog.findViewById(R.id.create_address_receive_edit)).setText("李四");
		((TextView) dialog.findViewById(R.id.create_address_mobile_edit)).setText("13900000000");
		((TextView) dialog.findViewById(R.id.create_address_name_edit)).setText("公司");
		// Waits for the POS option to appear in the shipping section, so the dialog's
		// pay-after-receive details are present when it saves.
		TestShop.runUntil(() -> TestShop.texts(dialog.findViewById(R.id.create_address_send_way_layout)).contains("POS机刷卡"));
		dialog.findViewById(R.id.create_address_complete).performClick();
		ListView list = (ListView) main.findViewById(R.id.my_personal_address_data_list);
		// The dialog closing and the list showing exactly one row means the save went through and
		// the list was reloaded.
		TestShop.runUntil(() -> !dialog.isShowing() && list.isShown() && list.getChildCount() == 1);
		// the delivery time, phone confirm and detail payment of the pay-after-receive view are saved with it
		JSONObject saved = PersonalFragmentTest.call(PersonalFragmentTest.session(name), "getUserAddresses", new JSONObject())
				.getJSONArray("easyaddressList").getJSONObject(0);
		assertEquals(1, saved.getInt("CODTime"));
		assertEquals(1, saved.getInt("IsCodInform"));
		assertEquals(1, saved.getInt("PaymentWay"));
		assertEquals("李四", PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_address_user_text));
		// The row joins province, city, area and street with no separators.
		assertEquals("江苏苏州市姑苏区人民路8号", PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_address_address_text));
		assertEquals("货到付款", PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_address_pay_text));
		// The label typed into the name field appears in the row's left index view.
		assertEquals("公司", PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_address_left_index));
	}

	@Test
	public void editAddress() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		template(name, "家", "张三");
		ListView list = (ListView) open(name, 1).findViewById(R.id.my_personal_address_data_list);
		// Clicking a row reopens the create dialog, filled with that address's saved values.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView receiver = (TextView) dialog.findViewById(R.id.create_address_receive_edit);
		TextView detail = (TextView) dialog.findViewById(R.id.create_address_detail_region_edit);
		assertEquals("张三", receiver.getText().toString());
		assertEquals("家", PersonalFragmentTest.text(dialog.getWindow().getDecorView(), R.id.create_address_name_edit));
		// The detail field fills only after the dialog's asynchronous load, so the test waits for
		// both the enabled button and non-empty text.
		TestShop.runUntil(() -> dialog.findViewById(R.id.create_address_complete).isEnabled() && detail.length() > 0);
		assertEquals("长安街1号", detail.getText().toString());
		receiver.setText("王五");
		dialog.findViewById(R.id.create_address_complete).performClick();
		// Waits on the new receiver text because the list reloads after the save; the count
		// staying at one shows that the edit replaced the address instead of adding one.
		TestShop.runUntil(() -> !dialog.isShowing() && list.isShown()
				&& "王五".equals(PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_address_user_text)));
		assertEquals("北京北京市朝阳区长安街1号", PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_address_address_text));
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void setDefaultAddress() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		template(name, "家", "张三");
		template(name, "公司", "李四");
		ListView list = (ListView) open(name, 2).findViewById(R.id.my_personal_address_data_list);
		// Row 0 starts out with the default marker shown.
		assertTrue(list.getChildAt(0).findViewById(R.id.personal_address_left_easy).isShown());
		// Making row 1 the default must move the marker: the test waits for row 1's marker to show
		// and then checks that row 0's marker is hidden.
		list.getChildAt(1).findViewById(R.id.personal_address_up_default_easy).performClick();
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() == 2
				&& list.getChildAt(1).findViewById(R.id.personal_address_left_easy).isShown());
		assertFalse(list.getChildAt(0).findViewById(R.id.personal_address_left_easy).isShown());
		// Reads the text that the app last put into the toast's shared text view.
		assertEquals("已设为默认地址", JDToast.textView.getText().toString());
	}

	@Test
	public void deleteSeveralAddresses() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		template(name, "家", "张三");
		template(name, "公司", "李四");
		template(name, "学校", "王五");
		MainActivity main = open(name, 3);
		ListView list = (ListView) main.findViewById(R.id.my_personal_address_data_list);
		// In edit mode the create button turns into the delete button, which is why the same id is
		// looked up as delete.
		main.findViewById(R.id.my_personal_address_edit).performClick();
		main.findViewById(R.id.my_personal_order_address_all_select).performClick();
		Button delete = (Button) main.findViewById(R.id.my_personal_address_create);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// A finished deletion shows an AlertDialog with the result; the test waits until it is on
		// screen.
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("地址删除成功", shadowOf(done).getMessage().toString());
		// Even with every row selected, one row survives the reload, and it is the first
		// template's.
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() == 1);
		assertEquals("张三", PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_address_user_text));
	}

	@Test
	public void upgradeToEasyBuyWithGoodsAloneInTheCart() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		// Adds a plain address instead of an easy-buy template, so its row offers the upgrade
		// button.
		PersonalFragmentTest.call(PersonalFragmentTest.session(name), "addAddress", new JSONObject().put("IdProvince", 1).put("IdCity", 101)
				.put("IdArea", 1001).put("Where", "长安街1号").put("Name", "张三").put("Mobile", "13800000000"));
		MainActivity main = open(name, 1);
		// the client's session holds a cart of goods and no book, as the cart popup leaves it
		PersonalFragmentTest.call(new String[] { SafetyManager.getCookies() }, "cart", new JSONObject()
				.put("TheSkus", new JSONArray().put(new JSONObject().put("Id", 1010).put("num", 1))));
		ListView list = (ListView) main.findViewById(R.id.my_personal_address_data_list);
		list.getChildAt(0).findViewById(R.id.personal_address_up_easy).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestShop.runUntil(() -> dialog.findViewById(R.id.create_address_complete).isEnabled());
		// both invoice-content rows offer their choices
		for (int row : new int[] { R.id.create_address_invoice_info_content_layout, R.id.create_address_invoice_info_book_layout }) {
			// Child 1 of each row holds the choices, and a non-empty group means the options
			// loaded.
			ViewGroup group = (ViewGroup) ((ViewGroup) dialog.findViewById(row)).getChildAt(1);
			assertTrue(group.getChildCount() > 0);
		}
		dialog.findViewById(R.id.create_address_complete).performClick();
		// The upgrade adds a second row next to the plain address.
		TestShop.runUntil(() -> !dialog.isShowing() && list.isShown() && list.getChildCount() == 2);
		assertEquals("升级为快捷地址成功", JDToast.textView.getText().toString());
	}

	@Test
	public void deleteMultiAddressReportsEachBatchOnceWithItsFailures() throws Exception {
		MainActivity main = TestShop.startApp();
		PersonalFragmentTest.login(main, PersonalFragmentTest.newAccount());
		// Calls the controller directly with the logged-in user's pin and skips the UI.
		PersonalController controller = new PersonalController(LoginControl.getLoginUser().getPin());
		// many batches at once, whose replies come back on several worker threads; no address exists, so each fails
		int batches = 200;
		// reports counts the onFinish calls for each batch, and failures keeps the size of the
		// failure list. Atomic arrays are used because the callbacks run on worker threads.
		AtomicIntegerArray reports = new AtomicIntegerArray(batches);
		AtomicIntegerArray failures = new AtomicIntegerArray(batches);
		for (int i = 0; i < batches; i++) {
			int batch = i;
			ArrayList<OrderAddress> items = new ArrayList<OrderAddress>();
			for (int k = 0; k < 4; k++) {
				OrderAddress address = new OrderAddress(new JSONObjectProxy(), OrderAddress.ORDER_ADDRESS);
				// The ids never overlap between batches: batch 2 with k 3 gives 900000 + 8 + 3 =
				// 900011.
				address.setId(String.valueOf(900000 + batch * 4 + k));
				items.add(address);
			}
			controller.deleteMultiAddress(items, new PersonalController.MultiDelListener() {
				public void onFinish(ArrayList<OrderAddress> delFail) {
					failures.set(batch, delFail.size());
					reports.incrementAndGet(batch);
				}

				// An error leaves that batch's report count at 0, so the wait below would not see
				// every batch done.
				public void onError() {
				}
			});
		}
		// First waits until every batch has reported at least once. It then checks that each batch
		// reported exactly once and listed all four addresses as failed.
		TestShop.runUntil(() -> IntStream.range(0, batches).allMatch(i -> reports.get(i) > 0));
		for (int i = 0; i < batches; i++) {
			assertEquals(1, reports.get(i));
			assertEquals(4, failures.get(i));
		}
	}

	/** Logs the account in, opens its addresses and waits for n rows. */
	static MainActivity open(String name, int n) throws Exception {
		MainActivity main = TestShop.startApp();
		PersonalFragmentTest.login(main, name);
		PersonalFragmentTest.shortcut(main, PersonalFragment.MY_ADDRESS);
		ListView list = (ListView) main.findViewById(R.id.my_personal_address_data_list);
		// Waits for exactly n rows, so callers must pass how many addresses the account holds.
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() == n);
		return main;
	}

	/** Saves an easy-buy address (北京 朝阳区, cash on delivery) for the account over the protocol. */
	public static void template(String name, String label, String receiver) throws Exception {
		// Stores an easy-buy template whose Where field already holds the full joined address,
		// which the list then shows as it is.
		JSONObject reply = PersonalFragmentTest.call(PersonalFragmentTest.session(name), "easyBuyAddOrderTemp", new JSONObject()
				.put("templateName", label).put("OrderStr", new JSONObject().put("IdProvince", 1).put("IdCity", 101).put("IdArea", 1001)
						.put("Where", "北京北京市朝阳区长安街1号").put("Name", receiver).put("Mobile", "13800000000")
						.put("IdPaymentType", 1).put("IdShipmentType", 65).put("IdInvoiceType", 1).put("IdInvoiceHeaderType", 4)));
		// A false Flag in createTemp fails the calling test at setup.
		assertTrue(reply.getJSONObject("createTemp").getBoolean("Flag"));
	}

	/** The payment choices of the create dialog (redrawn after each area load). */
	static View payments(Dialog dialog) {
		// Child 0 of the pay-way layout is replaced on each redraw, which lets createAddress
		// compare the views by identity.
		return ((ViewGroup) dialog.findViewById(R.id.create_address_pay_way_layout)).getChildAt(0);
	}

	/** Opens the region popup under the view and picks the row that shows the name. */
	static void pick(Dialog dialog, int view, String name) {
		dialog.findViewById(view).performClick();
		// The region list opens in a PopupWindow, so it is read from the application shadow's
		// latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView rows = (ListView) popup.findViewById(R.id.order_address_ares_list);
		TestShop.runUntil(() -> rows.getChildCount() > 0);
		// Only rows that are laid out have child views, so null children are skipped and index i
		// is used as both position and id.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getChildAt(i);
			if (row != null && name.equals(PersonalFragmentTest.text(row, R.id.product_detail_list_text))) {
				rows.performItemClick(row, i, i);
				return;
			}
		}
		// Fails the test when no laid-out row shows the name, whether it is misspelt or not yet
		// loaded.
		throw new AssertionError("no row " + name);
	}
}
