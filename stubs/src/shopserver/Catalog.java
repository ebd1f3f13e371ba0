/*
 * The replacement shop server's catalogue (part of stubs/, see ShopServer): loaded from stubs/data/catalog.json,
 * it answers the catalogue's server calls from that data (Home, Search and Detail register them).
 *
 * catalog.json, top level:
 *   startImage, startImageDays           the start image and how many days it stays
 *   defaultProvince                      province id used when the client sends none (or "0")
 *   categories[]  {cid, fid ("0" for roots), name, icon (roots only), description}; three levels
 *   attributes[]  {id, name, kind}       product attributes; kind "expression" (filtered by name and value text)
 *                                        or "expand" (filtered by id and value key); the key of a value is its
 *                                        1-based place among all values of that attribute in the catalogue, sorted
 *   provinces[]   {id, name, cities[{id, name, counties[{id, name}]}]}
 *   products[]    see below
 *   hotKeywords[], priceRanges[] ("min-max"), modules[] {functionId, title, icon, wareIds[]} (product lists served
 *   under their own functionId), shortcuts[] {title, icon, type, functionId}, strollChannels[] (module functionIds),
 *   lifeServices[] {title, icon, url, functionId}, miaoSha {message, helpUrl, areas[[{wareId, miaoShaPrice,
 *   startMinutes, minutes}]]} (minutes from the server's start), promotions[] {promotionId, name, image, catelogyId
 *   (a root cid)}, activities[] {id, promotionId, title, image, focus (home banner), days (until it ends), wareIds[],
 *   coupon {roleIds, couponURL} or none}
 *
 * A product (product(wareId) returns this object; the fields are stable):
 *   wareId (long), name, adword, cid (level-3 category), price and marketPrice (strings "1999.00"),
 *   image (file name in stubs/data/images; imageUrl(name) makes the URL), images[] (file names), self (shipped by
 *   the shop itself), sales (int), added ("yyyy-MM-dd"), flags[] ("jiang" price cut, "zeng" gift, "fq" instalments,
 *   "fjf" points back), book (boolean), attrs {attribute name: value}, stock {provinceId: count},
 *   comments[] {userName, userClass, title, pros, cons, content, score 1-5, insertTime},
 *   consultations[] {userId, content, creationTime, replyContent}, shares[] {id, title, userId, creationTime,
 *   content, images[], replies[{userId, creationTime, content}]}, deliver (text);
 *   optional: promotion (text), gifts[] {wareId, num}, coupons[] {message, balance}, colors[] {color, wareId},
 *   sizes[] {size, wareId}, assembles[] (wareIds bought together), packs[] {packId, packName, wareIds[], discount}.
 * comments, consultations and shares grow while the server runs (addComment, addConsultation, addShare).
 */
package shopserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog {

	private final JSONObject data;
	private final ShopServer server;
	private final Map<Long, JSONObject> products = new LinkedHashMap<Long, JSONObject>();
	private final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
	/** When the server started: panic-buy times count from here. */
	final long startedAt = System.currentTimeMillis();

	Catalog(File file, ShopServer server) throws IOException {
		this.server = server;
		try {
			this.data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONArray list = data.getJSONArray("products");
			for (int i = 0; i < list.length(); i++) {
				JSONObject product = list.getJSONObject(i);
				products.put(product.getLong("wareId"), product);
			}
			list = data.getJSONArray("categories");
			for (int i = 0; i < list.length(); i++) {
				JSONObject category = list.getJSONObject(i);
				categories.put(category.getString("cid"), category);
			}
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	public JSONObject data() {
		return data;
	}

	ShopServer server() {
		return server;
	}

	void register() {
		// 开机图: shown from yesterday until the next days
		server.on("start", (s, b) -> {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long day = 24L * 3600 * 1000;
			long now = System.currentTimeMillis();
			JSONObject image = new JSONObject().put("url", server.imageUrl(data.getString("startImage")))
					.put("onlineTime", format.format(new Date(now - day)))
					.put("referralsTime", format.format(new Date(now + data.getInt("startImageDays") * day)));
			return new JSONObject().put("images", new JSONArray().put(image));
		});
		server.on("appUseTime", (s, b) -> {
			s.state.put("useTime", b.optString("useTime"));
			return new JSONObject();
		});
		try {
			new Home(this).register();
			new Search(this).register();
			new Detail(this).register();
		} catch (JSONException e) {
			throw new IllegalStateException("catalog.json: " + e.getMessage(), e);
		}
	}

	// ---- products ----

	/** The product's catalogue JSON (fields above), or null. */
	public JSONObject product(long wareId) {
		return products.get(wareId);
	}

	/** All products, in catalogue order. */
	public List<JSONObject> products() {
		return new ArrayList<JSONObject>(products.values());
	}

	/** The known products among the ids, in the given order (unknown ids are left out). */
	public List<JSONObject> products(JSONArray wareIds) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; wareIds != null && i < wareIds.length(); i++) {
			JSONObject product = product(wareIds.optLong(i));
			if (product != null) {
				list.add(product);
			}
		}
		return list;
	}

	/** Absolute URL of an image file of stubs/data/images. */
	public String imageUrl(String name) {
		return server.imageUrl(name);
	}

	/** The price now ("1999.00"): while a panic buy of the product runs, its panic-buy price, else the shop price. */
	public String jdPrice(JSONObject product) {
		long now = System.currentTimeMillis();
		JSONArray areas = data.optJSONObject("miaoSha").optJSONArray("areas");
		for (int i = 0; i < areas.length(); i++) {
			for (int j = 0; j < areas.optJSONArray(i).length(); j++) {
				JSONObject entry = areas.optJSONArray(i).optJSONObject(j);
				long start = startedAt + entry.optLong("startMinutes") * 60000L;
				if (entry.optLong("wareId") == product.optLong("wareId") && now >= start && now < start + entry.optLong("minutes") * 60000L) {
					return entry.optString("miaoShaPrice");
				}
			}
		}
		return product.optString("price", "0");
	}

	/** The price now as a number. */
	public double price(JSONObject product) {
		return Double.parseDouble(jdPrice(product));
	}

	/** Stock of the product in the province (0 when unknown). */
	public int stock(long wareId, int provinceId) {
		JSONObject product = product(wareId);
		return product == null ? 0 : product.optJSONObject("stock").optInt(String.valueOf(provinceId), 0);
	}

	public boolean inStock(long wareId, int provinceId) {
		return stock(wareId, provinceId) > 0;
	}

	/** A product as the client's lists read it (Product type 1): wareId, wname, jdPrice, marketPrice, imageurl, ... */
	public JSONObject listItem(JSONObject product) throws JSONException {
		String flags = product.getJSONArray("flags").toString();
		int[] counts = commentCounts(product);
		int total = counts[0] + counts[1] + counts[2];
		return new JSONObject().put("wareId", product.getLong("wareId")).put("wname", product.getString("name"))
				.put("jdPrice", jdPrice(product)).put("marketPrice", product.getString("marketPrice"))
				.put("imageurl", imageUrl(product.getString("image"))).put("imageurl1", imageUrl(product.getString("image")))
				.put("adword", product.optString("adword")).put("totalCount", total)
				.put("averageScore", averageScore(product)).put("totalEvaluation", String.valueOf(total))
				.put("isPromotionJiang", flags.contains("\"jiang\"")).put("isPromotionZeng", flags.contains("\"zeng\""))
				.put("isPromotionFQ", flags.contains("\"fq\"")).put("isPromotionFJF", flags.contains("\"fjf\""));
	}

	public JSONArray listItems(List<JSONObject> products) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject product : products) {
			array.put(listItem(product));
		}
		return array;
	}

	// ---- categories and places ----

	public JSONObject category(String cid) {
		return categories.get(cid);
	}

	/** The categories whose parent is fid ("0": the roots). */
	public List<JSONObject> children(String fid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject category : categories.values()) {
			if (category.getString("fid").equals(fid)) {
				list.add(category);
			}
		}
		return list;
	}

	/** 0, 1 or 2. */
	public int level(String cid) throws JSONException {
		int level = 0;
		JSONObject category = category(cid);
		while (category != null && !"0".equals(category.getString("fid"))) {
			level++;
			category = category(category.getString("fid"));
		}
		return level;
	}

	/** Whether the product's category is cid or lies under it. */
	public boolean inCategory(JSONObject product, String cid) throws JSONException {
		String id = product.getString("cid");
		while (id != null && !"0".equals(id)) {
			if (id.equals(cid)) {
				return true;
			}
			JSONObject category = category(id);
			id = category == null ? null : category.getString("fid");
		}
		return false;
	}

	/** The provinces with their cities and counties: [{id, name, cities[{id, name, counties[{id, name}]}]}]. */
	public JSONArray provinces() {
		return data.optJSONArray("provinces");
	}

	public JSONObject province(int id) {
		JSONArray provinces = provinces();
		for (int i = 0; i < provinces.length(); i++) {
			if (provinces.optJSONObject(i).optInt("id") == id) {
				return provinces.optJSONObject(i);
			}
		}
		return null;
	}

	public int defaultProvince() {
		return data.optInt("defaultProvince", 1);
	}

	// ---- what users write ----

	/** Good (score 4-5), middling (2-3) and bad (1) comment counts. */
	public synchronized int[] commentCounts(JSONObject product) throws JSONException {
		int[] counts = new int[3];
		JSONArray comments = product.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			int score = comments.getJSONObject(i).optInt("score", 5);
			counts[score >= 4 ? 0 : score >= 2 ? 1 : 2]++;
		}
		return counts;
	}

	/** The mean score rounded, 5 when there are no comments. */
	public synchronized long averageScore(JSONObject product) throws JSONException {
		JSONArray comments = product.getJSONArray("comments");
		if (comments.length() == 0) {
			return 5;
		}
		double sum = 0;
		for (int i = 0; i < comments.length(); i++) {
			sum += comments.getJSONObject(i).optInt("score", 5);
		}
		return Math.round(sum / comments.length());
	}

	/** Copies of the entries of one of the growing lists (comments, consultations, shares), newest first. */
	public synchronized List<JSONObject> entries(JSONObject product, String list) throws JSONException {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		JSONArray array = product.getJSONArray(list);
		for (int i = 0; i < array.length(); i++) {
			entries.add(new JSONObject(array.getJSONObject(i).toString()));
		}
		return entries;
	}

	/** Adds a comment {userName, userClass, title, pros, cons, content, score, insertTime}; listed first. */
	public void addComment(long wareId, JSONObject comment) throws JSONException {
		add(wareId, "comments", comment);
	}

	/** Adds a question {userId, content, creationTime, replyContent}; listed first. */
	public void addConsultation(long wareId, JSONObject consultation) throws JSONException {
		add(wareId, "consultations", consultation);
	}

	/** Adds a share post {id, title, userId, creationTime, content, images[], replies[]}; listed first. */
	public void addShare(long wareId, JSONObject share) throws JSONException {
		add(wareId, "shares", share);
	}

	private synchronized void add(long wareId, String list, JSONObject entry) throws JSONException {
		JSONObject product = product(wareId);
		if (product == null) {
			throw new IllegalArgumentException("no product " + wareId);
		}
		JSONArray old = product.getJSONArray(list);
		JSONArray array = new JSONArray().put(entry);
		for (int i = 0; i < old.length(); i++) {
			array.put(old.get(i));
		}
		product.put(list, array);
	}

	/** The share post with this id, or null. */
	public synchronized JSONObject share(String id) throws JSONException {
		for (JSONObject product : products.values()) {
			JSONArray shares = product.getJSONArray("shares");
			for (int i = 0; i < shares.length(); i++) {
				if (shares.getJSONObject(i).getString("id").equals(id)) {
					return new JSONObject(shares.getJSONObject(i).toString());
				}
			}
		}
		return null;
	}

	// ---- helpers for the handlers ----

	/** Page "page" (from 1) of "pagesize" items; an empty list past the end. */
	public static <T> List<T> page(List<T> all, JSONObject body, int defaultSize) {
		int page = Math.max(1, parseInt(body.opt("page"), 1));
		int size = Math.max(1, parseInt(body.opt("pagesize"), defaultSize));
		int from = (page - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	public static int parseInt(Object value, int fallback) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** A ware id sent as a number or a string; 0 when there is none. */
	public static long parseLong(Object value) {
		try {
			return Long.parseLong(String.valueOf(value).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
