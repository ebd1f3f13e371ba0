/*
 * Builds Product, Pack and ShoppingCart objects from the answers of the test server started by
 * TestShop.server(), and checks their fields. call sends a function through the client's own
 * asynchronous HTTP pool and blocks until a listener callback fires, so the parsed JSON is the
 * same that the screens receive; it is package-visible, and the order entities test uses it as
 * well. The tests cover a product detail followed by a stock reply and a cart copy, the pages of a
 * search, and a cart reply split into products, gifts and packs, down to the in-memory cart and
 * its totals.
 */
package com.weltetia.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.weltetia.app.pad.TestShop;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

/** Products and packs built from what the replacement server answers to productDetail, search and cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Before
	public void setUp() throws Exception {
		// Makes sure the server is up before the first call.
		TestShop.server();
	}

	/** The reply of a function of the server, as the client's HTTP core hands it over. */
	static JSONObjectProxy call(String functionId, JSONObject params) {
		// One-element arrays let the anonymous listener hand results back, since captured locals
		// must stay final.
		final HttpResponse[] response = new HttpResponse[1];
		final HttpError[] error = new HttpError[1];
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(functionId);
		setting.setJsonParams(params);
		setting.setNotifyUser(false);
		setting.setListener(new HttpGroup.OnCommonListener() {
			public void onReady(HttpSettingParams params) {
			}

			public void onEnd(HttpResponse httpResponse) {
				response[0] = httpResponse;
			}

			public void onError(HttpError httpError) {
				error[0] = httpError;
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
		// The reply comes on another thread. The loop ends when either callback has run, and a set
		// error fails with the function's name before the reply is used.
		TestShop.runUntil(() -> response[0] != null || error[0] != null);
		assertNull(functionId + " failed", error[0]);
		return response[0].getJSONObject();
	}

	/**
	 * Searches linearly and fails with the missing id rather than returning null, so a lost
	 * product is named in the failure.
	 */
	private static Product byId(List<Product> products, long id) {
		for (Product product : products) {
			if (product.getId() == id) {
				return product;
			}
		}
		throw new AssertionError("no product " + id + " in the list");
	}

	@Test
	public void theDetailReplyFillsEveryPartAndAStockReplyOnlyTheStock() throws Exception {
		JSONObjectProxy wareInfo = call("productDetail", new JSONObject().put("wareId", "1001").put("provinceId", "1"))
				.getJSONObjectOrNull("wareInfo");
		Product product = new Product();
		// update reads every part of the detail reply into the empty product.
		product.update(wareInfo);
		// basic info
		assertEquals(Long.valueOf(1001), product.getId());
		assertEquals("星辰 X1 智能手机 黑色", product.getName());
		assertEquals("1999.00", product.getJdPrice());
		assertEquals("2399.00", product.getMarketPriceValues());
		assertTrue(product.getImageUrl().startsWith("http://"));
		assertEquals(2, product.getImageList().size());
		assertTrue(product.getImageList().get(1).getBig().endsWith("p9.png"));
		assertFalse(product.isBook());
		// places: provinces with their cities, found by id
		assertEquals(6, product.getProvinceMode1List().size());
		// The index is the position in the list: province id 6 sits at index 5 of the six, and an
		// id not in the list gives null.
		assertEquals(Integer.valueOf(5), product.getProvinceMode1IndexById(6));
		assertNull(product.getProvinceMode1IndexById(99));
		assertEquals(1001L, product.getProvinceMode1List().get(0).getChildren().get(0).getProductId());
		// options, packs and the rest
		assertEquals("白色", product.getSkuColorList().get(1).getColorName());
		assertEquals(Long.valueOf(1002), product.getSkuColorList().get(1).getWareId());
		assertTrue(product.isHasPacks());
		assertEquals(3, product.getAssembleArray().size());
		Pack pack = product.getPackArray().get(0);
		assertEquals(Long.valueOf(5001), pack.getId());
		assertEquals(3, pack.getProductCount());
		assertEquals("60.00", pack.getDiscount());
		// The pack's final price is its three products' prices less its discount: 1999 + 129 + 29
		// - 60 = 2097.
		assertEquals(1999 + 129 + 29 - 60, Double.parseDouble(pack.getFinalPrice()), 0.001);
		// stock of the asked province
		assertEquals(Integer.valueOf(1), product.getProvinceID());
		assertEquals(Boolean.TRUE, product.getProvinceStockFlag());
		assertEquals("北京", product.getProvinceName());

		// a stock answer for another place changes the stock and leaves the rest
		product.update(call("productStock", new JSONObject().put("wareId", "1001").put("provinceId", "6"))
				.getJSONObjectOrNull("stockInfo"));
		// After the stock reply for province 6, the province changes while the name and the
		// assemble list stay as the detail left them.
		assertEquals(Integer.valueOf(6), product.getProvinceID());
		assertEquals("广东", product.getProvinceName());
		assertEquals("星辰 X1 智能手机 黑色", product.getName());
		assertEquals(3, product.getAssembleArray().size());

		// the copy put into the cart keeps what the cart needs
		product.setNum(2);
		// The clone keeps the count set just before it and the province from the latest stock
		// reply.
		Product copy = product.getSimpleClone();
		assertEquals(Long.valueOf(1001), copy.getId());
		assertEquals("1999.00", copy.getJdPrice());
		assertEquals(Integer.valueOf(2), copy.getNum());
		assertEquals(Integer.valueOf(6), copy.getProvinceID());
	}

	@Test
	public void searchPagesBecomeListProducts() throws Exception {
		JSONObject params = new JSONObject().put("keyword", "手机").put("pagesize", "4");
		// params is one object whose page is overwritten by each put, so every call sends the same
		// keyword and page size.
		JSONObjectProxy reply = call("search", params.put("page", "1"));
		int count = Integer.parseInt(reply.getStringOrNull("wareCount"));
		assertTrue(count > 4);
		ArrayList<Product> all = new ArrayList<Product>();
		// (count + 3) / 4 is count / 4 rounded up. For 10 results the loop asks for pages 1 to 3
		// and expects 4, 4 and then 2 products, from min(4, count - all.size()).
		for (int page = 1; page <= (count + 3) / 4; page++) {
			ArrayList<Product> list = Product.toList(call("search", params.put("page", String.valueOf(page)))
					.getJSONArrayOrNull("wareInfo"), Product.PRODUCT_LIST);
			assertEquals(Math.min(4, count - all.size()), list.size());
			for (Product product : list) {
				// No id may appear on two pages.
				for (Product before : all) {
					assertFalse(before.getId().equals(product.getId()));
				}
				assertNotNull(product.getName());
				assertNotNull(product.getJdPrice());
			}
			all.addAll(list);
		}
		// past the last page: an empty list, not none
		ArrayList<Product> past = Product.toList(call("search", params.put("page", String.valueOf((count + 3) / 4 + 1)))
				.getJSONArrayOrNull("wareInfo"), Product.PRODUCT_LIST);
		assertNotNull(past);
		assertTrue(past.isEmpty());
		Product phone = byId(all, 1001);
		assertEquals("2399.00", phone.getMarketPriceValues());
		assertTrue(phone.getImageUrl().endsWith("p1.png"));
		assertTrue(phone.getIsPromotionJiang());
		assertTrue(phone.getIsPromotionZeng());
		assertTrue(phone.getIsPromotionFQ());
		assertFalse(phone.getIsPromotionFJF());
		// The evaluation text is expected to be the total count written as a string.
		assertEquals(String.valueOf(phone.getTotalCount()), phone.getTotalEvaluation());
		// no array is no list
		assertNull(Product.toList(null, Product.PRODUCT_LIST));
	}

	@Test
	public void theCartReplyBecomesProductsGiftsAndPacks() throws Exception {
		JSONObject cart = new JSONObject()
				.put("TheSkus", new JSONArray().put(new JSONObject().put("Id", 1001).put("num", 2))
						.put(new JSONObject().put("Id", 1003).put("num", 1)))
				.put("ThePacks", new JSONArray().put(new JSONObject().put("Id", 5002).put("num", 1)));
		// The cart asks for 1001 twice, 1003 once and pack 5002 once. 1001 has a gift, so the
		// reply lists it under Gifts, and Skus holds only 1003.
		JSONObjectProxy reply = call("cart", cart);
		String imageDomain = reply.getStringOrNull("imageDomain");
		JSONObjectProxy cartInfo = reply.getJSONObjectOrNull("cartInfo");

		ArrayList<Product> skus = Product.toList(cartInfo.getJSONArrayOrNull("Skus"), Product.CART, imageDomain);
		assertEquals(1, skus.size());
		Product sku = skus.get(0);
		assertEquals(Long.valueOf(1003), sku.getId());
		assertEquals("青禾 M2 手机 蓝色", sku.getName());
		assertEquals(Integer.valueOf(1), sku.getNum());
		assertEquals("699.00", sku.getJdPrice()); // its panic buy runs
		assertTrue(sku.getImageUrl().startsWith("http://"));

		// a product with gifts: its line, and the gifts, counted for all that are bought
		JSONObjectProxy giftLine = cartInfo.getJSONArrayOrNull("Gifts").getJSONObjectOrNull(0);
		Product main = new Product(giftLine.getJSONObjectOrNull("MainSku"), Product.CART, imageDomain);
		ArrayList<Product> gifts = Product.toList(giftLine.getJSONArrayOrNull("Gifts"), Product.CART, imageDomain);
		assertEquals(Long.valueOf(1001), main.getId());
		assertEquals(Integer.valueOf(2), main.getNum());
		assertEquals(Long.valueOf(1007), gifts.get(0).getId());
		assertEquals("星辰 手机保护套", gifts.get(0).getName());
		// The gift's count follows the 2 of its main product.
		assertEquals(Integer.valueOf(2), gifts.get(0).getNum());

		JSONArrayPoxy suits = cartInfo.getJSONArrayOrNull("Suits");
		Pack pack = Pack.toList(suits, Pack.CART, imageDomain).get(0);
		assertEquals(Long.valueOf(5002), pack.getId());
		assertEquals(1, pack.getNum());
		assertEquals("3348.00", pack.getFinalPrice());
		assertEquals("100.00", pack.getDiscount());
		assertEquals(2, pack.getProductCount());
		assertEquals(Long.valueOf(1018), pack.getProductList().get(1).getId());
		// the copy kept in the local cart table carries the pack's products
		Pack copy = pack.getSimpleClone();
		copy.addNum(1);
		assertEquals(2, copy.getNum());
		assertEquals(2, copy.getProductCount());
		// in the cart kept in memory the pack counts all its products, and taking it out takes them all off
		ShoppingCart memory = new ShoppingCart();
		// Adding the pack to the memory cart counts each of its two products, and removing it
		// takes both off again.
		memory.addPackType2Memory(pack);
		assertEquals(2, memory.getProductCount());
		memory.delPackType2Memory(pack);
		assertEquals(0, memory.getProductCount());
		// the cart's totals: a reply without a discount still takes off the refund
		ShoppingCart totals = new ShoppingCart(new JSONObjectProxy(new JSONObject().put("Price", "100").put("RePrice", "10")));
		assertEquals("\u00a590.00", totals.getTotalCost());
	}
}
