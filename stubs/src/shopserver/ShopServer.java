/*
 * The replacement shop server: a small working stand-in for the shop's own server, which can't be had here.
 * It speaks the client's protocol (POST /client.action?functionId=X with the form body "body=<json>",
 * replies application/json {"code":"0",...}; images are GETs of the absolute URLs that it hands out) and
 * keeps a catalogue (stubs/data/catalog.json) and, per session cookie, the account, cart and orders.
 * It runs in-process for the start and the tests.
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {

	/** One server call: the session and the JSON body in, the reply's fields out ("code" is added when missing). */
	public interface Function {
		JSONObject call(Session session, JSONObject body) throws Exception;
	}

	/** What the server keeps for one client (one cookie). */
	public static class Session {
		public final String id;
		public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

		Session(String id) {
			this.id = id;
		}
	}

	public static final File DATA = new File(System.getProperty("shopserver.data", "stubs/data"));

	private final Map<String, Function> functions = new HashMap<String, Function>();
	private final Map<String, HttpHandler> contexts = new HashMap<String, HttpHandler>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final String key;
	private final Catalog catalog;
	private HttpServer server;
	private int sessionCounter;
	/** How many image GETs were served, by request URI. */
	public final Map<String, AtomicInteger> imageRequests = new ConcurrentHashMap<String, AtomicInteger>();

	public ShopServer() throws IOException {
		key = Long.toHexString(Double.doubleToLongBits(Math.random()));
		catalog = new Catalog(new File(DATA, "catalog.json"), this);
		on("key", (s, b) -> new JSONObject().put("key", Base64.getEncoder().encodeToString(invert(key.getBytes(StandardCharsets.UTF_8)))));
		catalog.register();
		new Account(this).register();
		new Cart(this).register();
		new Orders(this).register();
		new Personal(this).register();
		new More(this).register();
	}

	public void on(String functionId, Function function) {
		functions.put(functionId, function);
	}

	/** Adds a context (path prefix) of plain GETs beside /client.action, e.g. the web pages; before start(). */
	public void context(String path, HttpHandler handler) {
		contexts.put(path, handler);
	}

	public Catalog getCatalog() {
		return catalog;
	}

	/** Starts on a free port of this machine; returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/client.action", this::client);
		server.createContext("/img/", this::image);
		contexts.forEach(server::createContext);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Absolute URL of an image in stubs/data/images. */
	public String imageUrl(String name) {
		return "http://" + host() + "/img/" + name;
	}

	static byte[] invert(byte[] bytes) {
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = (byte) ~bytes[i];
		}
		return out;
	}

	private static Map<String, String> query(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The client signs a request of an encrypted module with hash = md5(body + key). */
	private boolean signed(String hash, String form) throws Exception {
		if (hash == null) {
			return true;
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest((raw(form) + key).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString().equals(hash);
	}

	private static String raw(String form) {
		return form.startsWith("body=") ? form.substring(5) : form;
	}

	/** The client sends "body=<raw json>"; a URL-encoded body is decoded. */
	static JSONObject body(String form) throws Exception {
		String body = raw(form).trim();
		if (body.isEmpty()) {
			return new JSONObject();
		}
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			return new JSONObject(URLDecoder.decode(body, StandardCharsets.UTF_8));
		}
	}

	private Session session(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				part = part.trim();
				if (part.startsWith("sid=") && sessions.containsKey(part.substring(4))) {
					return sessions.get(part.substring(4));
				}
			}
		}
		Session session;
		synchronized (this) {
			session = new Session("s" + (++sessionCounter) + Long.toHexString(System.nanoTime()));
		}
		sessions.put(session.id, session);
		exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session.id + "; Path=/");
		return session;
	}

	private void client(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
			String functionId = params.get("functionId");
			String form = read(exchange.getRequestBody());
			if (!form.contains("body=") && params.containsKey("body")) {
				form = "body=" + params.get("body");
			}
			Session session = session(exchange);
			Function function = functions.get(functionId);
			if (!signed(params.get("hash"), form)) {
				reply = new JSONObject().put("code", "1").put("errMsg", "hash");
			} else if (function == null) {
				reply = new JSONObject().put("code", "1").put("errMsg", "unknown functionId " + functionId);
			} else {
				reply = function.call(session, body(form));
				if (!reply.has("code")) {
					reply.put("code", "0");
				}
			}
		} catch (Exception e) {
			reply = null;
		}
		String text = reply != null ? reply.toString() : "{\"code\":\"1\",\"errMsg\":\"server error\"}";
		send(exchange, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange exchange) throws IOException {
		imageRequests.computeIfAbsent(exchange.getRequestURI().toString(), k -> new AtomicInteger()).incrementAndGet();
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File file = new File(new File(DATA, "images"), name);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "image/png", Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
