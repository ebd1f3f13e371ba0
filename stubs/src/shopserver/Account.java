/*
 * The replacement shop server's accounts (part of stubs/, see ShopServer): registered users are kept
 * server-wide (name -> md5 of the password) with everything that belongs to them (addresses, orders,
 * favourites, comments, messages, coupons, gift cards, balance); a session holds the logged-in user.
 * stubs/data/account.json gives the seed users, what a new account starts with, and the fixed lists
 * (regions, payment and shipment ways, invoice kinds, web pages) that the other parts read.
 */
package shopserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.Session;

public class Account {

	private static final Map<ShopServer, Account> ALL = Collections.synchronizedMap(new WeakHashMap<ShopServer, Account>());

	/** One registered user and what the server keeps for him. Guard changes with synchronized (user). */
	public static class User {
		public final String name;
		public final String pin;
		public String md5;
		public String payMd5;
		public String nickName;
		public String email;
		public String level;
		public long balance;
		public int beans;
		public String score;
		public String avatar;
		public final List<JSONObject> addresses = new ArrayList<JSONObject>();
		public final List<JSONObject> templates = new ArrayList<JSONObject>();
		public final List<JSONObject> orders = new ArrayList<JSONObject>();
		public final List<JSONObject> favourites = new ArrayList<JSONObject>();
		public final List<JSONObject> comments = new ArrayList<JSONObject>();
		public final List<JSONObject> messages = new ArrayList<JSONObject>();
		public final List<JSONObject> coupons = new ArrayList<JSONObject>();
		public final List<JSONObject> giftCards = new ArrayList<JSONObject>();
		public final Map<String, Integer> subscriptions = new ConcurrentHashMap<String, Integer>();
		/** The OrderStr of the last submitted order: the next order starts from it. */
		public JSONObject lastOrder;
		/** Submit times (ms), for the captcha rule. */
		public final List<Long> submits = new ArrayList<Long>();

		User(String name, String md5) {
			this.name = name;
			this.pin = name;
			this.md5 = md5;
			this.payMd5 = md5;
		}
	}

	final ShopServer server;
	final JSONObject data;
	private final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** Every order by id, with its user: the web pages (pay) have no session. */
	final Map<String, Object[]> orderIndex = new ConcurrentHashMap<String, Object[]>();
	/** Captcha key -> code. */
	final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	/** Device token -> user name ("" while unbound). */
	final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	/** Feedback sent from the more dialog. */
	final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final AtomicLong ids = new AtomicLong(1000);

