/*
 * The replacement shop server's more dialog and web side (part of stubs/, see ShopServer): feedback,
 * about, version check, message subscriptions, function states and device registration (with the help
 * and register agreement pages' URLs), and the browser-URL function
 * (browserUrl: an action with its params -> the URL of a web page). The pages are plain HTML under
 * /web/ (texts in account.json "pages"), with the online-pay page of an order and the captcha image,
 * and the panic-buy help and client download pages under the paths that the client names.
 */
package shopserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import shopserver.Account.User;

public class More {

	private final ShopServer server;

	public More(ShopServer server) {
		this.server = server;
	}

	/** Absolute URL of a server path ("/web/..."); other URLs stay as they are. */
	static String url(ShopServer server, String path) throws JSONException {
		return path.startsWith("/") ? "http://" + server.host() + path : path;
	}

	void register() {
		Account a = Account.of(server);
		server.context("/web/", this::web);
		server.context("/help/", this::web);
		server.context("/download/", this::web);
		server.on("browserUrl", (s, b) -> {
			String action = b.optString("action");
			JSONObject params = b.optJSONObject("params");
			if (params == null) {
				params = new JSONObject();
			}
			String url;
			if ("to".equals(action)) {
				url = url(server, params.optString("to"));
			} else if ("pay".equals(action)) {
				url = url(server, "/web/pay?orderId=" + enc(params.optString("orderId")));
			} else {
				StringBuilder query = new StringBuilder();
				for (Iterator<String> keys = params.keys(); keys.hasNext();) {
					String key = keys.next();
					query.append(query.length() == 0 ? "?" : "&").append(enc(key)).append('=').append(enc(params.optString(key)));
				}
				url = url(server, "/web/page/" + enc(action) + query);
			}
			return new JSONObject().put("url", url);
		});
		server.on("feedBack", (s, b) -> {
			if (b.optString("content").trim().isEmpty()) {
				return new JSONObject().put("flag", false).put("message", "请填写反馈内容");
			}
			User user = Account.userOrNull(s);
			a.feedbacks.add(new JSONObject().put("user", user == null ? "" : user.name).put("type", b.optString("type"))
					.put("contact", b.optString("contact")).put("partner", b.optString("partner"))
					.put("content", b.optString("content")).put("time", Account.now()));
			return new JSONObject().put("flag", true).put("message", "感谢您的反馈");
		});
		server.on("about", (s, b) -> new JSONObject().put("iphoneVersion", a.data.optString("about")));
		server.on("version", (s, b) -> new JSONObject(a.data.getJSONObject("version").toString()));
		// the function states (none is signed or encrypted here); then the device registers and learns the help and agreement pages
		server.on("serverConfig", (s, b) -> new JSONObject().put("modules", new JSONObject()));
		server.on("regDevice", (s, b) -> new JSONObject().put("uuid", b.optString("uuid")).put("helpurl", url(server, "/web/page/help"))
				.put("regiterAgreementUrl", url(server, "/web/page/agreement")));
		// a referral (union and sub-union) gets its tracking id, which the submit then carries as "usid"
		server.on("cps", (s, b) -> {
			String usid = Account.md5("cps:" + b.optString("unionId") + ":" + b.optString("subunionId")).substring(0, 12);
			s.state.put("usid", usid);
			return new JSONObject().put("usid", usid);
		});
		server.on("msgCategoryList", (s, b) -> {
			User user = user(s, b);
			JSONArray categories = a.data.getJSONArray("messageCategories");
			JSONArray out = new JSONArray();
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.getJSONObject(i);
				Integer on = user == null ? null : user.subscriptions.get(c.getString("id"));
				out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
						.put("isSubcribe", on == null ? c.optInt("isSubcribe") : on));
			}
			return new JSONObject().put("scribeMsgs", out);
		});
		server.on("msgCategorySubscribe", (s, b) -> {
			User user = user(s, b);
			if (user == null) {
				return new JSONObject().put("code", "1").put("errMsg", "请先登录");
			}
			user.subscriptions.put(b.optString("id"), "1".equals(b.optString("isSubcribe")) ? 1 : 0);
			return new JSONObject().put("flag", true);
		});
	}

	private User user(ShopServer.Session s, JSONObject b) throws JSONException {
		User user = Account.userOrNull(s);
		if (user == null) {
			Account a = Account.of(server);
			user = a.byName(a.devices.get(b.optString("deviceToken")));
		}
		return user;
	}

	private static String enc(String text) {
		return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- the web pages

	private void web(HttpExchange exchange) throws IOException {
		try {
			page(exchange);
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void page(HttpExchange exchange) throws IOException, JSONException {
		Account a = Account.of(server);
		String path = exchange.getRequestURI().getPath();
		// the help and download pages that the client names by their own paths are pages too
		path = path.startsWith("/web/") ? path.substring("/web/".length()) : "page" + path;
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		try {
			if (path.equals("captcha")) {
				String code = a.captchas.get(query.getOrDefault("key", ""));
				if (code == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "image/png", Orders.captchaPng(code));
				}
				return;
			}
			String title;
			String body;
			if (path.startsWith("page/")) {
				String name = path.substring(5);
				JSONObject page = a.data.getJSONObject("pages").optJSONObject(name);
				title = page == null ? name : page.getString("title");
				body = page == null ? "<p>" + html(name) + "</p>" : page.getString("body");
			} else if (path.equals("pay") || path.equals("paid")) {
				String orderId = query.getOrDefault("orderId", "");
				Object[] entry = a.orderIndex.get(orderId);
				title = "在线支付";
				if (entry == null) {
					body = "<p>订单不存在</p>";
				} else if (path.equals("paid")) {
					body = "<p>" + html(Orders.pay(a, orderId)) + "</p>";
				} else {
					JSONObject order = (JSONObject) entry[1];
					body = "<p>订单号：" + html(orderId) + "</p><p>应付金额：￥" + html(order.getString("orderPrice")) + "</p><p>订单状态："
							+ html(order.getString("orderStatus")) + "</p>" + (Orders.WAIT_PAY.equals(order.getString("orderStatus"))
									? "<p><a id='pay' href='/web/paid?orderId=" + enc(orderId) + "'>确认支付</a></p>" : "");
				}
			} else if (path.equals("map")) {
				title = "自提点";
				body = "";
				JSONArray sites = a.data.getJSONArray("pickSites");
				for (int i = 0; i < sites.length(); i++) {
					JSONObject site = sites.getJSONObject(i);
					if (String.valueOf(site.getInt("Id")).equals(query.get("site"))) {
						body = "<p>" + html(site.getString("Name")) + "</p><p>" + html(site.getString("Address")) + "</p><p>经度 "
								+ html(site.optString("lng")) + "，纬度 " + html(site.optString("lat")) + "</p>";
					}
				}
			} else if (path.equals("comment")) {
				title = "评价晒单";
				body = "<p>订单 " + html(query.getOrDefault("orderId", "")) + " 已完成，欢迎在“评价晒单”中评价您购买的商品。</p>";
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			sendPage(exchange, title, body);
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Sends a page of the web side: the title as its heading above the body (HTML). */
	static void sendPage(HttpExchange exchange, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + html(title) + "</title></head><body><h2>"
				+ html(title) + "</h2>" + body + "</body></html>";
		send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
