/*
 * Robolectric tests of the product detail screen, from app start to the product page. open() shows
 * a product through ApplicationManager with a bundle holding the product id, then waitForProduct()
 * waits until the detail has loaded. openExtra, login, pickArea, toast, popup and text then drive
 * the detail's dialogs, popups and text views. ProductDetailRulesTest imports these helpers as
 * well. Together the tests cover prices and images, the failing query and its reload, the delivery
 * area, promotions and packs, comments, questions, favourites, the cart and easy buy.
 */
package com.weltetia.app.pad.product;

import static com.weltetia.app.pad.TestShop.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static com.weltetia.app.pad.TestShop.texts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.order.OrderTest;
import com.weltetia.app.pad.personal.PersonalAddressTest;
import com.weltetia.app.pad.utils.ui.JDBigImageShowingDialog;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.config.Configuration;

/**
 * The product detail screen's jobs, from the start of the program to the product page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProductDetailTest {

	/** The login state is static: every test starts logged out. */
	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void opensAProductFromThePanicBuyColumn() throws Exception {
		MainActivity main = TestShop.startApp();
		// The product names of the panic-buy column appear after start-up; the first one is used.
		await(() -> main.findViewById(R.id.product_item_name) != null);
		View item = main.findViewById(R.id.product_item_name);
		// The name view itself may have no click listener, so the walk goes up to the first
		// ancestor that has one.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		waitForProduct(main);
		assertEquals("青禾 M2 手机 蓝色", text(main, R.id.product_detail_name));
		assertEquals("超长待机，双卡双待", text(main, R.id.product_detail_adword));
		// its panic buy runs: the detail prices it at the panic-buy price
		assertEquals("¥699.00", text(main, R.id.product_jd_price_content));
		// The normal price is shown next to the panic-buy price.
		assertEquals("¥1099.00", text(main, R.id.product_normal_price_content));
		assertEquals("商品编号：1003", text(main, R.id.product_number_content));
		assertEquals(View.GONE, main.findViewById(R.id.product_detail_loading_layout).getVisibility());
		ViewPager pager = (ViewPager) main.findViewById(R.id.product_image_vPager);
		// The image counter has a space on each side of the numbers.
		assertEquals(" 1 / 2 ", text(main, R.id.hang_textview));
		pager.setCurrentItem(1);
		await(() -> " 2 / 2 ".equals(text(main, R.id.hang_textview)));
		// a tap on the image opens the big images
		pager.getChildAt(1).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof JDBigImageShowingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// the product is in the browse history
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(5).performClick();
		// The history rows may show in the main window or in a popup window, so the wait accepts
		// either.
		await(() -> main.findViewById(R.id.browing_history_item_textview_name) != null
				|| popup() != null
						&& popup().getContentView()
								.findViewById(R.id.browing_history_item_textview_name) != null);
		View history = popup().getContentView();
		assertTrue(texts(history).contains("青禾 M2 手机 蓝色"));
	}

	@Test
	public void retriesLoadingAfterAFailedQuery() throws Exception {
		MainActivity main = TestShop.startApp();
		// With this host the product query fails. open() recognises the same host and skips
		// waiting for the product.
		Configuration.setHostProperty("host", "127.0.0.1:1");
		open(main, 1001);
		await(() -> main.findViewById(R.id.product_reload_button) != null
				&& main.findViewById(R.id.product_reload_button).getVisibility() == View.VISIBLE);
		View reload = main.findViewById(R.id.product_reload_button);
		assertEquals(View.VISIBLE, main.findViewById(R.id.product_detail_loading_layout).getVisibility());
		TestShop.server();
		reload.performClick();
		waitForProduct(main);
		assertEquals("星辰 X1 智能手机 黑色", text(main, R.id.product_detail_name));
		assertEquals(View.GONE, main.findViewById(R.id.product_detail_loading_layout).getVisibility());
	}

	@Test
	public void picksTheDeliveryAreaAndKeepsIt() throws Exception {
		MainActivity main = TestShop.startApp();
		open(main, 1001);
		// Before any choice the area shown is 北京北京市朝阳区.
		assertEquals("北京北京市朝阳区", text(main, R.id.product_stock_province_choosed));
		// Positions are province, city and county: 1, 0, 1 gives 上海上海市徐汇区.
		pickArea(main, 1, 0, 1);
		await(() -> "上海上海市徐汇区".equals(text(main, R.id.product_stock_province_choosed)));
		await(() -> text(main, R.id.product_stock_result).startsWith("现货"));
		// another product is shown for the chosen area: out of stock there
		open(main, 1006);
		await(() -> "上海上海市徐汇区".equals(text(main, R.id.product_stock_province_choosed)));
		assertEquals("无货，此商品暂时售完", text(main, R.id.product_stock_result));
		assertFalse(main.findViewById(R.id.product_add_to_cart_button).isEnabled());
	}

	@Test
	public void showsPromotionGiftsTabsAndPacks() throws Exception {
		MainActivity main = TestShop.startApp();
		open(main, 1001);
		await(() -> text(main, R.id.product_gift_tv).length() > 0);
		assertEquals("促销信息：购机送原装保护套一个", text(main, R.id.product_promotion_tv));
		assertEquals("赠品：星辰 手机保护套 X1", text(main, R.id.product_gift_tv));
		// The tabs are found by the literal ids 2000 and 2001, not by resource ids.
		assertEquals("商品介绍", ((TextView) main.findViewById(2000)).getText().toString());
		assertEquals("规格参数", ((TextView) main.findViewById(2001)).getText().toString());
		// scrolled down, the tabs are pinned on top and back-to-top shows
		((ScrollView) main.findViewById(R.id.product_main_scrollview)).scrollTo(0, 10000);
		await(() -> main.findViewById(R.id.head_tab_layout).isShown() && main.findViewById(R.id.product_detail_fragment_drift_back_top).isShown());
		((ScrollView) main.findViewById(R.id.product_main_scrollview)).scrollTo(0, 0);
		View packs = main.findViewById(R.id.product_buy_packs_button);
		packs.performClick();
		await(() -> main.findViewById(R.id.product_detail_packs_jdprice) != null);
		List<String> texts = texts(main.findViewById(R.id.product_detail_assemble_pack_layout));
		assertTrue(texts.toString(), texts.contains("推荐组合购买") && texts.contains("星辰 原装充电器") && texts.contains("¥ 59.00"));
		assertTrue(texts.toString(), texts.contains("优惠套装 1") && texts.contains("套装价:2097.00") && texts.contains("购买套装"));
		// the button closes the open panel again
		await(packs::isEnabled);
		packs.performClick();
		await(() -> !main.findViewById(R.id.product_detail_assemble_pack_JDPanel).isShown() && packs.isEnabled());
		// a ware with no gift: 1001's gift line goes
		ArrayList<View> chips = new ArrayList<View>();
		// The 32G chip switches to ware 1029, which has no gift line.
		main.getWindow().getDecorView().findViewsWithText(chips, "32G", View.FIND_VIEWS_WITH_TEXT);
		chips.get(0).performClick();
		waitForProduct(main);
		await(() -> "商品编号：1029".equals(text(main, R.id.product_number_content)) && text(main, R.id.product_stock_result).startsWith("现货"));
		assertFalse(main.findViewById(R.id.product_gift_tv).isShown());
	}

	@Test
	public void listsCommentsByKind() throws Exception {
		MainActivity main = TestShop.startApp();
		open(main, 1001);
		// 2101, 2102 and 2103 are the extra buttons in the order openExtra's comment gives:
		// comments, order comments and questions.
		Dialog dialog = openExtra(main, 2101);
		await(() -> dialog.findViewById(R.id.comment_list_item_title) != null);
		assertEquals("全部评论(3)", ((TextView) dialog.findViewById(R.id.product_detail_comment_all)).getText().toString());
		assertEquals("好评(2)", ((TextView) dialog.findViewById(R.id.product_detail_comment_good)).getText().toString());
		// Two good and one middling of three, none bad: 1 of 3 truncates to 33%, so the good rate
		// takes the remaining 67%.
		assertEquals("67%", ((TextView) dialog.findViewById(R.id.product_detail_comment_goodrate_text1)).getText().toString());
		dialog.findViewById(R.id.product_detail_comment_center).performClick();
		ListView center = (ListView) dialog.findViewById(R.id.comment_list_content_center);
		await(() -> center.getVisibility() == View.VISIBLE && center.getAdapter() != null && center.getAdapter().getCount() > 0);
		assertEquals(1, center.getAdapter().getCount());
		// The adapter count is known before the list lays out its rows, so the texts are read only
		// once the rows exist.
		await(() -> center.getChildCount() > 0);
		assertTrue(texts(center).contains("声音稍大"));
	}

	@Test
	public void showsOrderCommentsWithTheirReplies() throws Exception {
		MainActivity main = TestShop.startApp();
		open(main, 1001);
		Dialog dialog = openExtra(main, 2102);
		ListView list = (ListView) dialog.findViewById(R.id.product_detail_discuss_itemList);
		await(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// Clicking the row loads its two replies and shows the reply layout.
		row.performClick();
		ListView replies = (ListView) row.findViewById(R.id.product_detail_discuss_detail_replylist);
		await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
		await(() -> row.findViewById(R.id.discuss_item_replylist_layout).getVisibility() == View.VISIBLE);
		assertEquals("实物和图片一样，很喜欢，给大家看看。", ((TextView) row.findViewById(R.id.orderDetail_content)).getText().toString());
	}

	@Test
	public void asksAQuestion() throws Exception {
		MainActivity main = TestShop.startApp();
		open(main, 1001);
		Dialog dialog = openExtra(main, 2103);
		ListView list = (ListView) dialog.findViewById(R.id.product_detail_buy_ask_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertTrue(texts(list).contains("请问这个商品什么时候有货？"));
		dialog.findViewById(R.id.buy_ask_upload_button).performClick();
		// Asking as a guest brings up the login dialog, which login() fills in.
		login();
		await(() -> popup() != null
				&& popup().isShowing());
		View ask = popup().getContentView();
		ask.findViewById(R.id.product_upload_buyask_send_button).performClick();
		// Sending empty text shows a toast and opens no dialog.
		assertEquals(main.getString(R.string.ask_buy_empty_input_message), toast());
		((TextView) ask.findViewById(R.id.product_upload_buyask_content_et)).setText("能开发票吗？");
		ask.findViewById(R.id.product_upload_buyask_send_button).performClick();
		// The success alert is a new dialog, distinct from the question dialog that is still open.
		await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(sent.getWindow().getDecorView()).contains("咨询提交成功，请等待回复"));
		sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.dismiss();
		// the question is listed from then on
		open(main, 1001);
		ListView again = (ListView) openExtra(main, 2103).findViewById(R.id.product_detail_buy_ask_list);
		await(() -> again.getChildCount() > 0 && texts(again).contains("能开发票吗？"));
		assertTrue(texts(again.getChildAt(0)).toString(), texts(again.getChildAt(0)).containsAll(Arrays.asList("能开发票吗？", "网友：test")));
	}

	@Test
	public void addsToFavouritesAndToTheCart() throws Exception {
		MainActivity main = TestShop.startApp();
		open(main, 1001);
		// no easy buy for a guest
		assertFalse(main.findViewById(R.id.product_easy_button).isEnabled());
		main.findViewById(R.id.product_collect_button).performClick();
		login();
		await(() -> "收藏成功".equals(toast()));
		main.findViewById(R.id.product_add_to_cart_button).performClick();
		await(() -> main.getString(R.string.product_add_message).equals(toast()));
	}

	@Test
	public void easyBuyAnswersTheCaptcha() throws Exception {
		PersonalAddressTest.template("test", "家", "张三");
		MainActivity main = TestShop.startApp();
		open(main, 1006);
		// Collecting the product is what brings up the login dialog here.
		main.findViewById(R.id.product_collect_button).performClick();
		login();
		// the server asks for a code from the n-th order within some minutes: buy until it does
		for (int i = 0; i < 3 && OrderTest.captcha() == null; i++) {
			open(main, 1001);
			// The latest dialog is saved first, so the wait below finds the newly shown
			// confirmation.
			Dialog before = ShadowDialog.getLatestDialog();
			main.findViewById(R.id.product_easy_button).performClick();
			await(() -> ShadowDialog.getLatestDialog() != before);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(() -> main.findViewById(R.id.complete_order_no) != null || OrderTest.captcha() != null);
		}
		assertNotNull(OrderTest.captcha());
		// answered right, the order is placed
		assertTrue(((TextView) OrderTest.submitted(main).findViewById(R.id.complete_order_no)).getText().toString().matches("\\d{10}"));
	}

	// ------------------------------------------------------------------ helpers

	static void open(MainActivity main, long id) {
		// The product id goes into the bundle under the key "id" as a long.
		ProductDetailFragment.ProductDetailFragmentTM tm = new ProductDetailFragment.ProductDetailFragmentTM();
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		tm.setBundle(bundle);
		// The previous page's view is kept so the wait finds the new fragment's view rather than
		// the old one.
		View before = main.findViewById(R.id.product_number_content);
		ApplicationManager.go(tm);
		await(() -> main.findViewById(R.id.product_number_content) != null && main.findViewById(R.id.product_number_content) != before);
		// Under the failing host the detail never finishes loading, so the wait is skipped.
		if (!"127.0.0.1:1".equals(Configuration.getProperty("host"))) {
			waitForProduct(main);
		}
	}

	static void waitForProduct(MainActivity main) {
		// Loading is done once the loading layout is gone and the name and stock lines have text.
		// text() returns "" for a missing view, so these checks also wait for the views to exist.
		await(() -> main.findViewById(R.id.product_detail_loading_layout) != null
				&& main.findViewById(R.id.product_detail_loading_layout).getVisibility() == View.GONE
				&& text(main, R.id.product_detail_name).length() > 0 && text(main, R.id.product_stock_result).length() > 0);
	}

	/** Checks one of the extra buttons (comments, order comments, questions) and returns its dialog. */
	static Dialog openExtra(MainActivity main, int id) {
		// Saves the latest dialog before the click, so the wait only accepts a dialog the click
		// opened.
		await(() -> main.findViewById(id) != null);
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(id).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static void login() {
		// Waits for a showing dialog that has the login name field, so other dialogs are passed
		// over.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.login_input_name) != null);
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.login_input_name)).setText("test");
		((TextView) login.findViewById(R.id.login_input_password)).setText("123456");
		// Signs in as test with password 123456 and waits until the login dialog closes.
		login.findViewById(R.id.login_comfirm_button).performClick();
		await(() -> !login.isShowing());
	}

	/** Picks the province, city and county at these positions in the area picker. */
	static void pickArea(MainActivity main, int... positions) {
		// Clicking the area line opens the area picker in a popup window.
		main.findViewById(R.id.product_stock_province_choosed).performClick();
		PopupWindow popup = popup();
		ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.product_detail_layout_stock_viewPager);
		for (int level = 0; level < positions.length; level++) {
			final int page = level;
			// Each level's grid is tagged with its level index. The click waits until the pager
			// has moved to that level.
			await(() -> pager.findViewWithTag(page) != null && pager.getCurrentItem() == page);
			GridView grid = (GridView) pager.findViewWithTag(page);
			// The click passes no view, only the position.
			grid.performItemClick(null, positions[level], positions[level]);
		}
		// Picking the last level given closes the picker.
		assertFalse(popup.isShowing());
	}

	static String toast() {
		// Returns null until a toast has been shown; after that, it returns the text of the most
		// recent toast.
		return JDToast.textView == null ? null : JDToast.textView.getText().toString();
	}

	static PopupWindow popup() {
		// Returns the application's most recently shown popup window, whether or not it is still
		// showing.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String text(MainActivity main, int id) {
		TextView view = (TextView) main.findViewById(id);
		// A missing view yields "", so callers can test length or startsWith without null checks.
		return view == null ? "" : view.getText().toString();
	}
}
