/*
 * The replacement shop server's orders (part of stubs/, see ShopServer): the order form's calls
 * (last order, commodities, payment and shipment ways, pick sites, invoice kinds, coupons, gift
 * cards, balance, beans, pay password, totals, submit with a captcha when orders come quickly) and
 * the personal centre's order calls (lists by range and state, detail, logistics, parcel map, cancel, confirm
 * receipt, confirm a post-office remittance). Totals are computed from the catalogue prices of the checked cart (see Cart).
 */
package shopserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.Account.User;
import shopserver.Cart.Line;
import shopserver.ShopServer.Session;

public class Orders {

	static final String WAIT_PAY = "等待付款";
	static final String WAIT_RECEIVE = "等待收货";
	static final String DONE = "已完成";
	static final String CANCELLED = "已取消";
	/** The post-office payment way (account.json "payments"). */
	static final int POST_OFFICE = 2;
	/** postPayConfirm's remitCityType and remitPayType, 1-based. */
	private static final String[] REMIT_CITY_TYPES = { "同城汇款", "异地汇款" };
	private static final String[] REMIT_PAY_TYPES = { "按地址汇款", "入账汇款" };

	private static final String PAY_PASSWORD_KEY = "payPassword";
	private static final long DAY = 24L * 3600 * 1000;

	private final ShopServer server;

	public Orders(ShopServer server) {
		this.server = server;
	}

	private Account account() {
		return Account.of(server);
	}

	void register() {
		registerForm();
		registerMoney();
		registerSubmit();
		registerCentre();
	}

	// ---------------------------------------------------------------- totals

	/** The money of one order form. */
	static class Calc {
		List<Line> lines;
		long goods;
		long packDiscount;
		long freight;
		long coupon;
		long gift;
		long bean;
		long balance;
		long total;
		int beansUsed;
		int beansUsable;
		final List<JSONObject> coupons = new ArrayList<JSONObject>();
		/** Gift card -> cents used. */
		final List<Object[]> cards = new ArrayList<Object[]>();
		final List<String> notes = new ArrayList<String>();

		JSONArray rows() throws JSONException {
			JSONArray rows = new JSONArray();
			rows.put(row("商品金额", "", goods));
			rows.put(row("运费", "+", freight));
			if (packDiscount > 0) {
				rows.put(row("返现", "-", packDiscount));
			}
			if (coupon > 0) {
				rows.put(row("优惠券", "-", coupon));
			}
			if (gift > 0) {
				rows.put(row("礼品卡", "-", gift));
			}
			if (bean > 0) {
				rows.put(row("商城豆", "-", bean));
			}
			if (balance > 0) {
				rows.put(row("余额", "-", balance));
			}
			rows.put(row("应付总额", "", total));
			return rows;
		}

		private static JSONObject row(String label, String operator, long cents) throws JSONException {
			return new JSONObject().put("label", label).put("operator", operator).put("value", Account.money(cents));
		}
	}

	Calc calc(User user, JSONObject cartStr, JSONObject order) throws JSONException {
		Account a = account();
		Calc c = new Calc();
		c.lines = Cart.lines(server, cartStr);
		for (Line line : c.lines) {
			c.goods += line.original * line.num;
			c.packDiscount += (line.original - line.price) * line.num;
		}
		long bought = c.goods - c.packDiscount;
		c.freight = order.optInt("IdPaymentType") == 3 ? 0 : Cart.freight(a, bought);
		long left = bought + c.freight;
		synchronized (user) {
			JSONArray coupons = order.optJSONArray("TheCoupons");
			for (int i = 0; coupons != null && i < coupons.length(); i++) {
				String id = coupons.getJSONObject(i).optString("Id");
				for (JSONObject coupon : Personal.usableCoupons(user)) {
					if (!coupon.getString("id").equals(id) || c.coupons.contains(coupon)) {
						continue;
					}
					if (bought < Account.cents(coupon.getString("quota"))) {
						c.notes.add("优惠券需满" + coupon.getString("quota") + "元才能使用");
						continue;
					}
					long use = Math.min(left, Account.cents(coupon.getString("money")));
					c.coupon += use;
					left -= use;
					c.coupons.add(coupon);
				}
			}
			JSONArray cards = order.optJSONArray("TheLipinkas");
			for (int i = 0; cards != null && i < cards.length(); i++) {
				String id = cards.getJSONObject(i).optString("Id");
				for (JSONObject card : Personal.usableGiftCards(user)) {
					if (card.getString("id").equals(id) && left > 0) {
						long use = Math.min(left, Account.cents(card.getString("balance")));
						c.gift += use;
						left -= use;
						c.cards.add(new Object[] { card, use });
					}
				}
			}
			int rate = a.data.optInt("beanRate", 100);
			c.beansUsable = (int) Math.min(user.beans / rate, left / 100) * rate;
			if (order.optBoolean("isUseJdBean") || order.optBoolean("IsUseJdBean")) {
				c.beansUsed = c.beansUsable;
				c.bean = c.beansUsed / rate * 100L;
				left -= c.bean;
			}
			if (order.optBoolean("IsUseBalance")) {
				c.balance = Math.min(left, user.balance);
				left -= c.balance;
			}
		}
		c.total = left;
		return c;
	}

	private JSONObject beanMap(User user, Calc c) throws JSONException {
		int rate = account().data.optInt("beanRate", 100);
		return new JSONObject().put("Message1", "您共有" + user.beans + "个商城豆，本单可使用" + c.beansUsable + "个")
				.put("Message2", rate + "个商城豆抵1元").put("flag", c.beansUsable > 0).put("rate", rate)
				.put("jdBeanDiscount", c.bean / 100.0).put("useJdBeanCount", c.beansUsed)
				.put("canUseJdBeanCount", c.beansUsable).put("totalJdBeanCount", user.beans).put("isShowJd", user.beans > 0);
	}

