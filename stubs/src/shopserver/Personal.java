/*
 * The replacement shop server's personal centre (part of stubs/, see ShopServer): addresses (ordinary
 * receivers and easy-buy templates) with the region cascade, favourites, comments and shared orders,
 * messages and their push pull, coupons and gift cards, and the web entries of the centre's pages.
 * Everything belongs to the logged-in user (Account).
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.Account.User;
import shopserver.ShopServer.Session;

public class Personal {

	private final ShopServer server;

	public Personal(ShopServer server) {
		this.server = server;
	}

	void register() {
		registerAddresses();
		registerFavourites();
		registerComments();
		registerMessages();
		registerCards();
	}

	// ---------------------------------------------------------------- regions

	/** Provinces of the catalogue as the cascade sends them: [{Id,Name,IsSupCOD}]. */
	JSONArray provinces() throws JSONException {
		JSONArray catalog = server.getCatalog().provinces();
		JSONArray out = new JSONArray();
		for (int i = 0; catalog != null && i < catalog.length(); i++) {
			JSONObject p = catalog.getJSONObject(i);
			out.put(new JSONObject().put("Id", p.getInt("id")).put("Name", p.getString("name")).put("IsSupCOD", provinceCod(p.getInt("id"))));
		}
		return out;
	}

	JSONArray cities(int provinceId) throws JSONException {
		JSONObject province = server.getCatalog().province(provinceId);
		return areas(province == null ? null : province.optJSONArray("cities"), provinceCod(provinceId));
	}

	/** The counties of a city (areas of the cascade). */
	JSONArray areas(int cityId) throws JSONException {
		JSONArray catalog = server.getCatalog().provinces();
		for (int i = 0; catalog != null && i < catalog.length(); i++) {
			JSONArray cities = catalog.getJSONObject(i).optJSONArray("cities");
			for (int k = 0; cities != null && k < cities.length(); k++) {
				if (cities.getJSONObject(k).getInt("id") == cityId) {
					return areas(cities.getJSONObject(k).optJSONArray("counties"), provinceCod(catalog.getJSONObject(i).getInt("id")));
				}
			}
		}
		return new JSONArray();
	}

	/** Towns of a county: account.json "towns" (most counties have none). */
	JSONArray towns(int areaId) throws JSONException {
		JSONArray list = Account.of(server).data.getJSONObject("towns").optJSONArray(String.valueOf(areaId));
		return areas(list, true);
	}

	private static JSONArray areas(JSONArray list, boolean cod) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			out.put(new JSONObject().put("Id", o.has("Id") ? o.getInt("Id") : o.getInt("id"))
					.put("Name", o.has("Name") ? o.getString("Name") : o.getString("name")).put("IsSupCOD", cod));
		}
		return out;
	}

	/** Cash on delivery everywhere but in account.json "noCodProvinces". */
	boolean provinceCod(int provinceId) throws JSONException {
		JSONArray no = Account.of(server).data.optJSONArray("noCodProvinces");
		for (int i = 0; no != null && i < no.length(); i++) {
			if (no.optInt(i) == provinceId) {
				return false;
			}
		}
		return true;
	}

	private static String find(JSONArray list, int id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optInt("Id") == id) {
				return list.getJSONObject(i).optString("Name");
			}
		}
		return null;
	}

	/** "北京 朝阳区 三环以内" for the ids of a receiver. */
	String regionText(JSONObject r) throws JSONException {
		StringBuilder sb = new StringBuilder();
		int province = r.optInt("IdProvince", -1);
		int city = r.optInt("IdCity", r.optInt("City", -1));
		int area = r.optInt("IdArea", -1);
		int town = r.optInt("IdTown", -1);
		String[] names = { find(provinces(), province), province < 0 ? null : find(cities(province), city),
				city < 0 ? null : find(areas(city), area), area < 0 ? null : find(towns(area), town) };
		for (String name : names) {
			if (name != null) {
				sb.append(sb.length() > 0 ? " " : "").append(name);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- addresses

	private void registerAddresses() {
		ShopServer.Function regions = (s, b) -> {
			String action = b.optString("action");
			JSONArray areas;
			if ("GetCitys".equals(action)) {
				areas = cities(Account.parseInt(b.optString("IdProvince"), -1));
			} else if ("GetAreas".equals(action)) {
				areas = areas(Account.parseInt(b.optString("IdCity"), -1));
			} else if ("GetTowns".equals(action)) {
				areas = towns(Account.parseInt(b.optString("IdArea"), -1));
			} else {
				areas = provinces();
			}
			return new JSONObject().put("provinceInfo", new JSONObject().put("Areas", areas));
		};
		server.on("orderAddress", regions);
		server.on("easyBuyOrderAddress", regions);
		server.on("getAddressByPin", (s, b) -> {
			User user = Account.user(s);
			synchronized (user) {
				return new JSONObject().put("addressList", new JSONArray(user.addresses));
			}
		});
		server.on("addAddress", (s, b) -> {
			User user = Account.user(s);
			String error = checkReceiver(b);
			if (error != null) {
				return new JSONObject().put("addAddress", new JSONObject().put("Flag", false).put("Message", error));
			}
			JSONObject address = address(b, Account.of(server).nextId(), user);
			synchronized (user) {
				user.addresses.add(0, address);
			}
			return new JSONObject().put("addAddress", new JSONObject().put("Flag", true).put("Message", "添加成功")
					.put("Id", address.getLong("Id")));
		});
		server.on("updateAddress", (s, b) -> {
			User user = Account.user(s);
			String error = checkReceiver(b);
			long id = Cart.parseLong(b.opt("Id"));
			synchronized (user) {
				for (int i = 0; error == null && i < user.addresses.size(); i++) {
					if (user.addresses.get(i).getLong("Id") == id) {
						user.addresses.set(i, address(b, id, user));
						return new JSONObject().put("updateAddress", new JSONObject().put("Flag", true).put("Message", "修改成功"));
					}
				}
			}
			return new JSONObject().put("updateAddress", new JSONObject().put("Flag", false)
					.put("Message", error != null ? error : "地址不存在"));
		});
		server.on("delAddress", (s, b) -> {
			User user = Account.user(s);
			long id = Cart.parseLong(b.opt("addressId"));
			boolean removed;
			synchronized (user) {
				removed = user.addresses.removeIf(o -> o.optLong("Id") == id);
			}
			return new JSONObject().put("addressList", new JSONObject().put("Flag", removed));
		});
		server.on("getUserAddresses", (s, b) -> {
			User user = Account.user(s);
			JSONArray ordinary = new JSONArray();
			JSONArray easy = new JSONArray();
			synchronized (user) {
				for (JSONObject address : user.addresses) {
					ordinary.put(new JSONObject(address.toString()).put("Label", regionText(address)));
				}
				for (JSONObject template : user.templates) {
					easy.put(new JSONObject(template.toString()).put("Label", template.optString("templateName")));
				}
			}
			return new JSONObject().put("addressList", ordinary).put("easyaddressList", easy);
		});
		server.on("easyBuySetDefaultTemp", (s, b) -> {
			User user = Account.user(s);
			String id = b.optString("Id");
			boolean found = false;
			synchronized (user) {
				for (JSONObject template : user.templates) {
					found |= template.getString("Id").equals(id);
				}
				for (JSONObject template : user.templates) {
					if (found) {
						template.put("isDefault", template.getString("Id").equals(id) ? 1 : 0);
					}
				}
			}
			return new JSONObject().put("defaultTemplate", found ? "已设为默认地址" : "地址不存在");
		});
		server.on("delOrderTemp", (s, b) -> {
			User user = Account.user(s);
			String id = b.optString("Id");
			boolean removed;
			synchronized (user) {
				removed = user.templates.removeIf(o -> o.optString("Id").equals(id));
				if (removed && !user.templates.isEmpty() && user.templates.stream().noneMatch(o -> o.optInt("isDefault") == 1)) {
					user.templates.get(0).put("isDefault", 1);
				}
			}
			return new JSONObject().put("delOrderTemplate", new JSONObject().put("Flag", removed)
					.put("Message", removed ? "删除成功" : "地址不存在"));
		});
		server.on("easyBuyGetDefaultTemp", (s, b) -> {
			User user = Account.user(s);
			synchronized (user) {
				for (JSONObject template : user.templates) {
					if (template.optInt("isDefault") == 1) {
						return new JSONObject().put("defaultTemp", new JSONObject().put("Id", Integer.parseInt(template.getString("Id")))
								.put("Name", template.optString("templateName")).put("IsDefault", 1).put("TypeId", 1)
								.put("OrderNum", template.optInt("orders"))
								.put("Info", new JSONObject(template.toString()).put("IsCodInform", template.optInt("IsCodInform") == 1)));
					}
				}
			}
			return new JSONObject();
		});
		server.on("easyBuyAddOrderTemp", (s, b) -> saveTemplate(s, b, null));
		server.on("easyBuyModifyOrderTemp", (s, b) -> saveTemplate(s, b, b.optString("Id")));
	}

	static String checkReceiver(JSONObject r) throws JSONException {
		if (r.optString("Name").trim().isEmpty()) {
			return "请填写收货人姓名";
		}
		if (r.optString("Where").trim().isEmpty()) {
			return "请填写详细地址";
		}
		if (!r.optString("Mobile").trim().matches("1\\d{10}") && r.optString("Phone").trim().isEmpty()) {
			return "请填写正确的手机号码";
		}
		if (r.optInt("IdProvince", -1) <= 0) {
			return "请选择所在地区";
		}
		return null;
	}

	private static JSONObject address(JSONObject b, long id, User user) throws JSONException {
		int city = b.has("IdCity") ? b.optInt("IdCity") : b.optInt("City");
		return new JSONObject().put("Id", id).put("Pin", user.pin).put("Name", b.optString("Name").trim())
				.put("Mobile", b.optString("Mobile").trim()).put("Phone", b.optString("Phone")).put("Where", b.optString("Where").trim())
				.put("Zip", b.optString("Zip")).put("Email", b.optString("Email")).put("IdProvince", b.optInt("IdProvince"))
				.put("City", city).put("IdCity", city).put("IdArea", b.optInt("IdArea")).put("IdTown", b.optInt("IdTown", 0))
				.put("TypeId", b.optInt("TypeId", 0));
	}

	private JSONObject saveTemplate(Session s, JSONObject b, String id) throws JSONException {
		User user = Account.user(s);
		Account a = Account.of(server);
		JSONObject order = Account.object(b, "OrderStr");
		String error = checkReceiver(order);
		if (error == null && order.optInt("IdPaymentType", -1) <= 0) {
			error = "请选择支付方式";
		}
		if (error == null && order.optInt("IdInvoiceHeaderType") == 5 && order.optString("CompanyName").trim().isEmpty()) {
			error = "请填写单位名称";
		}
		if (error != null) {
			return new JSONObject().put("createTemp", new JSONObject().put("Flag", false).put("Message", error));
		}
		JSONObject template = new JSONObject(order.toString());
		template.put("templateName", b.optString("templateName", order.optString("Name")));
		template.put("IdPaymentTypeName", name(a.data.getJSONArray("payments"), order.optInt("IdPaymentType")));
		template.put("IdInvoiceTypeName", name(a.data.getJSONArray("invoiceTypes"), order.optInt("IdInvoiceType")));
		if (template.opt("IsCodInform") instanceof Boolean) {
			template.put("IsCodInform", template.getBoolean("IsCodInform") ? 1 : 0);
		}
		template.put("TypeId", 1);
		synchronized (user) {
			if (id != null) {
				for (JSONObject old : user.templates) {
					if (old.getString("Id").equals(id)) {
						template.put("Id", id).put("isDefault", old.optInt("isDefault"));
						user.templates.set(user.templates.indexOf(old), template);
						return new JSONObject().put("createTemp", new JSONObject().put("Flag", true).put("Message", "修改成功"));
					}
				}
				return new JSONObject().put("createTemp", new JSONObject().put("Flag", false).put("Message", "地址不存在"));
			}
			template.put("Id", String.valueOf(a.nextId())).put("isDefault", user.templates.isEmpty() ? 1 : 0);
			user.templates.add(template);
		}
		return new JSONObject().put("createTemp", new JSONObject().put("Flag", true).put("Message", "保存成功"));
	}

	static String name(JSONArray list, int id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optInt("Id") == id) {
				return list.getJSONObject(i).optString("Name");
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- favourites

	private void registerFavourites() {
		server.on("addFavorite", (s, b) -> {
			User user = Account.user(s);
			long wareId = Cart.parseLong(b.opt("wareId"));
			JSONObject product = Cart.product(server, wareId);
			if (product == null) {
				return new JSONObject().put("flag", false).put("message", "商品不存在");
			}
			synchronized (user) {
				for (JSONObject f : user.favourites) {
					if (f.getLong("wareId") == wareId) {
						return new JSONObject().put("flag", false).put("message", "该商品已在您的收藏夹中");
					}
				}
				user.favourites.add(0, new JSONObject().put("fid", String.valueOf(Account.of(server).nextId()))
						.put("wareId", wareId).put("addMs", System.currentTimeMillis()).put("addTime", Account.now())
						.put("price", product.optString("jdPrice")));
			}
			return new JSONObject().put("flag", true).put("message", "收藏成功");
		});
		server.on("favoriteList", (s, b) -> favourites(s, b, 0));
		server.on("dropFavoriteList", (s, b) -> favourites(s, b, 1));
		server.on("newFavoriteList", (s, b) -> favourites(s, b, 2));
		server.on("cancelFavorite", (s, b) -> {
			User user = Account.user(s);
			String fid = b.optString("fid");
			boolean removed;
			synchronized (user) {
				removed = user.favourites.removeIf(f -> f.optString("fid").equals(fid));
			}
			return new JSONObject().put("flag", removed).put("message", removed ? "已取消收藏" : "该收藏不存在");
		});
	}

	/** kind 0 all, 1 price dropped since added, 2 added within the last 7 days; always under "favoriteList". */
	private JSONObject favourites(Session s, JSONObject b, int kind) throws JSONException {
		User user = Account.user(s);
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (user) {
			for (JSONObject f : user.favourites) {
				JSONObject product = Cart.product(server, f.getLong("wareId"));
				if (product == null) {
					continue;
				}
				long now = Account.cents(product.optString("jdPrice"));
				if (kind == 1 && !(now >= 0 && now < Account.cents(f.optString("price")))) {
					continue;
				}
				if (kind == 2 && System.currentTimeMillis() - f.getLong("addMs") > 7L * 24 * 3600 * 1000) {
					continue;
				}
				list.add(new JSONObject().put("wareId", f.getLong("wareId")).put("fid", f.getString("fid"))
						.put("wname", product.optString("wname")).put("adword", product.optString("adword"))
						.put("imageurl", product.optString("imageurl")).put("jdPrice", product.optString("jdPrice"))
						.put("totalEvaluation", product.optString("totalEvaluation", "0"))
						.put("isBook", product.optBoolean("isBook")).put("addTime", f.optString("addTime")));
			}
		}
		return new JSONObject().put("favoriteList", Account.page(list, b));
	}

	// ---------------------------------------------------------------- comments

	private void registerComments() {
		server.on("orderWares", (s, b) -> {
			User user = Account.user(s);
			List<JSONObject> wares = new ArrayList<JSONObject>();
			synchronized (user) {
				for (JSONObject order : user.orders) {
					if (Orders.CANCELLED.equals(order.getString("orderStatus"))) {
						continue;
					}
					JSONArray items = order.getJSONArray("wareInfoList");
					for (int i = 0; i < items.length(); i++) {
						JSONObject ware = items.getJSONObject(i);
						JSONObject product = Cart.product(server, ware.getLong("wareId"));
						wares.add(new JSONObject().put("wareId", ware.getLong("wareId")).put("wname", ware.getString("wname"))
								.put("imageurl", ware.optString("imageurl")).put("orderId", order.getString("orderId"))
								.put("isBook", product != null && product.optBoolean("isBook")));
					}
				}
			}
			return new JSONObject().put("orderWares", Account.page(wares, b));
		});
		server.on("adjustOrder", (s, b) -> {
			User user = Account.user(s);
			String type = b.optString("type", "1");
			long wareId = Cart.parseLong(b.opt("wareId"));
			String orderId = b.optString("orderId");
			synchronized (user) {
				if (Orders.find(user, orderId) == null) {
					return new JSONObject().put("flag", false).put("message", "订单不存在");
				}
				if (comment(user, orderId, wareId, type) != null) {
					return new JSONObject().put("flag", false).put("message", "2".equals(type) ? "您已晒过该商品" : "您已评价过该商品");
				}
			}
			return new JSONObject().put("flag", true).put("message", "");
		});
		server.on("saveComment", (s, b) -> {
			User user = Account.user(s);
			long wareId = Cart.parseLong(b.opt("wareId"));
			int score = Account.parseInt(b.optString("score"), 0);
			if (b.optString("content").trim().isEmpty() || score < 1 || score > 5) {
				return new JSONObject().put("flag", false).put("saveComment", "请填写评价内容并打分");
			}
			synchronized (user) {
				for (JSONObject order : user.orders) {
					if (!Orders.CANCELLED.equals(order.getString("orderStatus")) && Orders.hasWare(order, wareId)
							&& comment(user, order.getString("orderId"), wareId, "1") == null) {
						user.comments.add(new JSONObject().put("type", "1").put("orderId", order.getString("orderId"))
								.put("wareId", wareId).put("title", b.optString("title")).put("score", score)
								.put("pros", b.optString("prop")).put("cons", b.optString("cons"))
								.put("content", b.optString("content")).put("time", Account.now()));
						server.getCatalog().addComment(wareId, new JSONObject().put("userName", user.nickName)
								.put("userClass", user.level).put("title", b.optString("title")).put("pros", b.optString("prop"))
								.put("cons", b.optString("cons")).put("content", b.optString("content")).put("score", score)
								.put("insertTime", Account.now()));
						return new JSONObject().put("flag", true).put("saveComment", "评价成功");
					}
				}
			}
			return new JSONObject().put("flag", false).put("saveComment", "没有可评价的订单");
		});
		server.on("saveCommentOrder", (s, b) -> {
			User user = Account.user(s);
			long wareId = Cart.parseLong(b.opt("wareId"));
			String orderId = b.optString("orderId");
			if (b.optString("content").trim().isEmpty()) {
				return new JSONObject().put("flag", false).put("saveComment", "请填写晒单内容");
			}
			JSONArray images = b.optJSONArray("imgArray");
			int bytes = 0;
			for (int i = 0; images != null && i < images.length(); i++) {
				bytes += java.util.Base64.getMimeDecoder().decode(images.getString(i)).length;
			}
			synchronized (user) {
				JSONObject order = Orders.find(user, orderId);
				if (order == null || !Orders.hasWare(order, wareId)) {
					return new JSONObject().put("flag", false).put("saveComment", "订单中没有该商品");
				}
				if (comment(user, orderId, wareId, "2") != null) {
					return new JSONObject().put("flag", false).put("saveComment", "您已晒过该商品");
				}
				user.comments.add(new JSONObject().put("type", "2").put("orderId", orderId).put("wareId", wareId)
						.put("title", b.optString("title")).put("content", b.optString("content"))
						.put("images", images == null ? 0 : images.length()).put("imageBytes", bytes).put("time", Account.now()));
			}
			// the catalogue lists share posts with image files of its own; the uploaded photos are only counted
			server.getCatalog().addShare(wareId, new JSONObject().put("id", "u" + Account.of(server).nextId())
					.put("title", b.optString("title")).put("userId", user.nickName).put("creationTime", Account.now())
					.put("content", b.optString("content")).put("images", new JSONArray()).put("replies", new JSONArray()));
			return new JSONObject().put("flag", true).put("saveComment", "晒单成功");
		});
	}

	static JSONObject comment(User user, String orderId, long wareId, String type) throws JSONException {
		for (JSONObject c : user.comments) {
			if (c.getString("orderId").equals(orderId) && c.getLong("wareId") == wareId && c.getString("type").equals(type)) {
				return c;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- messages and push

	private void registerMessages() {
		Account a = Account.of(server);
		server.on("allListAndDetail", (s, b) -> {
			User user = Account.user(s);
			String types = "," + b.optString("msgType") + ",";
			JSONArray list = new JSONArray();
			synchronized (user) {
				for (JSONObject m : user.messages) {
					if (types.length() > 2 && !types.contains("," + m.getInt("type") + ",")) {
						continue;
					}
					list.put(item(m));
				}
			}
			return new JSONObject().put("msgList", list);
		});
		server.on("setMsgReaded", (s, b) -> {
			User user = deviceUser(s, b);
			if (user == null) {
				return new JSONObject();
			}
			String ids = "," + b.optString("msgIds") + ",";
			int n = 0;
			synchronized (user) {
				for (JSONObject m : user.messages) {
					if (ids.length() <= 2 || ids.contains("," + m.getString("msgId") + ",")) {
						n += m.getInt("status") == 0 ? 1 : 0;
						m.put("status", 1);
					}
				}
			}
			return new JSONObject().put("readCount", n);
		});
		server.on("msgDetail", (s, b) -> {
			User user = deviceUser(s, b);
			if (user != null) {
				synchronized (user) {
					for (JSONObject m : user.messages) {
						if (m.getString("msgId").equals(b.optString("msgId"))) {
							m.put("status", 1);
							return new JSONObject().put("msgDetail", item(m));
						}
					}
				}
			}
			return new JSONObject().put("code", "1").put("errMsg", "消息不存在");
		});
		server.on("regDeviceToken", (s, b) -> {
			String token = Account.md5("device:" + b.optString("deviceId") + ":" + server.hashCode());
			a.devices.putIfAbsent(token, "");
			return new JSONObject().put("deviceToken", token);
		});
		server.on("bindUser", (s, b) -> {
			User user = Account.user(s);
			String token = b.optString("deviceToken");
			if (token.isEmpty()) {
				return new JSONObject().put("code", "1").put("errMsg", "没有设备标识");
			}
			a.devices.put(token, user.name);
			return new JSONObject();
		});
		server.on("unBindUser", (s, b) -> {
			if (!b.optString("deviceToken").isEmpty()) {
				a.devices.put(b.optString("deviceToken"), "");
			}
			return new JSONObject();
		});
		server.on("msgSummaryList", (s, b) -> {
			User user = deviceUser(s, b);
			JSONArray list = new JSONArray();
			long since = Cart.parseLong(b.opt("lastReadTime"));
			if (user != null) {
				synchronized (user) {
					for (JSONObject m : user.messages) {
						Integer subscribed = user.subscriptions.get(String.valueOf(m.getInt("type")));
						if (m.getInt("status") == 0 && m.getLong("createdMs") > since && (subscribed == null || subscribed == 1)) {
							list.put(new JSONObject().put("title", m.getString("title")).put("content", m.getString("content"))
									.put("created", m.getString("created")).put("forward", "msgDetail")
									.put("forwardId", m.getString("msgId")).put("forwardType", m.getInt("type")));
						}
					}
				}
			}
			return new JSONObject().put("msgList", list);
		});
		server.on("msgUnReadIdList", (s, b) -> {
			User user = deviceUser(s, b);
			JSONArray ids = new JSONArray();
			if (user != null) {
				synchronized (user) {
					for (JSONObject m : user.messages) {
						if (m.getInt("status") == 0) {
							ids.put(m.getString("msgId"));
						}
					}
				}
			}
			return new JSONObject().put("msgIds", ids).put("issued", ids.length());
		});
	}

	/** The session's user, else the user bound to the body's device token. */
	private User deviceUser(Session s, JSONObject b) throws JSONException {
		User user = Account.userOrNull(s);
		if (user == null) {
			Account a = Account.of(server);
			user = a.byName(a.devices.get(b.optString("deviceToken")));
		}
		return user;
	}

	private JSONObject item(JSONObject m) throws JSONException {
		JSONObject common = new JSONObject();
		for (String key : new String[] { "msgId", "title", "content", "created", "pin", "status", "type" }) {
			common.put(key, m.get(key));
		}
		JSONObject item = new JSONObject().put("common", common);
		if (m.has("others")) {
			// a product's message (types 1, 5, 6) shows the name and image that the catalogue has for its wareId
			JSONObject product = server.getCatalog().product(m.getJSONObject("others").optLong("wareId"));
			if (product != null) {
				m.getJSONObject("others").put("wname", product.getString("name")).put("imageurl", server.imageUrl(product.getString("image")));
			}
			item.put("others", m.get("others"));
		}
		return item;
	}

	// ---------------------------------------------------------------- coupons and gift cards

	static List<JSONObject> usableCoupons(User user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String today = Account.day(0);
		for (JSONObject c : user.coupons) {
			if (!c.optBoolean("used") && c.getString("endTime").compareTo(today) >= 0) {
				list.add(c);
			}
		}
		return list;
	}

	static List<JSONObject> usableGiftCards(User user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String today = Account.day(0);
		for (JSONObject c : user.giftCards) {
			if (Account.cents(c.getString("balance")) > 0 && c.getString("endTime").compareTo(today) >= 0) {
				list.add(c);
			}
		}
		return list;
	}

	private void registerCards() {
		server.on("couponList", (s, b) -> {
			User user = Account.user(s);
			List<JSONObject> list = new ArrayList<JSONObject>();
			synchronized (user) {
				for (JSONObject c : usableCoupons(user)) {
					list.add(new JSONObject().put("id", c.getString("id")).put("money", c.getString("money"))
							.put("consumption", c.getString("quota")).put("scope", c.optString("scope"))
							.put("typeName", c.getInt("type") == 0 ? "现金券" : "满减券")
							.put("startTime", c.getString("startTime")).put("endTime", c.getString("endTime")));
				}
			}
			return new JSONObject().put("couponList", Account.page(list, b));
		});
		server.on("giftCardList", (s, b) -> {
			User user = Account.user(s);
			List<JSONObject> list = new ArrayList<JSONObject>();
			synchronized (user) {
				for (JSONObject c : usableGiftCards(user)) {
					list.add(new JSONObject().put("id", c.getString("id")).put("balance", c.getString("balance"))
							.put("faceValue", c.getString("faceValue")).put("fromTime", c.getString("fromTime"))
							.put("endTime", c.getString("endTime")).put("scope", c.optString("scope")));
				}
			}
			return new JSONObject().put("giftCards", Account.page(list, b));
		});
		server.on("jdHomeShowItem", (s, b) -> {
			JSONArray items = Account.of(server).data.getJSONObject("showItems").optJSONArray(b.optString("type"));
			JSONArray out = new JSONArray();
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				out.put(new JSONObject().put("url", More.url(server, item.getString("url"))).put("functionId", item.getString("functionId")));
			}
			return new JSONObject().put("subItemList", out);
		});
	}
}
