/*
 * Saves rows through the static table classes and reads them back as the screens read them,
 * against Robolectric's database. It covers browse history, search history, the cart's products
 * and packs, and the read state of pushed messages. The history tables order rows by a wall-clock
 * stamp, so later() keeps each save distinct in time. Three of the tests end by emptying the
 * tables they filled, and the ids helper keeps list order so that order is asserted too.
 */
package com.weltetia.common.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.weltetia.common.entity.BaseMessage;
import com.weltetia.common.entity.MessageListItem;
import com.weltetia.common.entity.Pack;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SearchHistory;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.utils.JSONObjectProxy;

/** The local tables: what is saved is read back as the screens read it, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {

	/** The tables stamp each save with the wall clock: the next save comes a few milliseconds later. */
	private static void later() throws InterruptedException {
		// Three milliseconds are enough for the clock to move, so no two saves share a stamp and
		// the latest-first order is fixed.
		Thread.sleep(3);
	}

	private static List<Long> ids(List<Product> products) {
		List<Long> ids = new ArrayList<Long>();
		for (Product product : products) {
			ids.add(product.getId());
		}
		return ids;
	}

	@Test
	public void browseHistoryKeepsEachProductOnceLatestFirstByPage() throws Exception {
		// 1001 is browsed again last, so its row is updated rather than duplicated and becomes the
		// newest. The order is then 1001, 1003, 1002, so pages of two hold [1001, 1003] and
		// [1002], and page 3 is empty.
		for (long id : new long[] { 1001, 1002, 1003, 1001 }) {
			HistoryTable.insertOrUpdateBrowseHistory(id);
			later();
		}
		assertEquals(Arrays.asList(1001L, 1003L), ids(HistoryTable.getHistoryByPage(1, 2)));
		assertEquals(Arrays.asList(1002L), ids(HistoryTable.getHistoryByPage(2, 2)));
		assertTrue(HistoryTable.getHistoryByPage(3, 2).isEmpty());
		HistoryTable.delAllHistory();
		assertTrue(HistoryTable.getHistoryByPage(1, 10).isEmpty());
	}

	private static List<String> words() {
		List<String> words = new ArrayList<String>();
		for (SearchHistory history : SearchHistoryTable.getAllSearchHistory()) {
			words.add(history.getWord());
		}
		return words;
	}

	@Test
	public void searchHistoryKeepsTheLatestTwentyWordsOnceEach() throws Exception {
		assertTrue(SearchHistoryTable.getAllSearchHistory().isEmpty());
		// Twenty-two words against a limit of twenty: 词1 and 词2 fall out, so 词22 is first and 词3
		// is the oldest, at index 19.
		for (int i = 1; i <= 22; i++) {
			SearchHistoryTable.saveSearchHistory("词" + i);
			later();
		}
		List<String> words = words();
		assertEquals(20, words.size());
		assertEquals(Arrays.asList("词22", "词21"), words.subList(0, 2));
		assertEquals("词3", words.get(19));
		// a word searched again comes first, once, and is no longer the oldest
		SearchHistoryTable.saveSearchHistory("词3");
		later();
		// Re-saving 词3 moved it to second place without a second copy. Adding 词23 then makes
		// twenty-one words, so the oldest, 词4, is dropped and 词5 becomes last.
		SearchHistoryTable.saveSearchHistory("词23");
		words = words();
		assertEquals(20, words.size());
		assertEquals(Arrays.asList("词23", "词3", "词22"), words.subList(0, 3));
		assertEquals("词5", words.get(19));
		assertFalse(words.contains("词4"));
		SearchHistoryTable.deleteAllHistory();
		assertTrue(SearchHistoryTable.getAllSearchHistory().isEmpty());
	}

	@Test
	public void cartTablesSaveWholeProductsAndPacksWithTheirCounts() throws Exception {
		// the cart's own JSON (Product.CART, Pack.CART), with the image domain joined
		Product phone = new Product(new JSONObjectProxy(new JSONObject(
				"{\"Id\":1001,\"Name\":\"星辰 X1\",\"Num\":2,\"Price\":\"1999.00\",\"ImgUrl\":\"p1.png\"}")), Product.CART,
				"http://img/");
		phone.setSourceEntity(new SourceEntity("search", "手机"));
		phone.setGiftList(Product.toList(new JSONObjectProxy(new JSONObject(
				"{\"g\":[{\"Id\":1007,\"Name\":\"耳机\",\"Num\":1,\"Price\":\"0.00\"}]}")).getJSONArrayOrNull("g"), Product.CART));
		Product book = new Product(new JSONObjectProxy(new JSONObject("{\"Id\":1022,\"Name\":\"长河往事\",\"Num\":1,\"Price\":\"32.00\"}")),
				Product.CART);
		DB_CartTable.insertCart(phone);
		DB_CartTable.insertCart(book);
		// The book's count goes from 1 to 3 through updateCart, so the read-back must show 3, not
		// the 1 that was inserted.
		book.setNum(3);
		DB_CartTable.updateCart(book);
		List<Product> cart = DB_CartTable.getCartListForProduct();
		assertEquals(Arrays.asList(1001L, 1022L), ids(cart));
		Product saved = cart.get(0);
		assertEquals("星辰 X1", saved.getName());
		assertEquals("1999.00", saved.getJdPrice());
		assertEquals("http://img/p1.png", saved.getImageUrl());
		assertEquals(Integer.valueOf(2), saved.getNum());
		assertEquals("手机", saved.getSourceEntity().getSourceValue());
		assertEquals("耳机", saved.getGiftList().get(0).getName());
		assertEquals(Integer.valueOf(3), cart.get(1).getNum());
		DB_CartTable.delCart(1001L);
		assertEquals(Arrays.asList(1022L), ids(DB_CartTable.getCartListForProduct()));
		// insertAllCart leaves only the products given: 1022, saved before, is gone afterwards.
		DB_CartTable.insertAllCart(Arrays.asList(phone));
		assertEquals(Arrays.asList(1001L), ids(DB_CartTable.getCartListForProduct()));
		DB_CartTable.delAllCart();
		assertTrue(DB_CartTable.getCartListForProduct().isEmpty());

		Pack pack = new Pack(new JSONObjectProxy(new JSONObject("{\"Id\":5001,\"Name\":\"手机套装\",\"Num\":1,\"Price\":\"2500.00\","
				+ "\"Discount\":\"60.00\",\"Skus\":[{\"Id\":1001,\"Name\":\"星辰 X1\",\"Num\":1,\"Price\":\"1999.00\"},"
				+ "{\"Id\":1006,\"Name\":\"保护壳\",\"Num\":1,\"Price\":\"49.00\"}]}")), Pack.CART);
		// The pack's count goes from 1 to 2 before updatePacksCart; its price and its two
		// products, read from Skus, come back as saved.
		DB_PacksTable.insertPacksCart(pack);
		pack.addNum(1);
		DB_PacksTable.updatePacksCart(pack);
		List<Pack> packs = DB_PacksTable.getPacksListForPack();
		assertEquals(1, packs.size());
		assertEquals(2, packs.get(0).getNum());
		assertEquals("2500.00", packs.get(0).getFinalPrice());
		assertEquals(2, packs.get(0).getProductCount());
		assertEquals("保护壳", packs.get(0).getProductList().get(1).getName());
		DB_PacksTable.delPacksCart(5001L);
		assertTrue(DB_PacksTable.getPacksListForPack().isEmpty());
		DB_PacksTable.insertAllPacksCart(Arrays.asList(pack));
		DB_PacksTable.delAllPacksCart();
		assertTrue(DB_PacksTable.getPacksListForPack().isEmpty());
	}

	@Test
	public void aBroadcastIsUnreadUntilItIsSavedAsRead() {
		MessageListItem first = new MessageListItem();
		first.setMsgId("m1");
		MessageListItem second = new MessageListItem();
		second.setMsgId("m2");
		// An id that was never saved counts as unread. Saving m1 a second time does not fail, and
		// m3, never saved, stays unread.
		assertTrue(PushMessageTable.isBroadcastMessageUnread("m1"));
		PushMessageTable.insertNotifyMessages(new ArrayList<BaseMessage>(Arrays.asList(first, second)));
		PushMessageTable.insertNotifyMessages(new ArrayList<BaseMessage>(Arrays.asList(first)));
		assertFalse(PushMessageTable.isBroadcastMessageUnread("m1"));
		assertFalse(PushMessageTable.isBroadcastMessageUnread("m2"));
		assertTrue(PushMessageTable.isBroadcastMessageUnread("m3"));
	}
}
