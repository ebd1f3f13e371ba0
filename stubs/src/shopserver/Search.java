/*
 * The replacement shop server's category and search calls (part of stubs/, see ShopServer): the category tree,
 * hot words and suggestions, and the product lists, filtered, sorted and paged from the catalogue.
 */
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Search {

	/** sort: 1 sales, 2 price rising, 3 price falling, 5 newest. */
	static final String SALES = "1", PRICE_UP = "2", PRICE_DOWN = "3", NEWEST = "5";

	private final Catalog catalog;
	private final JSONObject data;

	Search(Catalog catalog) {
		this.catalog = catalog;
		this.data = catalog.data();
	}

	void register() throws JSONException {
		ShopServer server = catalog.server();
		server.on("catelogy", (s, b) -> {
			String parent = b.optString("catelogyId", "0");
			if (parent.isEmpty()) {
				parent = "0";
			}
			JSONArray list = new JSONArray();
			for (JSONObject category : catalog.children(parent)) {
				JSONObject item = new JSONObject().put("cid", category.getString("cid")).put("fid", category.getString("fid"))
						.put("level", catalog.level(category.getString("cid"))).put("name", category.getString("name"))
						.put("description", category.optString("description"));
				if (category.has("icon")) {
					item.put("icon", catalog.imageUrl(category.getString("icon")));
				}
				list.put(item);
			}
			return new JSONObject().put("catelogyList", list);
		});
		server.on("getCmsPromotionsListByCatelogyID", (s, b) -> {
			Home home = new Home(catalog);
			JSONArray list = new JSONArray();
			JSONArray promotions = data.getJSONArray("promotions");
			for (int i = 0; i < promotions.length(); i++) {
				if (promotions.getJSONObject(i).getString("catelogyId").equals(b.optString("catelogyID"))) {
					list.put(home.promotionItem(promotions.getJSONObject(i)));
				}
			}
			return new JSONObject().put("cmsPromotionsList", list);
		});
		server.on("hotKeyword", (s, b) -> new JSONObject().put("keywords", data.getJSONArray("hotKeywords")));
		server.on("tip", (s, b) -> new JSONObject().put("tip", tips(b.optString("keyword").trim())));
		server.on("selectedProvince", (s, b) -> {
			JSONArray list = new JSONArray();
			JSONArray provinces = catalog.provinces();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				list.put(new JSONObject().put("id", province.getInt("id")).put("name", province.getString("name")));
			}
			return new JSONObject().put("provinces", list);
		});
		server.on("search", (s, b) -> {
			String keyword = b.optString("keyword").trim();
			List<JSONObject> found = filter(matches(keyword), b, b.optString("cid"));
			sort(found, b.optString("sort"), keyword);
			return listReply(found, b);
		});
		server.on("searchCatelogy", (s, b) -> {
			String cid = lastPart(b.optString("catelogyId", b.optString("cid")));
			List<JSONObject> found = filter(catalog.products(), b, cid);
			String expandSortId = b.optString("expandSortId");
			if (!expandSortId.isEmpty()) {
				found = byExpandSorts(found, expandSorts(cid), expandSortId.split("-"));
			}
			sort(found, b.optString("sort"), null);
			return listReply(found, b);
		});
		server.on("expandSort", (s, b) -> new JSONObject().put("expandSorts", expandSorts(lastPart(b.optString("catelogyId")))));
		server.on("catelogyFilter", (s, b) -> {
			List<JSONObject> found = matches(b.optString("keyword").trim());
			// the categories of all that the keyword finds, with their counts
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (JSONObject product : found) {
				counts.merge(product.getString("cid"), 1, Integer::sum);
			}
			JSONArray categories = new JSONArray();
			for (Map.Entry<String, Integer> entry : counts.entrySet()) {
				categories.put(new JSONObject().put("cid", entry.getKey()).put("name", catalog.category(entry.getKey()).getString("name"))
						.put("filed", String.valueOf(catalog.level(entry.getKey()))).put("count", entry.getValue()));
			}
			// the attributes of those in the picked category
			String cid = b.optString("cid");
			List<JSONObject> scope = new ArrayList<JSONObject>();
			for (JSONObject product : found) {
				if (cid.isEmpty() || "0".equals(cid) || catalog.inCategory(product, cid)) {
					scope.add(product);
				}
			}
			JSONArray prices = new JSONArray();
			JSONArray ranges = data.getJSONArray("priceRanges");
			for (int i = 0; i < ranges.length(); i++) {
				String[] range = ranges.getString(i).split("-");
				for (JSONObject product : scope) {
					double price = catalog.price(product);
					if (price >= Double.parseDouble(range[0]) && price <= Double.parseDouble(range[1])) {
						prices.put(ranges.getString(i));
						break;
					}
				}
			}
			JSONArray expressionKey = new JSONArray();
			JSONArray expandName = new JSONArray();
			JSONArray attributes = data.getJSONArray("attributes");
			for (int i = 0; i < attributes.length(); i++) {
				JSONObject attribute = attributes.getJSONObject(i);
				String name = attribute.getString("name");
				TreeSet<String> values = values(scope, name);
				if (values.isEmpty()) {
					continue;
				}
				if ("expression".equals(attribute.getString("kind"))) {
					expressionKey.put(new JSONObject().put("name", name).put("values", new JSONArray(values)));
				} else {
					JSONArray items = new JSONArray();
					for (String value : values) {
						items.put(new JSONObject().put("id", attribute.getString("id")).put("name", name)
								.put("key", String.valueOf(valueKey(name, value))).put("value", value));
					}
					expandName.put(items);
				}
			}
			JSONArray expandAttrData = new JSONArray().put(new JSONObject().put("price", prices))
					.put(new JSONObject().put("expressionKey", expressionKey)).put(new JSONObject().put("expandName", expandName));
			return new JSONObject().put("catelogyList", categories).put("expandAttrData", expandAttrData);
		});
	}

	/** Products whose text holds every word of the keyword (all for an empty keyword). */
	List<JSONObject> matches(String keyword) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String[] words = keyword.toLowerCase(Locale.ROOT).split("\\s+");
		for (JSONObject product : catalog.products()) {
			String text = text(product);
			boolean all = true;
			for (String word : words) {
				if (!word.isEmpty() && !text.contains(word)) {
					all = false;
				}
			}
			if (all) {
				list.add(product);
			}
		}
		return list;
	}

	private String text(JSONObject product) throws JSONException {
		StringBuilder text = new StringBuilder(product.getString("name")).append(' ').append(product.optString("adword"));
		JSONObject category = catalog.category(product.getString("cid"));
		while (category != null) {
			text.append(' ').append(category.getString("name"));
			category = catalog.category(category.getString("fid"));
		}
		JSONObject attrs = product.getJSONObject("attrs");
		for (Iterator<String> keys = attrs.keys(); keys.hasNext();) {
			text.append(' ').append(attrs.getString(keys.next()));
		}
		return text.toString().toLowerCase(Locale.ROOT);
	}

	/** The filters that search and searchCatelogy share: category, region, self, price, expressionKey, expandName. */
	private List<JSONObject> filter(List<JSONObject> products, JSONObject body, String cid) throws JSONException {
		int region = Catalog.parseInt(body.opt("region"), 0);
		String self = body.optString("self", "0");
		double min = 0, max = Double.MAX_VALUE;
		JSONObject price = object(body.opt("price"));
		if (price != null) {
			min = parseDouble(price.opt("min"), 0);
			max = parseDouble(price.opt("max"), Double.MAX_VALUE);
		}
		JSONObject expressionKey = object(body.opt("expressionKey"));
		JSONObject expandName = object(body.opt("expandName"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : products) {
			if (!cid.isEmpty() && !"0".equals(cid) && !catalog.inCategory(product, cid)) {
				continue;
			}
			if (region != 0 && !catalog.inStock(product.getLong("wareId"), region)) {
				continue;
			}
			if ("1".equals(self) && !product.getBoolean("self") || "2".equals(self) && product.getBoolean("self")) {
				continue;
			}
			double value = catalog.price(product);
			if (value < min || value > max) {
				continue;
			}
			JSONObject attrs = product.getJSONObject("attrs");
			boolean ok = true;
			for (Iterator<String> names = expressionKey == null ? null : expressionKey.keys(); names != null && names.hasNext();) {
				String name = names.next();
				ok &= expressionKey.getString(name).equals(attrs.optString(name));
			}
			for (Iterator<String> ids = expandName == null ? null : expandName.keys(); ids != null && ids.hasNext();) {
				String id = ids.next();
				String name = attributeName(id);
				ok &= name != null && Catalog.parseInt(expandName.opt(id), 0) == valueKey(name, attrs.optString(name));
			}
			if (ok) {
				list.add(product);
			}
		}
		return list;
	}

	/** The category list's own sorts: [{name, values:[{key:0,value:"全部"}, {key, value}...]}], at most 7. */
	JSONArray expandSorts(String cid) throws JSONException {
		List<JSONObject> scope = new ArrayList<JSONObject>();
		for (JSONObject product : catalog.products()) {
			if (catalog.inCategory(product, cid)) {
				scope.add(product);
			}
		}
		JSONArray sorts = new JSONArray();
		JSONArray attributes = data.getJSONArray("attributes");
		for (int i = 0; i < attributes.length() && sorts.length() < 7; i++) {
			String name = attributes.getJSONObject(i).getString("name");
			TreeSet<String> values = values(scope, name);
			if (values.isEmpty()) {
				continue;
			}
			JSONArray items = new JSONArray().put(new JSONObject().put("key", 0).put("value", "全部"));
			for (String value : values) {
				items.put(new JSONObject().put("key", valueKey(name, value)).put("value", value));
			}
			sorts.put(new JSONObject().put("name", name).put("values", items));
		}
		return sorts;
	}

	/** Keeps what matches the picked key of each sort, by position; key 0 picks all. */
	private List<JSONObject> byExpandSorts(List<JSONObject> products, JSONArray sorts, String[] keys) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : products) {
			boolean ok = true;
			for (int i = 0; i < keys.length && i < sorts.length(); i++) {
				int key = Catalog.parseInt(keys[i], 0);
				String name = sorts.getJSONObject(i).getString("name");
				ok &= key == 0 || key == valueKey(name, product.getJSONObject("attrs").optString(name));
			}
			if (ok) {
				list.add(product);
			}
		}
		return list;
	}

	private void sort(List<JSONObject> products, String sort, String keyword) throws JSONException {
		Comparator<JSONObject> bySales = Comparator.comparingInt(p -> -p.optInt("sales"));
		if (SALES.equals(sort)) {
			products.sort(bySales);
		} else if (PRICE_UP.equals(sort)) {
			products.sort(Comparator.comparingDouble(catalog::price));
		} else if (PRICE_DOWN.equals(sort)) {
			products.sort(Comparator.comparingDouble(p -> -catalog.price(p)));
		} else if (NEWEST.equals(sort)) {
			products.sort(Comparator.comparing((JSONObject p) -> p.optString("added")).reversed());
		} else if (keyword != null && !keyword.isEmpty()) {
			// relevance: the keyword in the name first, then the best sellers
			String word = keyword.toLowerCase(Locale.ROOT);
			products.sort(Comparator.comparingInt((JSONObject p) -> p.optString("name").toLowerCase(Locale.ROOT).contains(word) ? 0 : 1)
					.thenComparing(bySales));
		} else {
			products.sort(bySales);
		}
	}

	private JSONObject listReply(List<JSONObject> found, JSONObject body) throws JSONException {
		return new JSONObject().put("wareCount", String.valueOf(found.size())).put("regionIsTrue", true).put("selfIsTrue", true)
				.put("wareInfo", catalog.listItems(Catalog.page(found, body, 20)));
	}

	/** Suggestions for what is typed: hot words, category names, attribute values and names that contain it. */
	private JSONArray tips(String keyword) throws JSONException {
		JSONArray tips = new JSONArray();
		if (keyword.isEmpty()) {
			return tips;
		}
		TreeSet<String> words = new TreeSet<String>();
		JSONArray hot = data.getJSONArray("hotKeywords");
		for (int i = 0; i < hot.length(); i++) {
			words.add(hot.getString(i));
		}
		for (JSONObject category : catalog.children("0")) {
			words.add(category.getString("name"));
		}
		for (JSONObject product : catalog.products()) {
			words.add(catalog.category(product.getString("cid")).getString("name"));
			words.add(product.getJSONObject("attrs").getString("品牌"));
			words.add(product.getString("name"));
		}
		List<Object[]> found = new ArrayList<Object[]>();
		for (String word : words) {
			if (word.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
				int count = matches(word).size();
				if (count > 0) {
					found.add(new Object[] { word, count });
				}
			}
		}
		found.sort(Comparator.comparingInt((Object[] w) -> -(Integer) w[1]).thenComparingInt(w -> ((String) w[0]).length()));
		for (int i = 0; i < found.size() && i < 10; i++) {
			tips.put(new JSONObject().put("wname", found.get(i)[0]).put("tipNumber", found.get(i)[1]));
		}
		return tips;
	}

	/** The attribute's values among the products, sorted. */
	private static TreeSet<String> values(List<JSONObject> products, String name) throws JSONException {
		TreeSet<String> values = new TreeSet<String>();
		for (JSONObject product : products) {
			String value = product.getJSONObject("attrs").optString(name);
			if (!value.isEmpty()) {
				values.add(value);
			}
		}
		return values;
	}

	/** The key of a value: its 1-based place among all the attribute's values in the catalogue; 0 for none. */
	int valueKey(String name, String value) throws JSONException {
		int key = 1;
		for (String candidate : values(catalog.products(), name)) {
			if (candidate.equals(value)) {
				return key;
			}
			key++;
		}
		return 0;
	}

	private String attributeName(String id) throws JSONException {
		JSONArray attributes = data.getJSONArray("attributes");
		for (int i = 0; i < attributes.length(); i++) {
			if (attributes.getJSONObject(i).getString("id").equals(id)) {
				return attributes.getJSONObject(i).getString("name");
			}
		}
		return null;
	}

	private static String lastPart(String id) {
		String[] parts = id.split("-");
		return parts.length == 0 ? "" : parts[parts.length - 1];
	}

	private static JSONObject object(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String && ((String) value).trim().startsWith("{")) {
			return new JSONObject((String) value);
		}
		return null;
	}

	private static double parseDouble(Object value, double fallback) {
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (Exception e) {
			return fallback;
		}
	}
}