	// ---------------------------------------------------------------- the order form

	private void registerForm() {
		server.on("lastOrder", (s, b) -> {
			User user = Account.user(s);
			JSONObject cartStr = Cart.checked(s, b);
			JSONObject last = new JSONObject();
			synchronized (user) {
				if (user.lastOrder != null) {
					last = new JSONObject(user.lastOrder.toString());
				} else {
					if (!user.addresses.isEmpty()) {
						JSONObject address = user.addresses.get(0);
						for (String key : new String[] { "Name", "Mobile", "Phone", "Where", "Zip", "Email", "IdProvince", "IdCity", "IdArea", "IdTown" }) {
							last.put(key, address.opt(key));
						}
					}
					last.put("IdPaymentType", 1).put("IdInvoiceType", 1).put("IdInvoiceHeaderType", 4).put("InvoiceTitle", "个人")
							.put("IdInvoiceContentsType", 1).put("IdInvoiceContentTypeBook", -1).put("IsPutBookInvoice", false);
				}
			}
			Calc c = calc(user, cartStr, last);
			last.put("pin", user.pin).put("UserLevel", 1).put("IsUseBalance", false).put("IsUseJdBean", false)
					.put("Price", (int) ((c.goods - c.packDiscount) / 100)).put("PromotionPrice", 0).put("RePrice", 0)
					.put("Discount", (int) (c.packDiscount / 100))
					.put("usedJdBeanMap", new JSONObject().put("canUseJdBeanCount", c.beansUsable).put("totalJdBeanCount", user.beans));
			return new JSONObject().put("lastOderInfo", last);
		});
		server.on("commodityList", (s, b) -> {
			Account.user(s);
			String province = b.optString("provinceId");
			JSONArray out = new JSONArray();
			for (Line line : Cart.lines(server, Cart.checked(s))) {
				if (!line.pack) {
					JSONObject row = commodity(1, String.valueOf(line.id), line.name, line.image, line.num, line.price,
							Cart.inStock(line.product, province));
					JSONArray gifts = line.product.getJSONArray("gifts");
					if (gifts.length() > 0) {
						JSONArray g = new JSONArray();
						for (int i = 0; i < gifts.length(); i++) {
							g.put(new JSONObject().put("Id", String.valueOf(gifts.getJSONObject(i).getLong("wareId")))
									.put("Name", gifts.getJSONObject(i).getString("wname"))
									.put("Num", gifts.getJSONObject(i).getInt("num") * line.num));
						}
						row.put("Gifts", g);
					}
					out.put(row);
					continue;
				}
				out.put(new JSONObject().put("Type", 4).put("Id", "-").put("Name", line.name).put("Num", line.num)
						.put("Price", Account.money(line.price)).put("StockStatus", "-"));
				for (int i = 0; i < line.products.length(); i++) {
					JSONObject p = line.products.getJSONObject(i);
					JSONObject full = Cart.product(server, p.getLong("wareId"));
					out.put(commodity(4, String.valueOf(p.getLong("wareId")), p.getString("wname"), p.getString("imageurl"), line.num,
							Account.cents(p.getString("jdPrice")), full == null || Cart.inStock(full, province)));
				}
			}
			return new JSONObject().put("imageDomain", "").put("commodities", out);
		});
		ShopServer.Function payments = (s, b) -> {
			JSONObject order = Account.object(b, "OrderStr");
			JSONArray ways = payments(order.optInt("IdProvince", -1));
			int selected = order.optInt("IdPaymentType", -1);
			boolean found = false;
			for (int i = 0; i < ways.length(); i++) {
				found |= ways.getJSONObject(i).getInt("Id") == selected;
			}
			for (int i = 0; i < ways.length(); i++) {
				JSONObject way = ways.getJSONObject(i);
				way.put("Selected", found ? way.getInt("Id") == selected : i == 0);
			}
			return new JSONObject().put("paymentInfo", ways);
		};
		server.on("paymentType", payments);
		server.on("easyBuyPaymentType", payments);
		ShopServer.Function shipments = (s, b) -> {
			JSONObject order = Account.object(b, "OrderStr");
			boolean big = false;
			if (Account.userOrNull(s) != null) {
				for (Line line : Cart.lines(server, Cart.checked(s, b))) {
					big |= line.bigItem;
				}
			}
			return new JSONObject().put("shipmentTypesInfo", new JSONObject().put("ShipmentTypes",
					shipments(order.optInt("IdPaymentType", 1), order, big)));
		};
		server.on("shipmentTypes", shipments);
		server.on("easyBuyShipmentTypes", shipments);
		ShopServer.Function pickSites = (s, b) -> new JSONObject().put("pickSitesInfo",
				new JSONObject().put("PickSites", pickSites(Account.object(b, "OrderStr").optInt("IdProvince", -1))));
		server.on("pickSites", pickSites);
		server.on("easyBuyPickSites", pickSites);
		server.on("postAddress", (s, b) -> {
			User user = Account.user(s);
			JSONArray info = new JSONArray().put(new JSONObject().put("label", "商户客户号").put("value", "C" + Account.md5(user.pin).substring(0, 8)));
			JSONArray rows = account().data.getJSONArray("postInfo");
			for (int i = 0; i < rows.length(); i++) {
				info.put(rows.get(i));
			}
			return new JSONObject().put("postInfo", info);
		});
		ShopServer.Function invoiceTypes = (s, b) -> {
			JSONArray types = account().data.getJSONArray("invoiceTypes");
			return new JSONObject().put("invoiceTypesInfo", new JSONObject().put("InvoiceTypes", types))
					.put("invoiceHeaderTypeInfo", new JSONObject().put("InvoiceTypes", types));
		};
		server.on("invoiceTypes", invoiceTypes);
		server.on("easyBuyInvoiceTypes", invoiceTypes);
		server.on("invoiceHeaderTypes", (s, b) -> new JSONObject().put("invoiceHeaderTypeInfo",
				new JSONObject().put("InvoiceHeaderTypes", account().data.getJSONArray("invoiceHeaderTypes"))));
		server.on("invoiceContentsBook", (s, b) -> new JSONObject().put("InvoiceContents",
				new JSONObject().put("InvoiceContents", account().data.getJSONArray("invoiceContentsBook"))));
		ShopServer.Function contents = (s, b) -> {
			boolean books = true;
			boolean others = true;
			if (Account.userOrNull(s) != null) {
				List<Line> lines = Cart.lines(server, Cart.checked(s, b));
				if (!lines.isEmpty()) {
					books = false;
					others = false;
					for (Line line : lines) {
						books |= line.book;
						others |= !line.book;
					}
				}
			}
			return invoiceContents(others, books);
		};
		server.on("invoiceContentsGeneral", contents);
		// An easy-buy template serves later purchases of any kind, so it is offered both lists.
		server.on("easyBuyInvoiceContentsGeneral", (s, b) -> invoiceContents(true, true));
	}

