/*
 * The replacement shop server's product detail calls (part of stubs/, see ShopServer): the product with its
 * stock by place, gifts, options, packs and tabs, and its comments, share posts and questions. Questions sent with
 * saveConsultation are kept in the catalogue and listed from then on (for every session), signed with the
 * logged-in account's pin. The tabs' pages are HTML under /web/ware/.
 */
package shopserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Detail {

	private final Catalog catalog;
	/** statClick counts, by wareId. */
	final Map<Long, Integer> clicks = new ConcurrentHashMap<Long, Integer>();

	Detail(Catalog catalog) {
		this.catalog = catalog;
	}

	void register() throws JSONException {
		ShopServer server = catalog.server();
		server.on("productDetail", (s, b) -> {
			JSONObject product = catalog.product(Catalog.parseLong(b.opt("wareId")));
			if (product == null) {
				return new JSONObject().put("code", "1").put("errMsg", "no such product");
			}
			JSONObject info = stock(product, b);
			info.put("wareId", product.getLong("wareId")).put("wname", product.getString("name")).put("adword", product.optString("adword"))
					.put("jdPrice", catalog.jdPrice(product)).put("marketPrice", product.getString("marketPrice"))
					.put("showMarketPrice", true).put("imageurl", catalog.imageUrl(product.getString("image")))
					.put("imageurl1", catalog.imageUrl(product.getString("image"))).put("imageDomain", catalog.imageUrl(""))
					.put("isBook", product.optBoolean("book")).put("canConsult", true);
			JSONArray images = new JSONArray();
			for (int i = 0; i < product.getJSONArray("images").length(); i++) {
				String url = catalog.imageUrl(product.getJSONArray("images").getString(i));
				images.put(new JSONObject().put("newpath", url).put("bigpath", url));
			}
			info.put("images", images);
			JSONArray provinces = new JSONArray();
			for (int i = 0; i < catalog.provinces().length(); i++) {
				JSONObject province = catalog.provinces().getJSONObject(i);
				JSONArray cities = new JSONArray();
				for (int j = 0; j < province.getJSONArray("cities").length(); j++) {
					JSONObject city = province.getJSONArray("cities").getJSONObject(j);
					JSONArray counties = new JSONArray();
					for (int k = 0; k < city.getJSONArray("counties").length(); k++) {
						JSONObject county = city.getJSONArray("counties").getJSONObject(k);
						counties.put(new JSONObject().put("id", county.getInt("id")).put("name", county.getString("name")));
					}
					cities.put(new JSONObject().put("id", city.getInt("id")).put("name", city.getString("name"))
							.put("wareId", product.getLong("wareId")).put("counties", counties));
				}
				provinces.put(new JSONObject().put("id", province.getInt("id")).put("name", province.getString("name")).put("cities", cities));
			}
			info.put("provinces", provinces);
			if (product.has("promotion")) {
				info.put("promotionInfo", product.getString("promotion"));
			}
			info.put("colors", product.has("colors") ? product.getJSONArray("colors") : new JSONArray());
			info.put("sizes", product.has("sizes") ? product.getJSONArray("sizes") : new JSONArray());
			info.put("canEasyBuy", canEasyBuy(s));
			info.put("deliver", product.optString("deliver"));
			info.put("assembles", catalog.listItems(catalog.products(product.optJSONArray("assembles"))));
			JSONArray packs = new JSONArray();
			JSONArray productPacks = product.optJSONArray("packs");
			for (int i = 0; productPacks != null && i < productPacks.length(); i++) {
				packs.put(pack(product, productPacks.getJSONObject(i)));
			}
			info.put("packs", packs);
			return new JSONObject().put("wareInfo", info);
		});
		server.on("productStock", (s, b) -> {
			JSONObject product = catalog.product(Catalog.parseLong(b.opt("wareId")));
			if (product == null) {
				return new JSONObject().put("code", "1").put("errMsg", "no such product");
			}
			return new JSONObject().put("stockInfo", stock(product, b));
		});
		server.on("statClick", (s, b) -> {
			clicks.merge(Catalog.parseLong(b.opt("wareId")), 1, Integer::sum);
			return new JSONObject();
		});
		server.on("emTab", (s, b) -> {
			String wareId = b.optString("wareId");
			return new JSONObject().put("tabInfo", new JSONArray()
					.put(new JSONObject().put("englishName", "wareIntro").put("tabName", "商品介绍").put("mUrl", tabUrl("wareIntro", wareId)))
					.put(new JSONObject().put("englishName", "wareSpec").put("tabName", "规格参数").put("mUrl", tabUrl("wareSpec", wareId))));
		});
		// the tabs' pages, /web/ware/<tab>/<wareId> (opened by the detail's WebView as GETs of mUrl)
		server.context("/web/ware/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			try {
				JSONObject product = catalog.product(Catalog.parseLong(path[4]));
				StringBuilder body = new StringBuilder("<p>" + More.html(product.getString("name")) + "</p>");
				if ("wareIntro".equals(path[3])) {
					body.append("<p>" + More.html(product.optString("adword")) + "</p><p>" + More.html(product.optString("deliver")) + "</p>");
				} else {
					body.append("<p>" + More.html(catalog.category(product.getString("cid")).getString("name")) + "</p><table>");
					JSONObject attrs = product.getJSONObject("attrs");
					for (Iterator<String> names = attrs.keys(); names.hasNext();) {
						String name = names.next();
						body.append("<tr><td>" + More.html(name) + "</td><td>" + More.html(attrs.getString(name)) + "</td></tr>");
					}
					body.append("</table>");
				}
				More.sendPage(exchange, "wareIntro".equals(path[3]) ? "商品介绍" : "规格参数", body.toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.on("promotion", (s, b) -> {
			JSONObject product = product(b);
			JSONArray gifts = new JSONArray();
			JSONArray productGifts = product.optJSONArray("gifts");
			for (int i = 0; productGifts != null && i < productGifts.length(); i++) {
				JSONObject gift = productGifts.getJSONObject(i);
				gifts.put(new JSONObject().put("wareId", gift.getLong("wareId"))
						.put("name", catalog.product(gift.getLong("wareId")).getString("name")).put("num", gift.getInt("num")));
			}
			JSONArray coupons = product.optJSONArray("coupons");
			return new JSONObject().put("promotionInfos", gifts).put("tokenInfos", coupons == null ? new JSONArray() : coupons);
		});
		server.on("commentCount", (s, b) -> {
			int[] counts = catalog.commentCounts(product(b));
			return new JSONObject().put("scoreList", new JSONArray().put(new JSONObject().put("count", counts[0]))
					.put(new JSONObject().put("count", counts[1])).put(new JSONObject().put("count", counts[2])));
		});
		server.on("comment", (s, b) -> {
			// score 0 all, 5 good (4-5), 3 middling (2-3), 1 bad (1)
			int score = Catalog.parseInt(b.opt("score"), 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject comment : catalog.entries(product(b), "comments")) {
				int value = comment.optInt("score", 5);
				if (score == 0 || score == 5 && value >= 4 || score == 3 && value >= 2 && value <= 3 || score == 1 && value <= 1) {
					list.add(comment);
				}
			}
			return new JSONObject().put("commentInfoList", new JSONArray(Catalog.page(list, b, 10)));
		});
		server.on("orderComment", (s, b) -> {
			JSONArray list = new JSONArray();
			for (JSONObject share : Catalog.page(catalog.entries(product(b), "shares"), b, 10)) {
				JSONArray images = new JSONArray();
				for (int i = 0; i < share.getJSONArray("images").length(); i++) {
					String url = catalog.imageUrl(share.getJSONArray("images").getString(i));
					images.put(new JSONObject().put("newpath", url).put("bigpath", url));
				}
				list.put(new JSONObject().put("id", share.getString("id")).put("title", share.getString("title"))
						.put("userId", share.getString("userId")).put("creationTime", share.getString("creationTime"))
						.put("replyCount", String.valueOf(share.getJSONArray("replies").length()))
						.put("content", share.getString("content")).put("imageList", images));
			}
			return new JSONObject().put("orderCommentList", list);
		});
		server.on("commentDetailPage", (s, b) -> {
			JSONObject share = catalog.share(b.optString("commentId"));
			if (share == null) {
				return new JSONObject().put("code", "1").put("errMsg", "no such comment");
			}
			List<JSONObject> replies = new ArrayList<JSONObject>();
			for (int i = 0; i < share.getJSONArray("replies").length(); i++) {
				replies.add(share.getJSONArray("replies").getJSONObject(i));
			}
			return new JSONObject().put("replyList", new JSONArray(Catalog.page(replies, b, 100)))
					.put("orderCommentInfo", new JSONObject().put("id", share.getString("id")).put("title", share.getString("title"))
							.put("userId", share.getString("userId")).put("content", share.getString("content")));
		});
		server.on("consultation", (s, b) -> new JSONObject().put("consultationList",
				new JSONArray(Catalog.page(catalog.entries(product(b), "consultations"), b, 10))));
		server.on("saveConsultation", (s, b) -> {
			JSONObject product = catalog.product(Catalog.parseLong(b.opt("wareId")));
			String content = b.optString("content").trim();
			if (product == null || content.isEmpty()) {
				return new JSONObject().put("saveConsulation", "false");
			}
			Account.User user = Account.userOrNull(s);
			catalog.addConsultation(product.getLong("wareId"), new JSONObject().put("userId", user != null ? user.pin : "匿名用户")
					.put("content", content).put("type", b.optString("type")).put("creationTime", Catalog.now()).put("replyContent", ""));
			return new JSONObject().put("saveConsulation", "true");
		});
	}

	private JSONObject product(JSONObject body) throws JSONException {
		JSONObject product = catalog.product(Catalog.parseLong(body.opt("wareId")));
		if (product == null) {
			throw new IllegalArgumentException("no product " + body.opt("wareId"));
		}
		return product;
	}

	/**
	 * Stock in the asked province, city and county (the default province, its first city and that city's first
	 * county when none or unknown): the count by province, the delivery promise by the county's days.
	 */
	private JSONObject stock(JSONObject product, JSONObject body) throws JSONException {
		JSONObject province = catalog.province(Catalog.parseInt(body.opt("provinceId"), 0));
		if (province == null) {
			province = catalog.province(catalog.defaultProvince());
		}
		JSONArray cities = province.getJSONArray("cities");
		JSONObject city = cities.getJSONObject(0);
		int cityId = Catalog.parseInt(body.opt("cityId"), 0);
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getInt("id") == cityId) {
				city = cities.getJSONObject(i);
			}
		}
		JSONArray counties = city.getJSONArray("counties");
		JSONObject county = counties.getJSONObject(0);
		int countyId = Catalog.parseInt(body.opt("countyId"), 0);
		for (int i = 0; i < counties.length(); i++) {
			if (counties.getJSONObject(i).getInt("id") == countyId) {
				county = counties.getJSONObject(i);
			}
		}
		int count = catalog.stock(product.getLong("wareId"), province.getInt("id"));
		int days = county.optInt("days", 1);
		return new JSONObject().put("provinceId", province.getInt("id")).put("stockFlag", count > 0)
				.put("stockContent", count <= 0 ? "无货，此商品暂时售完" : days <= 1 ? "现货，今日下单，明日送达" : "现货，下单后" + days + "日内送达")
				.put("provinceName", province.getString("name")).put("cityName", city.getString("name"))
				.put("countyName", county.getString("name")).put("townName", "");
	}

	/** A pack of the product: its price is the sum of its products' prices less the discount. */
	private JSONObject pack(JSONObject product, JSONObject pack) throws JSONException {
		double original = 0;
		JSONArray products = new JSONArray();
		for (JSONObject item : catalog.products(pack.getJSONArray("wareIds"))) {
			original += catalog.price(item);
			// the client puts the image domain before a pack product's image
			products.put(catalog.listItem(item).put("imageurl", item.getString("image")).put("imageurl1", item.getString("image")));
		}
		double discount = Double.parseDouble(pack.getString("discount"));
		return new JSONObject().put("packId", pack.getLong("packId")).put("packName", pack.getString("packName"))
				.put("mainId", product.getLong("wareId")).put("finalPrice", String.format(Locale.ROOT, "%.2f", original - discount))
				.put("discount", pack.getString("discount")).put("originalPrice", String.format(Locale.ROOT, "%.2f", original)).put("products", products);
	}

	/** Easy buy (the order side answers canEasyBuy itself): a logged-in user with an easy-buy template. */
	private static boolean canEasyBuy(ShopServer.Session session) {
		Account.User user = Account.userOrNull(session);
		if (user == null) {
			return false;
		}
		synchronized (user) {
			return !user.templates.isEmpty();
		}
	}

	/** A GET URL of this server for a tab's page (the client appends "?client=androidPad"). */
	private String tabUrl(String tab, String wareId) throws JSONException {
		return More.url(catalog.server(), "/web/ware/" + tab + "/" + URLEncoder.encode(wareId, StandardCharsets.UTF_8));
	}
}
