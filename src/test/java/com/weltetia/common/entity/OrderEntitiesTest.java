package com.weltetia.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.weltetia.app.pad.TestShop;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONObjectProxy;

/**
 * The order entities built from the replies of the order form's calls (commodityList, lastOrder, calcOrder,
 * submitOrder), for a new account with one address and a cart of a product with a gift and a pack.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderEntitiesTest {

	private JSONObject cartStr;

	@Before
	public void setUp() throws Exception {
		TestShop.server();
		// a fresh account, so that no earlier order of this JVM asks for a captcha
		String name = "o" + Long.toString(System.nanoTime(), 36);
		JSONObjectProxy registered = ProductTest.call("register", new JSONObject().put("username", name).put("pwd", "secret1")
				.put("pwd2", "secret1").put("mail", name + "@example.com"));
		assertNotNull(registered.getJSONArrayOrNull("regInfo").getJSONObjectOrNull(0).getStringOrNull("success"));
		JSONObjectProxy login = ProductTest.call("login",
				new JSONObject().put("loginname", name).put("loginpwd", CommonUtil.md5("secret1")));
		assertNotNull(login.getJSONArrayOrNull("logInfo").getJSONObjectOrNull(0).getStringOrNull("success"));
		ProductTest.call("addAddress", new JSONObject().put("Name", "李明").put("Mobile", "13800000000").put("Where", "望京街1号")
				.put("IdProvince", 1).put("IdCity", 101).put("IdArea", 1001).put("Zip", "100000"));
		cartStr = new JSONObject().put("TheSkus", new JSONArray().put(new JSONObject().put("Id", 1001).put("num", 1)))
				.put("ThePacks", new JSONArray().put(new JSONObject().put("Id", 5002).put("num", 1)));
		ProductTest.call("cart", cartStr);
	}

	@Test
	public void anOrderIsListedPricedAndSubmittedFromTheServersReplies() throws Exception {
		// the goods of the order: the product with its gift, then the pack's title row and its products
		JSONObjectProxy commodities = ProductTest.call("commodityList", new JSONObject().put("provinceId", "1"));
		ArrayList<OrderCommodity> rows = OrderCommodity.toList(commodities.getJSONArrayOrNull("commodities"),
				commodities.getStringOrNull("imageDomain"));
		assertEquals(4, rows.size());
		OrderCommodity phone = rows.get(0);
		assertEquals(1, phone.getType());
		assertEquals("1001", phone.getId());
		assertEquals("1999.00", phone.getJdPrice());
		assertTrue(phone.getImageUrl().startsWith("http://"));
		assertEquals("赠品：星辰 手机保护套 x1", phone.getGiftDesc());
		assertEquals(4, rows.get(1).getType());
		assertEquals("-", rows.get(1).getId());
		assertEquals("3348.00", rows.get(1).getJdPrice());
		assertNull(rows.get(1).getGiftDesc());
		assertEquals("1013", rows.get(2).getId());
		assertEquals("1018", rows.get(3).getId());

		// the last order's receiver: the account's address
		OrderInfo order = new OrderInfo(ProductTest.call("lastOrder", new JSONObject().put("CartStr", cartStr))
				.getJSONObjectOrNull("lastOderInfo"), OrderInfo.LAST_ORDER);
		UserInfo receiver = order.getUserInfo();
		assertEquals("李明", receiver.getUserName());
		assertEquals("13800000000", receiver.getUserMobile());
		assertEquals("望京街1号", receiver.getUserWhere());
		assertEquals(Integer.valueOf(1), receiver.getProvinceID());
		assertEquals(Integer.valueOf(101), receiver.getCityID());
		assertNotNull(receiver.getPin());

		// the totals, each row found by its label
		JSONObject orderStr = order.toJsonObjectForOrderStr();
		CalcInfo calc = order.getCalcInfo();
		calc.update(ProductTest.call("calcOrder", new JSONObject().put("CartStr", cartStr).put("OrderStr", orderStr)),
				OrderInfo.CAL_CORDER);
		assertEquals("5447.00", calc.getProductPrice().getValue());
		assertEquals("0.00", calc.getFreightPrice().getValue());
		assertEquals("100.00", calc.getFeedbackPrice().getValue());
		assertEquals("5347.00", calc.getPaymentPrice().getValue());
		assertEquals(Integer.valueOf(calc.getCakcItems().length), calc.getNum());

		// the submit: the order's number and the price to pay
		SubmitOrderInfo submitted = order.getSubmitOrderInfo();
		submitted.update(ProductTest.call("submitOrder", new JSONObject().put("CartStr", cartStr).put("OrderStr", orderStr)),
				OrderInfo.SUBMIT_ORDER);
		assertEquals(submitted.getMessage(), Boolean.TRUE, submitted.getFlag());
		assertNotNull(submitted.getOrderId());
		assertEquals("5347.00", submitted.getFactPrice());
		assertNull(submitted.getCaptchaUrl());
	}
}