	private JSONObject invoiceContents(boolean others, boolean books) throws JSONException {
		JSONObject reply = new JSONObject();
		if (others) {
			reply.put("InvoiceContents", new JSONObject().put("InvoiceContents", account().data.getJSONArray("invoiceContents")));
		}
		if (books) {
			reply.put("InvoiceContentsBook", new JSONObject().put("InvoiceContents", account().data.getJSONArray("invoiceContentsBook")));
		}
		return reply;
	}

	private static JSONObject commodity(int type, String id, String name, String image, int num, long price, boolean stock) throws JSONException {
		return new JSONObject().put("Type", type).put("Id", id).put("Name", name).put("ImgUrl", image).put("Num", num)
				.put("Price", Account.money(price)).put("StockStatus", stock ? "现货" : "无货").put("NoStock", !stock);
	}

	/** Payment ways for a province: COD where the province has it, pick-up where it has sites. */
	JSONArray payments(int province) throws JSONException {
		Personal personal = new Personal(server);
		JSONArray all = account().data.getJSONArray("payments");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject way = all.getJSONObject(i);
			if (way.optBoolean("cod") && province > 0 && !personal.provinceCod(province)) {
				continue;
			}
			if (way.getInt("Id") == 3 && province > 0 && pickSites(province).length() == 0) {
				continue;
			}
			out.put(new JSONObject().put("Id", way.getInt("Id")).put("Name", way.getString("Name"))
					.put("Description", way.optString("Description")).put("Selected", false));
		}
		return out;
	}

	JSONArray pickSites(int province) throws JSONException {
		JSONArray all = account().data.getJSONArray("pickSites");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject site = all.getJSONObject(i);
			if (province > 0 && site.optInt("province") != province) {
				continue;
			}
			out.put(new JSONObject().put("Id", site.getInt("Id")).put("Name", site.getString("Name"))
					.put("Address", site.getString("Address")).put("lat", site.optString("lat")).put("lng", site.optString("lng"))
					.put("laty", site.optString("lat")).put("lngx", site.optString("lng"))
					.put("MapUrl", More.url(server, "/web/map?site=" + site.getInt("Id"))));
		}
		return out;
	}

	/** Shipment ways of a payment way, with COD times, phone confirmation, sub payments and the 311/411 promises. */
	JSONArray shipments(int payment, JSONObject order, boolean big) throws JSONException {
		JSONArray all = account().data.getJSONArray("shipments");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject ship = all.getJSONObject(i);
			JSONArray pays = ship.getJSONArray("payments");
			boolean fits = false;
			for (int k = 0; k < pays.length(); k++) {
				fits |= pays.getInt(k) == payment;
			}
			if (!fits) {
				continue;
			}
			JSONObject way = new JSONObject().put("Id", ship.getInt("Id")).put("Name", ship.getString("Name"))
					.put("Description", ship.optString("Description")).put("Days", ship.optString("Days"))
					.put("CanInform", ship.optBoolean("CanInform")).put("CanShipTime", ship.optBoolean("CanShipTime"))
					.put("CanNightShip", ship.optBoolean("CanNightShip"))
					.put("CanPayWay", payment == 1 && ship.has("SupPaymentWay"));
			way.put("SupCodTime", models(ship.optJSONArray("SupCodTime")));
			way.put("SupInforms", models(ship.optJSONArray("SupInforms")));
			way.put("SupPaymentWay", payment == 1 ? models(ship.optJSONArray("SupPaymentWay")) : new JSONArray());
			if (ship.optBoolean("promise")) {
				way.put("Promise311", promise311(order));
				way.put("Promise411", new JSONObject().put("promiseType", "2").put("selected", order.optInt("promiseType") == 2)
						.put("support", true).put("sendMsg", "上午11:00前下单当日送达，23:00前下单次日15:00前送达")
						.put("promiseSendPay", new JSONObject().put("type", "411")).put("promiseMsg", "极速达")
						.put("grayFlag", false));
			}
			if (big) {
				JSONArray days = new JSONArray();
				for (int d = 1; d <= 3; d++) {
					days.put(new JSONObject().put("Name", Account.day(d)).put("Value", Account.day(d))
							.put("Selected", Account.day(d).equals(order.optString("BigItemCodDate"))));
				}
				way.put("bigItemCodDate", days);
			}
			out.put(way);
		}
		return out;
	}

	private static JSONArray models(JSONArray list) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			out.put(new JSONObject().put("Id", m.getInt("Id")).put("Name", m.getString("Name")).put("CanSelected", true)
					.put("IdParent", 0).put("Type", "").put("Description", m.optString("Description")));
		}
		return out;
	}

	/** The 311 promise: the next three days with their delivery hours (today's past hours cannot be chosen). */
	private JSONObject promise311(JSONObject order) throws JSONException {
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		JSONArray hours = account().data.getJSONArray("promiseHours");
		Calendar now = Calendar.getInstance();
		JSONArray days = new JSONArray();
		for (int d = 0; d < 3; d++) {
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(now.getTimeInMillis() + d * DAY);
			JSONArray list = new JSONArray();
			for (int h = 0; h < hours.length(); h++) {
				String range = hours.getString(h);
				int end = Integer.parseInt(range.substring(range.indexOf('-') + 1, range.indexOf('-') + 3));
				list.put(new JSONObject().put("promiseTimeRange", range).put("isCanSelected", d > 0 || now.get(Calendar.HOUR_OF_DAY) < end - 2)
						.put("promiseSendPay", new JSONObject().put("date", Account.day(d)).put("range", range)));
			}
			days.put(new JSONObject().put("date", Account.day(d)).put("week", weeks[day.get(Calendar.DAY_OF_WEEK) - 1]).put("hours", list));
		}
		boolean selected = order.optInt("promiseType") == 1;
		return new JSONObject().put("promiseType", 1).put("selected", selected).put("promise311Tip", "可预约三日内的送货时段")
				.put("support", true).put("show311Text", "预约送货").put("promiseDate", selected ? order.optString("promiseDate") : "")
				.put("promiseTimeRange", selected ? order.optString("promiseTimeRange") : "")
				.put("promiseSendPay", new JSONObject()).put("days", days);
	}

	// ---------------------------------------------------------------- coupons, cards, balance, beans, totals

	private void registerMoney() {
		server.on("virtualPayAvailable", (s, b) -> {
			User user = Account.user(s);
			Calc c = calc(user, Cart.checked(s, b), Account.object(b, "OrderStr"));
			boolean jing = false;
			boolean dong = false;
			int cards;
			long balance;
			synchronized (user) {
				for (JSONObject coupon : Personal.usableCoupons(user)) {
					jing |= coupon.getInt("type") == 0;
					dong |= coupon.getInt("type") == 1 && c.goods - c.packDiscount >= Account.cents(coupon.getString("quota"));
				}
				cards = Personal.usableGiftCards(user).size();
				balance = user.balance;
			}
			return new JSONObject().put("balanceAvailable", balance > 0).put("balanceTip", balance > 0 ? "" : "您的账户余额为0")
					.put("jingCouponAvailable", jing).put("jingCouponTip", jing ? "" : "没有可用的现金券")
					.put("dongCouponAvailable", dong).put("dongCouponTip", dong ? "" : "没有可用的满减券")
					.put("giftCardAvailable", cards > 0).put("giftCardTip", cards > 0 ? "" : "没有可用的礼品卡")
					.put("jdBeanAvailable", c.beansUsable > 0).put("jdBeanTip", c.beansUsable > 0 ? "" : "商城豆不足，暂不能使用");
		});
		server.on("usedBalance", (s, b) -> {
			User user = Account.user(s);
			JSONObject order = Account.object(b, "OrderStr");
			// Message1 says what this order would use of the balance, whether or not it uses it yet.
			Calc c = calc(user, Cart.checked(s, b), new JSONObject(order.toString()).put("IsUseBalance", true));
			return new JSONObject().put("usedBalanceMap", new JSONObject().put("Balance", Account.money(user.balance))
					.put("IsUseBalance", order.optBoolean("IsUseBalance")).put("Message", "账户余额" + Account.money(user.balance) + "元")
					.put("Message1", "本单使用余额" + Account.money(c.balance) + "元")
					.put("Message2", ""));
		});
		server.on("usedElecCoupons", (s, b) -> {
			User user = Account.user(s);
			JSONArray coupons = new JSONArray();
			synchronized (user) {
				for (JSONObject c : Personal.usableCoupons(user)) {
					coupons.put(new JSONObject().put("Id", c.getString("id")).put("Type", c.getInt("type"))
							.put("Discount", Account.cents(c.getString("money")) / 100.0)
							.put("Quota", Account.cents(c.getString("quota")) / 100.0).put("Scope", c.optString("scope"))
							.put("TimeEnd", c.getString("endTime")));
				}
			}
			return new JSONObject().put("usedElecCoupons", new JSONObject().put("Coupons", coupons));
		});
		server.on("getGiftCart", (s, b) -> {
			User user = Account.user(s);
			Calc c = calc(user, Cart.checked(s, b), Account.object(b, "OrderStr"));
			JSONArray cards = new JSONArray();
			synchronized (user) {
				for (JSONObject card : Personal.usableGiftCards(user)) {
					long now = 0;
					for (Object[] used : c.cards) {
						now += used[0] == card ? (Long) used[1] : 0;
					}
					long face = Account.cents(card.getString("faceValue"));
					long left = Account.cents(card.getString("balance"));
					cards.put(new JSONObject().put("Id", card.getString("id")).put("Pin", user.pin).put("Key", card.getString("key"))
							.put("TimeBegin", card.getString("fromTime")).put("TimeEnd", card.getString("endTime"))
							.put("Discount", face / 100.0).put("DiscountUsed", (face - left) / 100.0).put("LeaveMoney", left / 100.0)
							.put("DiscountCurUsed", now / 100.0).put("DiscountBind", face / 100.0));
				}
			}
			return new JSONObject().put("getGiftCard", new JSONObject().put("GiftCards", cards));
		});
		server.on("showSecurityPayBlock4Client", (s, b) -> {
			Account.user(s);
			JSONObject order = Account.object(b, "OrderStr");
			return new JSONObject().put("showSecurityPayBlock", needsPayPassword(order))
					.put("message", "使用余额、礼品卡或商城豆支付时请输入支付密码").put("functionId", "to")
					.put("url", More.url(server, "/web/page/payPassword")).put("isOpen", true)
					.put("securityPayBlocks", new JSONArray().put(new JSONObject().put("title", "支付密码").put("submitKey", PAY_PASSWORD_KEY)));
		});
		server.on("calcOrder", (s, b) -> {
			User user = Account.user(s);
			JSONObject order = Account.object(b, "OrderStr");
			Calc c = calc(user, Cart.checked(s, b), order);
			String message = c.notes.isEmpty() ? freightNote(c) : String.join("；", c.notes);
			return new JSONObject().put("miaoSha", "false").put("message", message).put("message2", "").put("Rpmessage", "")
					.put("yunfeeList", c.rows()).put("OrderStr", new JSONObject().put("IsUseJdBean", c.beansUsed > 0)
							.put("usedJdBeanMap", beanMap(user, c)));
		});
	}

	private String freightNote(Calc c) throws JSONException {
		JSONObject freight = account().data.getJSONObject("freight");
		return c.freight > 0 ? "订单满" + freight.getString("free") + "元免运费" : "";
	}

	private static boolean needsPayPassword(JSONObject order) throws JSONException {
		JSONArray cards = order.optJSONArray("TheLipinkas");
		return order.optBoolean("IsUseBalance") || order.optBoolean("isUseJdBean") || (cards != null && cards.length() > 0);
	}

	// ---------------------------------------------------------------- submit

	private void registerSubmit() {
		server.on("submitOrder", (s, b) -> {
			User user = Account.user(s);
			Account a = account();
			JSONObject cartStr = Cart.checked(s, b);
			JSONObject order = Account.object(b, "OrderStr");
			Calc c = calc(user, cartStr, order);
			int payment = order.optInt("IdPaymentType", -1);
			int province = order.optInt("IdProvince", -1);
			String error = null;
			if (c.lines.isEmpty()) {
				error = "没有选中要结算的商品";
			} else if (Personal.checkReceiver(order) != null) {
				error = Personal.checkReceiver(order);
			} else if (Personal.name(payments(province), payment).isEmpty()) {
				error = "请选择支付方式";
			} else if (payment == 3 && Personal.name(pickSites(province), order.optInt("IdPickSite", -1)).isEmpty()) {
				error = "请选择自提点";
			} else if (order.optInt("IdInvoiceHeaderType") == 5 && order.optString("CompanyName").trim().isEmpty()) {
				error = "请填写发票的单位名称";
			} else if (needsPayPassword(order) && !user.payMd5.equalsIgnoreCase(order.optString(PAY_PASSWORD_KEY))) {
				error = order.optString(PAY_PASSWORD_KEY).isEmpty() ? "请输入支付密码" : "支付密码不正确";
			}
			for (Line line : c.lines) {
				if (error == null && !line.pack && !Cart.inStock(line.product, String.valueOf(province))) {
					error = line.name + " 在所选地区无货";
				}
			}
			if (error != null) {
				return new JSONObject().put("flag", false).put("message", error);
			}
			JSONObject captcha = captcha(user, b);
			if (captcha != null) {
				return captcha;
			}
			JSONObject made = place(s, user, cartStr, order, c);
			boolean online = payment == 4;
			return new JSONObject().put("flag", true).put("orderId", made.getString("orderId")).put("factPrice", Account.money(c.total))
					.put("message", "订单提交成功").put("isOnlinePay", online)
					.put("feedBackMsg", online ? "请尽快完成在线支付，我们将在收到货款后发货" : payment == 2
							? "请在7日内完成邮局汇款" : "我们将尽快为您配送");
		});
	}

	/** Captcha rule of account.json: from the n-th order within m minutes a code is asked; null = go on. */
	private JSONObject captcha(User user, JSONObject b) throws JSONException {
		Account a = account();
		JSONObject rule = a.data.getJSONObject("captcha");
		long since = System.currentTimeMillis() - rule.getInt("minutes") * 60000L;
		int recent = 0;
		synchronized (user) {
			for (long t : user.submits) {
				recent += t >= since ? 1 : 0;
			}
		}
		if (recent < rule.getInt("orders")) {
			return null;
		}
		String key = b.optString("key");
		String expected = key.isEmpty() ? null : a.captchas.remove(key);
		if (expected != null && expected.equals(b.optString("resultCode").trim())) {
			return null;
		}
		String newKey = Account.md5("captcha" + a.nextId() + System.nanoTime()).substring(0, 16);
		String code = String.valueOf(1000 + (int) (Math.random() * 9000));
		a.captchas.put(newKey, code);
		return new JSONObject().put("flag", false).put("message", expected == null && key.isEmpty() ? "请输入验证码" : "验证码错误，请重新输入")
				.put("captchaUrl", More.url(server, "/web/captcha?key=" + newKey)).put("captchaKey", newKey);
	}

	/** Stores the order, takes the money, coupons, cards and beans, tells the user, empties the ordered lines. */
	private JSONObject place(Session s, User user, JSONObject cartStr, JSONObject order, Calc c) throws JSONException {
		Account a = account();
		Personal personal = new Personal(server);
		int payment = order.optInt("IdPaymentType");
		String id = String.valueOf(2000000000L + a.nextId());
		JSONArray wares = new JSONArray();
		for (Line line : c.lines) {
			if (!line.pack) {
				wares.put(new JSONObject().put("wareId", line.id).put("wname", line.name).put("num", line.num)
						.put("imageurl", line.image).put("jdPrice", Account.money(line.price)));
				continue;
			}
			for (int i = 0; i < line.products.length(); i++) {
				JSONObject p = line.products.getJSONObject(i);
				wares.put(new JSONObject().put("wareId", p.getLong("wareId")).put("wname", p.getString("wname")).put("num", line.num)
						.put("imageurl", p.getString("imageurl")).put("jdPrice", p.getString("jdPrice")));
			}
		}
		JSONArray payments = a.data.getJSONArray("payments");
		String shipment = payment == 3 ? "上门自提" : Personal.name(a.data.getJSONArray("shipments"), order.optInt("IdShipmentType"));
		String codTime = "";
		JSONArray ships = a.data.getJSONArray("shipments");
		for (int i = 0; i < ships.length(); i++) {
			if (ships.getJSONObject(i).getInt("Id") == order.optInt("IdShipmentType") && ships.getJSONObject(i).has("SupCodTime")) {
				codTime = Personal.name(ships.getJSONObject(i).getJSONArray("SupCodTime"), order.optInt("CODTime"));
			}
		}
		if (order.optInt("promiseType") == 1 && !order.optString("promiseDate").isEmpty()) {
			codTime = order.optString("promiseDate") + " " + order.optString("promiseTimeRange");
		}
		String site = "";
		for (int i = 0; payment == 3 && i < a.data.getJSONArray("pickSites").length(); i++) {
			JSONObject p = a.data.getJSONArray("pickSites").getJSONObject(i);
			if (p.getInt("Id") == order.optInt("IdPickSite")) {
				site = p.getString("Name") + " " + p.getString("Address");
			}
		}
		boolean invoice = order.optInt("IdInvoiceContentsType", -1) > 0 || order.optInt("IdInvoiceContentTypeBook", -1) > 0;
		String content = Personal.name(a.data.getJSONArray("invoiceContents"), order.optInt("IdInvoiceContentsType"));
		if (content.isEmpty()) {
			content = Personal.name(a.data.getJSONArray("invoiceContentsBook"), order.optInt("IdInvoiceContentTypeBook"));
		}
		String status = payment == 4 || payment == 2 ? WAIT_PAY : WAIT_RECEIVE;
		JSONObject made = new JSONObject().put("orderId", id).put("orderSubtime", Account.now()).put("orderSubMs", System.currentTimeMillis())
				.put("orderStatus", status).put("paymentType", payment).put("paymentName", Personal.name(payments, payment))
				.put("orderPrice", Account.money(c.total)).put("customerName", order.optString("Name"))
				.put("mobile", order.optString("Mobile", order.optString("Phone"))).put("address", personal.regionText(order) + " " + order.optString("Where"))
				.put("carrier", shipment).put("sendTime", codTime).put("pickSiteAddress", site)
				.put("invoiceType", invoice ? Personal.name(a.data.getJSONArray("invoiceTypes"), order.optInt("IdInvoiceType")) : "不开发票")
				.put("invoiceTitle", order.optInt("IdInvoiceHeaderType") == 5 ? order.optString("CompanyName") : "个人")
				.put("invoiceContent", content).put("amountList", c.rows()).put("wareInfoList", wares)
				.put("balanceUsed", c.balance).put("beansUsed", c.beansUsed).put("log", new JSONArray());
		JSONArray usedCoupons = new JSONArray();
		JSONArray usedCards = new JSONArray();
		synchronized (user) {
			user.balance -= c.balance;
			user.beans -= c.beansUsed;
			for (JSONObject coupon : c.coupons) {
				coupon.put("used", true);
				usedCoupons.put(coupon.getString("id"));
			}
			for (Object[] used : c.cards) {
				JSONObject card = (JSONObject) used[0];
				card.put("balance", Account.money(Account.cents(card.getString("balance")) - (Long) used[1]));
				usedCards.put(new JSONObject().put("id", card.getString("id")).put("cents", (Long) used[1]));
			}
			made.put("couponsUsed", usedCoupons).put("cardsUsed", usedCards);
			log(made, "您提交了订单，请等待系统确认");
			log(made, status.equals(WAIT_PAY) ? (payment == 4 ? "等待在线支付" : "等待邮局汇款") : "订单已确认，正在为您配货");
			user.orders.add(0, made);
			user.submits.add(System.currentTimeMillis());
			JSONObject last = new JSONObject(order.toString());
			for (String key : new String[] { "TheCoupons", "TheLipinkas", PAY_PASSWORD_KEY, "IsUseBalance", "isUseJdBean", "isChange" }) {
				last.remove(key);
			}
			user.lastOrder = last;
		}
		a.orderIndex.put(id, new Object[] { user, made });
		a.message(user, 3, "订单已提交", "您的订单" + id + "已提交成功，应付" + Account.money(c.total) + "元。",
				new JSONObject().put("orderId", id).put("pubcNum", ""));
		Cart.removeOrdered(s, cartStr);
		return made;
	}

	static void log(JSONObject order, String message) throws JSONException {
		order.getJSONArray("log").put(new JSONObject().put("crateTime", Account.now()).put("message", message));
	}

	/** The web pay page's "pay": the order is paid and goes out. */
	static String pay(Account a, String orderId) throws JSONException {
		Object[] entry = a.orderIndex.get(orderId);
		if (entry == null) {
			return "订单不存在";
		}
		User user = (User) entry[0];
		JSONObject order = (JSONObject) entry[1];
		synchronized (user) {
			if (!WAIT_PAY.equals(order.getString("orderStatus"))) {
				return "该订单无需支付";
			}
			order.put("orderStatus", WAIT_RECEIVE);
			log(order, "您已完成付款" + order.getString("orderPrice") + "元，订单正在配货");
		}
		a.message(user, 3, "付款成功", "您的订单" + orderId + "已付款成功，我们将尽快为您发货。",
				new JSONObject().put("orderId", orderId).put("pubcNum", ""));
		return "支付成功";
	}

	/** A PNG of the captcha digits (seven segments, no fonts needed). */
	static byte[] captchaPng(String code) throws java.io.IOException, JSONException {
		int[] segments = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		BufferedImage image = new BufferedImage(20 + 28 * code.length(), 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF0F0E0));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x203060));
		for (int i = 0; i < code.length(); i++) {
			int m = segments[code.charAt(i) - '0'];
			int x = 12 + 28 * i;
			int y = 8;
			int[][] rects = { { x + 3, y, 14, 3 }, { x + 17, y + 3, 3, 14 }, { x + 17, y + 20, 3, 14 }, { x + 3, y + 34, 14, 3 },
					{ x, y + 20, 3, 14 }, { x, y + 3, 3, 14 }, { x + 3, y + 17, 14, 3 } };
			for (int k = 0; k < 7; k++) {
				if ((m & (1 << k)) != 0) {
					g.fillRect(rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- the personal centre's orders

	/** A shipped order's parcel key (its logistics hand it out for the parcel map), null for another order. */
	private static String ukey(JSONObject order) throws JSONException {
		return WAIT_RECEIVE.equals(order.getString("orderStatus")) ? Account.md5("gis:" + order.getString("orderId")).substring(0, 16) : null;
	}

	static JSONObject find(User user, String orderId) throws JSONException {
		for (JSONObject order : user.orders) {
			if (order.getString("orderId").equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	static boolean hasWare(JSONObject order, long wareId) throws JSONException {
		JSONArray wares = order.getJSONArray("wareInfoList");
		for (int i = 0; i < wares.length(); i++) {
			if (wares.getJSONObject(i).getLong("wareId") == wareId) {
				return true;
			}
		}
		return false;
	}

	private void registerCentre() {
		server.on("oneMonthOrder", (s, b) -> orderList(s, b, 0));
		server.on("beforeOneMonthOrder", (s, b) -> orderList(s, b, 1));
		server.on("waite4Payment", (s, b) -> orderList(s, b, 2));
		server.on("unfinishedOrder", (s, b) -> orderList(s, b, 3));
		server.on("newOrderInfo", (s, b) -> {
			User user = Account.user(s);
			synchronized (user) {
				JSONObject order = find(user, b.optString("orderId"));
				if (order == null) {
					return new JSONObject().put("orderInfo", new JSONObject()).put("amountList", new JSONArray())
							.put("wareInfoList", new JSONArray());
				}
				String status = order.getString("orderStatus");
				int payment = order.getInt("paymentType");
				JSONObject info = new JSONObject().put("orderStatus", status).put("shouldPay", order.getString("orderPrice"))
						.put("customerName", order.getString("customerName")).put("mobile", order.getString("mobile"))
						.put("address", order.getString("address")).put("paymentType", order.getString("paymentName"))
						.put("pickSiteAddress", order.getString("pickSiteAddress")).put("carrier", order.getString("carrier"))
						.put("sendTime", order.getString("sendTime"))
						.put("sendTip", WAIT_RECEIVE.equals(status) ? "商品正在配送途中，请保持电话畅通" : "")
						.put("invoiceType", order.getString("invoiceType")).put("invoiceTitle", order.getString("invoiceTitle"))
						.put("invoiceContent", order.getString("invoiceContent"))
						.put("confirmOrder", awaitsRemittance(order))
						.put("confirmGoods", WAIT_RECEIVE.equals(status)).put("cancleOrder", cancellable(order))
						.put("onlinePay", WAIT_PAY.equals(status) && payment == 4);
				if (order.has("remitCityType")) {
					info.put("remitCityType", order.getString("remitCityType")).put("remitPayType", order.getString("remitPayType"));
				}
				return new JSONObject().put("orderInfo", info).put("amountList", order.getJSONArray("amountList"))
						.put("wareInfoList", order.getJSONArray("wareInfoList"));
			}
		});
		server.on("newOrderMessage", (s, b) -> {
			User user = Account.user(s);
			synchronized (user) {
				JSONObject order = find(user, b.optString("orderId"));
				if (order == null) {
					return new JSONObject().put("orderMessageList", new JSONArray()).put("orderInfo", new JSONArray());
				}
				return new JSONObject().put("orderMessageList", new JSONArray(order.getJSONArray("log").toString()))
						.put("orderInfo", new JSONArray().put(new JSONObject().put("carrier", order.getString("carrier"))
								.put("paymentType", order.getString("paymentName")).putOpt("ukey", ukey(order))));
			}
		});
		// the parcel map is there for a shipped order of the user, asked with the ukey that its logistics gave
		server.on("showGis", (s, b) -> {
			User user = Account.user(s);
			synchronized (user) {
				JSONObject order = find(user, b.optString("orderId"));
				return new JSONObject().put("showGis", order != null && b.optString("ukey").equals(ukey(order)));
			}
		});
		server.on("cancleOrder", (s, b) -> {
			User user = Account.user(s);
			synchronized (user) {
				JSONObject order = find(user, b.optString("orderId"));
				if (order == null) {
					return new JSONObject().put("cancelInfo", "订单不存在");
				}
				if (!cancellable(order)) {
					return new JSONObject().put("cancelInfo", "该订单当前状态不能取消");
				}
				order.put("orderStatus", CANCELLED);
				user.balance += order.optLong("balanceUsed");
				user.beans += order.optInt("beansUsed");
				JSONArray coupons = order.getJSONArray("couponsUsed");
				for (JSONObject coupon : user.coupons) {
					for (int i = 0; i < coupons.length(); i++) {
						if (coupon.getString("id").equals(coupons.getString(i))) {
							coupon.put("used", false);
						}
					}
				}
				JSONArray cards = order.getJSONArray("cardsUsed");
				for (JSONObject card : user.giftCards) {
					for (int i = 0; i < cards.length(); i++) {
						if (card.getString("id").equals(cards.getJSONObject(i).getString("id"))) {
							card.put("balance", Account.money(Account.cents(card.getString("balance")) + cards.getJSONObject(i).getLong("cents")));
						}
					}
				}
				log(order, "订单已取消");
			}
			return new JSONObject().put("cancelInfo", "订单取消成功");
		});
		server.on("confirm", (s, b) -> {
			User user = Account.user(s);
			synchronized (user) {
				JSONObject order = find(user, b.optString("orderId"));
				if (order == null || !WAIT_RECEIVE.equals(order.getString("orderStatus"))) {
					return new JSONObject().put("flag", false).put("message", "该订单当前状态不能确认收货");
				}
				order.put("orderStatus", DONE);
				user.beans += (int) (Account.cents(order.getString("orderPrice")) / 100);
				log(order, "您已确认收货，订单完成");
			}
			return new JSONObject().put("flag", true).put("message", "确认收货成功");
		});
		server.on("postPayConfirm", (s, b) -> {
			User user = Account.user(s);
			String city = b.optString("remitCityType");
			String pay = b.optString("remitPayType");
			int cityIndex = remitIndex(city, REMIT_CITY_TYPES);
			int payIndex = remitIndex(pay, REMIT_PAY_TYPES);
			if (!b.optString("pin", user.pin).equals(user.pin)) {
				return new JSONObject().put("flag", false).put("message", "账户信息不符，请重新登录");
			}
			if (cityIndex < 0 || payIndex < 0) {
				return new JSONObject().put("flag", false).put("message", "请选择汇款地区和汇款方式");
			}
			synchronized (user) {
				JSONObject order = find(user, b.optString("orderId"));
				if (order != null && awaitsRemittance(order)) {
					order.put("remitCityType", city).put("remitPayType", pay).put("remitTime", Account.now());
					log(order, "您已确认邮局汇款（" + REMIT_CITY_TYPES[cityIndex] + "，" + REMIT_PAY_TYPES[payIndex]
							+ "），我们将在收到汇款后尽快发货");
					return new JSONObject().put("flag", true).put("message", "确认汇款成功");
				}
			}
			return new JSONObject().put("flag", false).put("message", "该订单不是等待确认汇款的邮局汇款订单");
		});
		server.on("allOrdersFunctionList", (s, b) -> {
			JSONArray list = account().data.getJSONArray("otherOrders");
			JSONArray out = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				out.put(new JSONObject().put("name", item.getString("name")).put("icon", server.imageUrl(item.getString("icon")))
						.put("url", More.url(server, item.getString("url"))).put("functionId", item.getString("functionId")));
			}
			return new JSONObject().put("allOrdersFunctionList", out);
		});
		server.on("canEasyBuy", (s, b) -> {
			User user = Account.userOrNull(s);
			JSONObject product = Cart.product(server, Cart.parseLong(b.opt("wareId")));
			boolean can = user != null && product != null && Account.cents(product.optString("jdPrice")) > 0;
			if (can) {
				synchronized (user) {
					can = !user.templates.isEmpty();
				}
			}
			return new JSONObject().put("canEasyBuy", can);
		});
	}

	/** A post-office order still waiting for its money whose remittance the user has not confirmed yet. */
	private static boolean awaitsRemittance(JSONObject order) throws JSONException {
		return WAIT_PAY.equals(order.getString("orderStatus")) && order.getInt("paymentType") == POST_OFFICE
				&& !order.has("remitCityType");
	}

	/** The 0-based place of a 1-based remittance code among the names, or -1. */
	private static int remitIndex(String code, String[] names) {
		for (int i = 0; i < names.length; i++) {
			if (code.equals(String.valueOf(i + 1))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean cancellable(JSONObject order) throws JSONException {
		String status = order.getString("orderStatus");
		return WAIT_PAY.equals(status) || WAIT_RECEIVE.equals(status);
	}

	/** kind 0 this month, 1 before, 2 waiting for payment, 3 unfinished; Product(6) rows under "orderList". */
	private JSONObject orderList(Session s, JSONObject b, int kind) throws JSONException {
		User user = Account.user(s);
		long monthAgo = System.currentTimeMillis() - 30 * DAY;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (user) {
			for (JSONObject order : user.orders) {
				String status = order.getString("orderStatus");
				boolean recent = order.getLong("orderSubMs") >= monthAgo;
				if ((kind == 0 && !recent) || (kind == 1 && recent) || (kind == 2 && !WAIT_PAY.equals(status))
						|| (kind == 3 && !(WAIT_PAY.equals(status) || WAIT_RECEIVE.equals(status)))) {
					continue;
				}
				JSONArray log = order.getJSONArray("log");
				JSONObject last = log.getJSONObject(log.length() - 1);
				JSONObject row = new JSONObject().put("orderId", order.getString("orderId")).put("orderPrice", order.getString("orderPrice"))
						.put("orderSubtime", order.getString("orderSubtime")).put("orderStatus", status)
						.put("paymentType", String.valueOf(order.getInt("paymentType"))).put("subOrderFlag", false)
						.put("orderMessage", last.getString("message")).put("orderMessageTime", last.getString("crateTime"))
						.put("wareInfoList", order.getJSONArray("wareInfoList"));
				JSONArray wares = order.getJSONArray("wareInfoList");
				int commented = 0;
				for (int i = 0; i < wares.length(); i++) {
					commented += Personal.comment(user, order.getString("orderId"), wares.getJSONObject(i).getLong("wareId"), "1") != null ? 1 : 0;
				}
				if (!DONE.equals(status)) {
					row.put("isPublish", -1);
				} else if (commented >= wares.length()) {
					row.put("isPublish", 1);
				} else {
					row.put("isPublish", 0).put("publishUrl", More.url(server, "/web/comment?orderId=" + order.getString("orderId")));
				}
				rows.add(row);
			}
		}
		return new JSONObject().put("orderList", Account.page(rows, b));
	}
}
