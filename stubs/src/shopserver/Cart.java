/*
 * The replacement shop server's cart (part of stubs/, see ShopServer). The client keeps the cart lines
 * and sends them ({"TheSkus":[{"Id","num"}],"ThePacks":[..]}); the server prices them from the
 * catalogue, answers the cart with its totals, and keeps per session the last cart and the last
 * checked cart (the CartStr of the order calls), which the order calls and the submit use.
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.Session;

public class Cart {

	/** One priced cart line: a product or a pack. */
	static class Line {
		boolean pack;
		long id;
		int num;
		String name;
		String image;
		/** Price of one, after the pack discount. */
		long price;
		/** Price of one before the pack discount. */
		long original;
		boolean book;
		boolean bigItem;
		JSONObject product;
		/** For packs: the products of one pack, [{wareId,wname,jdPrice,imageurl}]. */
		JSONArray products = new JSONArray();

		long total() {
			return price * num;
		}
	}

	private final ShopServer server;

	public Cart(ShopServer server) {
		this.server = server;
	}

	void register() {
		server.on("cart", (s, b) -> {
			JSONObject cart = new JSONObject().put("TheSkus", array(b, "TheSkus")).put("ThePacks", array(b, "ThePacks"));
			s.state.put("cart", cart);
			return reply(Account.of(server), lines(server, cart));
		});
		server.on("canBuy", (s, b) -> {
			JSONObject product = product(server, Long.parseLong(b.optString("skuId", "0").trim()));
			JSONObject canBuy = new JSONObject();
			if (product == null) {
				canBuy.put("Flag", false).put("Message", "该商品已下架");
			} else if (Account.cents(product.optString("jdPrice")) <= 0) {
				canBuy.put("Flag", false).put("Message", "该商品暂无报价，不能购买");
			} else {
				canBuy.put("Flag", true).put("Message", "");
			}
			return new JSONObject().put("canBuy", canBuy);
		});
		server.on("stock", (s, b) -> {
			JSONObject product = product(server, Long.parseLong(b.optString("skuId", "0").trim()));
			return new JSONObject().put("flag", product != null && inStock(product, b.optString("provinceId")));
		});
	}

	private static JSONArray array(JSONObject body, String key) throws JSONException {
		Object value = body.opt(key);
		if (value instanceof String && ((String) value).trim().startsWith("[")) {
			return new JSONArray((String) value);
		}
		return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
	}

	/** The cart reply: freight message and cartInfo with Skus, Gifts (products with gifts) and Suits (packs). */
	static JSONObject reply(Account account, List<Line> lines) throws JSONException {
		JSONArray skus = new JSONArray();
		JSONArray gifts = new JSONArray();
		JSONArray suits = new JSONArray();
		long price = 0;
		long discount = 0;
		int num = 0;
		for (Line line : lines) {
			num += line.num;
			price += line.original * line.num;
			discount += (line.original - line.price) * line.num;
			if (line.pack) {
				JSONArray packSkus = new JSONArray();
				for (int i = 0; i < line.products.length(); i++) {
					JSONObject p = line.products.getJSONObject(i);
					packSkus.put(new JSONObject().put("Id", p.optLong("wareId")).put("Name", p.optString("wname"))
							.put("Num", line.num).put("Price", p.optString("jdPrice")).put("ImgUrl", p.optString("imageurl")));
				}
				suits.put(new JSONObject().put("SuitType", 6).put("Id", line.id).put("Name", line.name).put("Num", line.num)
						.put("Price", Account.money(line.price)).put("Discount", Account.money(line.original - line.price))
						.put("Skus", packSkus));
				continue;
			}
			JSONObject sku = sku(line);
			JSONArray lineGifts = line.product.optJSONArray("gifts");
			if (lineGifts != null && lineGifts.length() > 0) {
				JSONArray g = new JSONArray();
				for (int i = 0; i < lineGifts.length(); i++) {
					JSONObject gift = lineGifts.getJSONObject(i);
					g.put(new JSONObject().put("Id", gift.optLong("wareId")).put("Name", gift.optString("wname"))
							.put("Num", gift.optInt("num", 1) * line.num)
							.put("Price", "0.00"));
				}
				gifts.put(new JSONObject().put("MainSku", sku).put("Gifts", g).put("Num", line.num));
			} else {
				skus.put(sku);
			}
		}
		long total = price - discount;
		JSONObject cartInfo = new JSONObject().put("Num", num).put("Price", Account.money(price))
				.put("Discount", Account.money(discount)).put("RePrice", "0.00").put("PriceShow", Account.money(total))
				.put("IsEmpty", lines.isEmpty()).put("Skus", skus).put("Gifts", gifts).put("Suits", suits);
		return new JSONObject().put("imageDomain", "").put("message", freightMessage(account, total)).put("cartInfo", cartInfo);
	}

	static JSONObject sku(Line line) throws JSONException {
		return new JSONObject().put("Id", line.id).put("Name", line.name).put("Num", line.num)
				.put("Price", Account.money(line.price)).put("ImgUrl", line.image);
	}

	/** Freight rule of account.json: free from "free", else "fee". */
	static long freight(Account account, long goods) throws JSONException {
		JSONObject freight = account.data.getJSONObject("freight");
		return goods <= 0 || goods >= Account.cents(freight.getString("free")) ? 0 : Account.cents(freight.getString("fee"));
	}

	private static String freightMessage(Account account, long total) throws JSONException {
		if (total <= 0) {
			return "";
		}
		long free = 9900;
		long fee = 1000;
		if (account != null) {
			free = Account.cents(account.data.getJSONObject("freight").getString("free"));
			fee = Account.cents(account.data.getJSONObject("freight").getString("fee"));
		}
		return total >= free ? "已免运费" : "运费" + Account.money(fee) + "元，再购" + Account.money(free - total) + "元免运费";
	}

	/** The priced lines of a CartStr; unknown products and packs are left out. */
	static List<Line> lines(ShopServer server, JSONObject cartStr) throws JSONException {
		List<Line> lines = new ArrayList<Line>();
		JSONArray skus = array(cartStr, "TheSkus");
		for (int i = 0; i < skus.length(); i++) {
			JSONObject item = skus.optJSONObject(i);
			if (item == null) {
				continue;
			}
			long id = parseLong(item.opt("Id"));
			int num = (int) parseLong(item.opt("num"));
			JSONObject product = product(server, id);
			if (product == null || num <= 0) {
				continue;
			}
			Line line = new Line();
			line.id = id;
			line.num = num;
			line.product = product;
			line.name = product.getString("wname");
			line.image = product.getString("imageurl");
			line.price = Math.max(0, Account.cents(product.optString("jdPrice")));
			line.original = line.price;
			line.book = product.optBoolean("isBook");
			line.bigItem = product.optBoolean("bigItem");
			lines.add(line);
		}
		JSONArray packs = array(cartStr, "ThePacks");
		for (int i = 0; i < packs.length(); i++) {
			JSONObject item = packs.optJSONObject(i);
			if (item == null) {
				continue;
			}
			long id = parseLong(item.opt("Id"));
			int num = (int) parseLong(item.opt("num"));
			JSONObject pack = pack(server.getCatalog().data(), id);
			if (pack == null || num <= 0) {
				continue;
			}
			Line line = new Line();
			line.pack = true;
			line.id = id;
			line.num = num;
			line.product = pack;
			line.name = pack.optString("packName");
			JSONArray wareIds = pack.optJSONArray("wareIds");
			long sum = 0;
			for (int k = 0; wareIds != null && k < wareIds.length(); k++) {
				JSONObject p = product(server, wareIds.optLong(k));
				if (p == null) {
					continue;
				}
				line.products.put(p);
				sum += Math.max(0, Account.cents(p.getString("jdPrice")));
				if (line.image == null) {
					line.image = p.getString("imageurl");
				}
				line.book |= p.optBoolean("isBook");
			}
			line.original = sum;
			line.price = Math.max(0, sum - Math.max(0, Account.cents(pack.optString("discount", "0"))));
			lines.add(line);
		}
		return lines;
	}

	/** The checked cart of the session: the last CartStr of an order call, else the last cart. */
	static JSONObject checked(Session session) throws JSONException {
		Object checked = session.state.get("checked");
		if (checked == null) {
			checked = session.state.get("cart");
		}
		return checked == null ? new JSONObject() : (JSONObject) checked;
	}

	/** Keeps the body's CartStr as the checked cart when it holds lines; returns the cart to price. */
	static JSONObject checked(Session session, JSONObject body) throws JSONException {
		JSONObject cartStr = Account.object(body, "CartStr");
		if (array(cartStr, "TheSkus").length() + array(cartStr, "ThePacks").length() > 0) {
			session.state.put("checked", cartStr);
			return cartStr;
		}
		return checked(session);
	}

	/** After an order: the ordered lines leave the session's cart. */
	static void removeOrdered(Session session, JSONObject ordered) throws JSONException {
		Object cart = session.state.get("cart");
		if (cart != null) {
			for (String key : new String[] { "TheSkus", "ThePacks" }) {
				JSONArray left = new JSONArray();
				JSONArray all = array((JSONObject) cart, key);
				JSONArray gone = array(ordered, key);
				for (int i = 0; i < all.length(); i++) {
					boolean ordered1 = false;
					for (int k = 0; k < gone.length(); k++) {
						ordered1 |= parseLong(all.getJSONObject(i).opt("Id")) == parseLong(gone.getJSONObject(k).opt("Id"));
					}
					if (!ordered1) {
						left.put(all.get(i));
					}
				}
				((JSONObject) cart).put(key, left);
			}
		}
		session.state.remove("checked");
	}

	/**
	 * A catalogue product in the keys that the client reads (wareId, wname, jdPrice, imageurl, adword, isBook,
	 * totalEvaluation) plus its stock ({provinceId: count}) and gifts ([{wareId, num}]); null when unknown.
	 */
	static JSONObject product(ShopServer server, long id) throws JSONException {
		JSONObject p = server.getCatalog().product(id);
		if (p == null) {
			return null;
		}
		JSONArray comments = p.optJSONArray("comments");
		JSONArray gifts = new JSONArray();
		for (int i = 0; p.optJSONArray("gifts") != null && i < p.getJSONArray("gifts").length(); i++) {
			JSONObject gift = p.getJSONArray("gifts").getJSONObject(i);
			JSONObject g = server.getCatalog().product(gift.optLong("wareId"));
			gifts.put(new JSONObject().put("wareId", gift.optLong("wareId")).put("num", gift.optInt("num", 1))
					.put("wname", g == null ? "" : g.optString("name")));
		}
		return new JSONObject().put("wareId", id).put("wname", p.optString("name")).put("adword", p.optString("adword"))
				.put("jdPrice", server.getCatalog().jdPrice(p)).put("imageurl", p.has("image") ? server.imageUrl(p.getString("image")) : "")
				.put("isBook", p.optBoolean("book")).put("bigItem", p.optBoolean("bigItem"))
				.put("totalEvaluation", String.valueOf(comments == null ? 0 : comments.length()))
				.put("stock", p.optJSONObject("stock") == null ? new JSONObject() : p.getJSONObject("stock"))
				.put("gifts", gifts);
	}

	/** Stock of a product (see product) in a province: its count there; with no province known, in stock. */
	static boolean inStock(JSONObject product, String provinceId) throws JSONException {
		int province = Account.parseInt(provinceId == null ? "" : provinceId, -1);
		JSONObject stock = product.optJSONObject("stock");
		if (province <= 0 || stock == null) {
			return true;
		}
		return stock.optInt(String.valueOf(province), 0) > 0;
	}

	/** A pack of the catalogue ({"packId":id,...} anywhere in its data). */
	static JSONObject pack(Object node, long id) throws JSONException {
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			if (o.has("packId") && o.optLong("packId") == id) {
				return o;
			}
			for (java.util.Iterator<String> keys = o.keys(); keys.hasNext();) {
				JSONObject found = pack(o.opt(keys.next()), id);
				if (found != null) {
					return found;
				}
			}
		} else if (node instanceof JSONArray) {
			JSONArray a = (JSONArray) node;
			for (int i = 0; i < a.length(); i++) {
				JSONObject found = pack(a.opt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static long parseLong(Object value) {
		try {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