	/** Loads account.json; the first one made for a server is the one that all parts share (see of). */
	public Account(ShopServer server) throws IOException {
		this.server = server;
		File file = new File(ShopServer.DATA, "account.json");
		try {
			this.data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONArray seeds = data.optJSONArray("users");
			for (int i = 0; seeds != null && i < seeds.length(); i++) {
				JSONObject seed = seeds.getJSONObject(i);
				User user = create(seed.getString("name"), md5(seed.getString("password")));
				user.nickName = seed.optString("nickName", user.name);
				messages(user, seed.optJSONArray("messages"));
			}
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
		synchronized (ALL) {
			if (!ALL.containsKey(server)) {
				ALL.put(server, this);
			}
		}
	}

	/** The accounts of this server (made on first use). */
	public static Account of(ShopServer server) {
		synchronized (ALL) {
			if (!ALL.containsKey(server)) {
				try {
					new Account(server);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			return ALL.get(server);
		}
	}

	void register() {
		final Account a = of(server);
		server.on("login", (s, b) -> {
			String name = b.optString("loginname").trim();
			User user = a.users.get(name);
			JSONObject info = new JSONObject();
			if (user == null) {
				info.put("failure", "账户名不存在");
			} else if (!user.md5.equalsIgnoreCase(b.optString("loginpwd"))) {
				info.put("failure", "密码错误，请重新输入");
			} else {
				s.state.put("user", user);
				info.put("success", "登录成功");
				return new JSONObject().put("logInfo", new JSONArray().put(info)).put("oldpin", user.pin);
			}
			return new JSONObject().put("logInfo", new JSONArray().put(info));
		});
		server.on("register", (s, b) -> {
			String name = b.optString("username").trim();
			String pwd = b.optString("pwd");
			String error = null;
			if (name.length() < 4 || name.length() > 20) {
				error = "用户名长度应为4-20个字符";
			} else if (a.users.containsKey(name)) {
				error = "该用户名已被注册";
			} else if (pwd.length() < 6 || pwd.length() > 20) {
				error = "密码长度应为6-20个字符";
			} else if (!pwd.equals(b.optString("pwd2"))) {
				error = "两次输入的密码不一致";
			} else if (!b.optString("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				error = "邮箱格式不正确";
			}
			JSONObject info = new JSONObject();
			if (error != null) {
				info.put("info", error);
			} else {
				User user = a.create(name, md5(pwd));
				user.email = b.optString("mail");
				info.put("success", "注册成功");
			}
			return new JSONObject().put("regInfo", new JSONArray().put(info));
		});
		server.on("newUserInfo", (s, b) -> {
			User user = user(s);
			JSONObject sns = new JSONObject().put("unickName", user.nickName).put("uclass", user.level);
			if (user.avatar != null) {
				sns.put("imgUrl", server.imageUrl(user.avatar));
			}
			JSONArray labels = new JSONArray();
			synchronized (user) {
				labels.put(label("jingBean", "商城豆", user.beans));
				labels.put(label("balance", "余额", (int) (user.balance / 100)));
				labels.put(label("coupon", "优惠券", Personal.usableCoupons(user).size()));
				labels.put(label("giftCard", "礼品卡", Personal.usableGiftCards(user).size()));
			}
			return new JSONObject().put("userInfoSns", sns).put("labels", labels).put("score", user.score);
		});
		server.on("userInfo", (s, b) -> {
			User user = user(s);
			return new JSONObject().put("userInfo", new JSONObject().put("pin", user.pin).put("unickName", user.nickName)
					.put("uclass", user.level).put("email", user.email == null ? "" : user.email)
					.put("balance", money(user.balance)).put("jingBean", user.beans).put("score", user.score));
		});
		server.on("getCouponAndBalance", (s, b) -> {
			User user = user(s);
			synchronized (user) {
				return new JSONObject().put("balance", money(user.balance))
						.put("couponCount", Personal.usableCoupons(user).size())
						.put("giftCardCount", Personal.usableGiftCards(user).size());
			}
		});
	}

	private static JSONObject label(String key, String name, int amount) throws JSONException {
		return new JSONObject().put("key", key).put("name", name).put("amount", amount);
	}

	/** A new account with what account.json "newAccount" gives. */
	User create(String name, String md5) throws JSONException {
		User user = new User(name, md5);
		JSONObject seed = data.getJSONObject("newAccount");
		user.nickName = name;
		user.level = seed.optString("level");
		user.balance = cents(seed.optString("balance", "0"));
		user.beans = seed.optInt("beans");
		user.score = seed.optString("score", "0");
		user.avatar = seed.optString("avatar", null);
		JSONArray coupons = seed.optJSONArray("coupons");
		for (int i = 0; coupons != null && i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			user.coupons.add(new JSONObject().put("id", String.valueOf(nextId())).put("type", c.getInt("type"))
					.put("money", c.getString("money")).put("quota", c.optString("quota", "0.00"))
					.put("scope", c.optString("scope")).put("startTime", day(0)).put("endTime", day(c.optInt("days", 30)))
					.put("used", false));
		}
		JSONArray cards = seed.optJSONArray("giftCards");
		for (int i = 0; cards != null && i < cards.length(); i++) {
			JSONObject c = cards.getJSONObject(i);
			String id = String.valueOf(nextId());
			user.giftCards.add(new JSONObject().put("id", id).put("key", md5(name + id).substring(0, 16).toUpperCase())
					.put("faceValue", c.getString("faceValue")).put("balance", c.getString("faceValue"))
					.put("scope", c.optString("scope")).put("fromTime", day(0)).put("endTime", day(c.optInt("days", 365))));
		}
		JSONArray categories = data.optJSONArray("messageCategories");
		for (int i = 0; categories != null && i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			user.subscriptions.put(c.getString("id"), c.optInt("isSubcribe"));
		}
		messages(user, seed.optJSONArray("messages"));
		users.put(name, user);
		return user;
	}

	/** Adds the seed's messages (each with its type's "others", if any) for the user. */
	private void messages(User user, JSONArray messages) throws JSONException {
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			message(user, m.getInt("type"), m.getString("title"), m.getString("content"), m.optJSONObject("others"));
		}
	}

	/** Adds a message for the user (status 0 = unread). */
	JSONObject message(User user, int type, String title, String content, JSONObject others) throws JSONException {
		JSONObject message = new JSONObject().put("msgId", type + "_" + nextId()).put("title", title).put("content", content)
				.put("created", now()).put("createdMs", System.currentTimeMillis()).put("pin", user.pin).put("status", 0)
				.put("type", type);
		if (others != null) {
			message.put("others", others);
		}
		synchronized (user) {
			user.messages.add(0, message);
		}
		return message;
	}

	/** The logged-in user of the session; throws (reply code 1) without one. */
	static User user(Session session) {
		User user = (User) session.state.get("user");
		if (user == null) {
			throw new IllegalStateException("请先登录");
		}
		return user;
	}

	static User userOrNull(Session session) {
		return (User) session.state.get("user");
	}

	User byName(String name) {
		return name == null ? null : users.get(name);
	}

	long nextId() {
		return ids.incrementAndGet();
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "12.50" -> 1250; anything that is no number -> -1. */
	static long cents(String money) {
		try {
			return new java.math.BigDecimal(money.trim()).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValue();
		} catch (Exception e) {
			return -1;
		}
	}

	/** 1250 -> "12.50". */
	static String money(long cents) {
		return java.math.BigDecimal.valueOf(cents, 2).toPlainString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The date offset days from today. */
	static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 24L * 3600 * 1000));
	}

	/** The body value as an object: the client sends CartStr/OrderStr as objects or as JSON strings. */
	static JSONObject object(JSONObject body, String key) throws JSONException {
		Object value = body.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String && ((String) value).trim().startsWith("{")) {
			return new JSONObject((String) value);
		}
		return new JSONObject();
	}

	/** Page of a list: the client's NextPageLoader sends "page" and "pagesize" (strings). */
	static JSONArray page(List<JSONObject> all, JSONObject body) throws JSONException {
		int page = Math.max(1, parseInt(body.optString("page", "1"), 1));
		int size = Math.max(1, parseInt(body.optString("pagesize", "1000"), 1000));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	static int parseInt(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}
}
