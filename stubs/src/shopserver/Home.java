/*
 * The replacement shop server's home calls (part of stubs/, see ShopServer): shortcuts, focus banners, stroll
 * channels, the module product lists, panic buying, promotions and their activities with the coupon that an
 * activity hands out (taken once an account), browse history and the life services, all from the catalogue (see
 * Catalog for the data).
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Home {

	private final Catalog catalog;
	private final JSONObject data;
	/** promotionClick counts, by the "data" string sent. */
	final Map<String, Integer> clicks = new ConcurrentHashMap<String, Integer>();

	Home(Catalog catalog) {
		this.catalog = catalog;
		this.data = catalog.data();
	}

	/**
	 * The functions; "coupon" gives the logged-in account the coupon of the activity whose coupon has the roleIds sent
	 * (the activity's coupon {roleIds, couponURL, type, money, quota, scope}, valid until the activity ends), once.
	 */
	void register() throws JSONException {
		ShopServer server = catalog.server();
		server.on("indexContent", (s, b) -> {
			JSONArray tiles = new JSONArray();
			JSONArray shortcuts = data.getJSONArray("shortcuts");
			for (int i = 0; i < shortcuts.length(); i++) {
				JSONObject tile = shortcuts.getJSONObject(i);
				tiles.put(new JSONObject().put("title", tile.getString("title")).put("icon", catalog.imageUrl(tile.getString("icon")))
						.put("type", tile.getString("type")).put("functionId", tile.getString("functionId")));
			}
			return new JSONObject().put("hotword", data.getJSONArray("hotKeywords").getString(0)).put("contentList", tiles);
		});
		server.on("indexFocusActivity", (s, b) -> {
			List<JSONObject> focus = new ArrayList<JSONObject>();
			for (JSONObject activity : activities(null)) {
				if (activity.optBoolean("focus")) {
					focus.add(activity);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject activity : Catalog.page(focus, b, 12)) {
				list.put(new JSONObject().put("id", activity.getString("id")).put("title", activity.getString("title"))
						.put("horizontalImg", catalog.imageUrl(activity.getString("image"))));
			}
			return new JSONObject().put("activityList", list);
		});
		server.on("strollChannel", (s, b) -> {
			List<JSONObject> channels = new ArrayList<JSONObject>();
			JSONArray ids = data.getJSONArray("strollChannels");
			for (int i = 0; i < ids.length(); i++) {
				channels.add(module(ids.getString(i)));
			}
			JSONArray list = new JSONArray();
			for (JSONObject module : Catalog.page(channels, b, 6)) {
				list.put(new JSONObject().put("title", module.getString("title")).put("icon", catalog.imageUrl(module.getString("icon")))
						.put("functionId", module.getString("functionId")));
			}
			return new JSONObject().put("contentList", list);
		});
		// each module is a product list under its own functionId (crazyIndex, the tiles' and the channels' lists)
		JSONArray modules = data.getJSONArray("modules");
		for (int i = 0; i < modules.length(); i++) {
			final JSONObject module = modules.getJSONObject(i);
			server.on(module.getString("functionId"), (s, b) -> {
				List<JSONObject> products = catalog.products(module.getJSONArray("wareIds"));
				return new JSONObject().put("wareCount", String.valueOf(products.size()))
						.put("wareInfoList", catalog.listItems(Catalog.page(products, b, 20)));
			});
		}
		server.on("miaoShaAreaList", (s, b) -> {
			JSONObject miaoSha = data.getJSONObject("miaoSha");
			JSONArray areas = miaoSha.getJSONArray("areas");
			JSONArray list = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				list.put(new JSONObject().put("wareInfoList", miaoShaItems(areas.getJSONArray(i))));
			}
			return new JSONObject().put("miaoShaList", list).put("message", miaoSha.getString("message"))
					.put("url", miaoSha.getString("helpUrl"));
		});
		server.on("indexMiaoShaArea", (s, b) -> {
			JSONObject miaoSha = data.getJSONObject("miaoSha");
			JSONArray areas = miaoSha.getJSONArray("areas");
			JSONArray all = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				JSONArray items = miaoShaItems(areas.getJSONArray(i));
				for (int j = 0; j < items.length(); j++) {
					all.put(items.get(j));
				}
			}
			return new JSONObject().put("indexMiaoSha", all).put("message", miaoSha.getString("message"));
		});
		server.on("getCmsPromotionsAll", (s, b) -> {
			JSONArray list = new JSONArray();
			JSONArray promotions = data.getJSONArray("promotions");
			for (int i = 0; i < promotions.length(); i++) {
				list.put(promotionItem(promotions.getJSONObject(i)));
			}
			return new JSONObject().put("cmsPromotionsAll", list);
		});
		server.on("getCmsActivityListByPromotionsID", (s, b) -> {
			JSONArray list = new JSONArray();
			for (JSONObject activity : Catalog.page(activities(b.optString("promotionsID")), b, 20)) {
				list.put(new JSONObject().put("activityId", activity.getString("id")).put("title", activity.getString("title"))
						.put("imageUrl", catalog.imageUrl(activity.getString("image"))).put("endDate", endDate(activity)));
			}
			return new JSONObject().put("cmsActivityList", list);
		});
		server.on("getCmsActivityWareList", (s, b) -> activityWares(b.optString("activityID"), b, "cmsActivityWareList"));
		server.on("newViewActivity", (s, b) -> activityWares(b.optString("activityId"), b, "activityProducts"));
		server.on("coupon", (s, b) -> {
			Account.User user = Account.userOrNull(s);
			if (user == null) {
				return new JSONObject().put("flag", false).put("message", "请先登录");
			}
			JSONObject activity = null;
			for (JSONObject candidate : activities(null)) {
				JSONObject coupon = candidate.optJSONObject("coupon");
				if (coupon != null && coupon.getString("roleIds").equals(b.optString("roleIds"))) {
					activity = candidate;
				}
			}
			if (activity == null) {
				return new JSONObject().put("flag", false).put("message", "该优惠券不存在");
			}
			JSONObject coupon = activity.getJSONObject("coupon");
			Account account = Account.of(server);
			synchronized (user) {
				for (JSONObject taken : user.coupons) {
					if (coupon.getString("roleIds").equals(taken.optString("roleIds"))) {
						return new JSONObject().put("flag", false).put("message", "您已领取过该优惠券");
					}
				}
				user.coupons.add(new JSONObject().put("id", String.valueOf(account.nextId())).put("roleIds", coupon.getString("roleIds"))
						.put("type", coupon.optInt("type", 1)).put("money", coupon.getString("money"))
						.put("quota", coupon.optString("quota", "0.00")).put("scope", coupon.optString("scope", activity.getString("title")))
						.put("startTime", Account.day(0)).put("endTime", endDate(activity)).put("used", false));
			}
			return new JSONObject().put("flag", true).put("message", "优惠券领取成功：" + coupon.getString("money") + "元已放入您的账户");
		});
		server.on("wareHistory", (s, b) -> {
			JSONArray ids = new JSONArray();
			for (String id : b.optString("wareId").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.put(Long.parseLong(id.trim()));
				}
			}
			return new JSONObject().put("wareInfoList", catalog.listItems(catalog.products(ids)));
		});
		server.on("promotionClick", (s, b) -> {
			clicks.merge(b.optString("data"), 1, Integer::sum);
			return new JSONObject();
		});
		server.on("mallVirtualService", (s, b) -> {
			JSONArray list = new JSONArray();
			JSONArray services = data.getJSONArray("lifeServices");
			for (int i = 0; i < services.length(); i++) {
				JSONObject service = services.getJSONObject(i);
				list.put(new JSONObject().put("title", service.getString("title")).put("icon", catalog.imageUrl(service.getString("icon")))
						.put("url", service.getString("url")).put("functionId", service.getString("functionId")));
			}
			return new JSONObject().put("contentList", list);
		});
	}

	JSONObject module(String functionId) throws JSONException {
		JSONArray modules = data.getJSONArray("modules");
		for (int i = 0; i < modules.length(); i++) {
			if (modules.getJSONObject(i).getString("functionId").equals(functionId)) {
				return modules.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("no module " + functionId);
	}

	/** Panic-buy products (Product type 17); startTime and endTime are the milliseconds left until then. */
	private JSONArray miaoShaItems(JSONArray area) throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray items = new JSONArray();
		for (int i = 0; i < area.length(); i++) {
			JSONObject entry = area.getJSONObject(i);
			JSONObject product = catalog.product(entry.getLong("wareId"));
			long start = catalog.startedAt + entry.getLong("startMinutes") * 60000L;
			long end = start + entry.getLong("minutes") * 60000L;
			double rate = Double.parseDouble(entry.getString("miaoShaPrice")) * 10 / Double.parseDouble(product.getString("price"));
			items.put(new JSONObject().put("wareId", product.getLong("wareId")).put("wname", product.getString("name"))
					.put("imageurl", catalog.imageUrl(product.getString("image"))).put("jdPrice", product.getString("price"))
					.put("miaoShaPrice", entry.getString("miaoShaPrice")).put("rate", String.format(Locale.ROOT, "%.1f折", rate))
					.put("startTime", start - now).put("endTime", end - now));
		}
		return items;
	}

	JSONObject promotionItem(JSONObject promotion) throws JSONException {
		return new JSONObject().put("promotionId", promotion.getString("promotionId"))
				.put("imageUrl", catalog.imageUrl(promotion.getString("image"))).put("promotion_name", promotion.getString("name"))
				.put("catelogyId", promotion.getString("catelogyId"));
	}

	/** The activities of one promotion (null: of all). */
	private List<JSONObject> activities(String promotionId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray activities = data.getJSONArray("activities");
		for (int i = 0; i < activities.length(); i++) {
			JSONObject activity = activities.getJSONObject(i);
			if (promotionId == null || activity.getString("promotionId").equals(promotionId)) {
				list.add(activity);
			}
		}
		return list;
	}

	private String endDate(JSONObject activity) throws JSONException {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(catalog.startedAt + activity.getLong("days") * 24L * 3600 * 1000));
	}

	private JSONObject activityWares(String id, JSONObject body, String listKey) throws JSONException {
		JSONObject activity = null;
		for (JSONObject candidate : activities(null)) {
			if (candidate.getString("id").equals(id.trim())) {
				activity = candidate;
			}
		}
		if (activity == null) {
			return new JSONObject().put(listKey, new JSONArray()).put("wareCount", "0").put("couponStatus", "0");
		}
		List<JSONObject> products = catalog.products(activity.getJSONArray("wareIds"));
		JSONObject reply = new JSONObject().put(listKey, catalog.listItems(Catalog.page(products, body, 20)))
				.put("wareCount", String.valueOf(products.size()));
		JSONObject coupon = activity.optJSONObject("coupon");
		if (coupon == null) {
			reply.put("couponStatus", "0");
		} else {
			reply.put("couponStatus", "1").put("roleIds", coupon.getString("roleIds")).put("couponURL", coupon.getString("couponURL"));
		}
		return reply;
	}
}
