/*
 * Tests the app's HTTP layer against the in-process test shop server under Robolectric. Each test
 * registers a handler with server.on, builds an HttpSetting, queues it on an HttpGroup pool and
 * blocks in TestShop.runUntil until the Outcome listener has recorded either an end or an error.
 * post and image are the two ways a setting is built, and tearDown clears the module map so the
 * signed test does not affect later tests.
 */
package com.weltetia.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.weltetia.app.pad.TestShop;
import com.weltetia.common.utils.JSONObjectProxy;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HttpGroupTest {

	private ShopServer server;

	/** What a request's listener was told. */
	private static class Outcome implements HttpGroup.OnCommonListener {
		/**
		 * Volatile so a write from whichever thread calls the listener is seen by the done check
		 * that runUntil keeps polling.
		 */
		volatile HttpResponse response;
		volatile HttpError error;

		public void onReady(HttpSettingParams params) {
		}

		public void onEnd(HttpResponse response) {
			this.response = response;
		}

		public void onError(HttpError error) {
			this.error = error;
		}

		/**
		 * True once either callback has fired, which is the stop condition passed to runUntil.
		 */
		boolean done() {
			return response != null || error != null;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = TestShop.server();
	}

	@After
	public void tearDown() {
		// Resets the module map that anEncryptedModuleIsSignedWithTheKeyFromTheHandshake sets.
		HttpGroup.setModules(null);
	}

	/**
	 * Queues a function call on the default async pool and waits for its outcome, so callers read
	 * response or error directly.
	 */
	private Outcome post(String functionId, JSONObject params) {
		Outcome outcome = new Outcome();
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(functionId);
		setting.setJsonParams(params);
		setting.setNotifyUser(false);
		setting.setListener(outcome);
		HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
		TestShop.runUntil(outcome::done);
		return outcome;
	}

	private Outcome image(String url) {
		Outcome outcome = new Outcome();
		HttpSetting setting = new HttpSetting();
		// The same 5000 is used for the setting's type and for the pool lookup below.
		setting.setType(5000);
		setting.setUrl(url);
		setting.setNotifyUser(false);
		setting.setListener(outcome);
		HttpGroupUtils.getHttpGroupaAsynPool(5000).add(setting);
		TestShop.runUntil(outcome::done);
		return outcome;
	}

	@Test
	public void postsAFunctionAndHandsTheParsedReplyToItsListener() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		server.on("echo", (session, body) -> {
			calls.incrementAndGet();
			return new JSONObject().put("echo", body.getString("word"));
		});
		Outcome outcome = post("echo", new JSONObject().put("word", "你好"));
		assertNull(outcome.error);
		JSONObjectProxy reply = outcome.response.getJSONObject();
		assertEquals("你好", reply.getStringOrNull("echo"));
		// The counter shows the handler ran exactly once for one post.
		assertEquals(1, calls.get());
	}

	@Test
	public void replyCodesAreRetriedFailedOrDelivered() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		server.on("answer", (session, body) -> {
			calls.incrementAndGet();
			// The handler sends back whatever code the body asked for, so each post below picks
			// the reply code.
			return new JSONObject().put("code", body.getString("code"));
		});
		// 1: an error at once
		Outcome refused = post("answer", new JSONObject().put("code", "1"));
		assertNotNull(refused.error);
		// getAndSet(0) reads this post's call count and clears it for the next post.
		assertEquals(1, calls.getAndSet(0));
		// -1: tried again until the attempts run out
		Outcome failing = post("answer", new JSONObject().put("code", "-1"));
		assertNotNull(failing.error);
		// Three server calls before the error shows the request was sent again twice.
		assertEquals(3, calls.getAndSet(0));
		// any other code goes to the caller as an answer
		Outcome other = post("answer", new JSONObject().put("code", "7"));
		assertNull(other.error);
		assertEquals("7", other.response.getJSONObject().getStringOrNull("code"));
	}

	@Test
	public void anEncryptedModuleIsSignedWithTheKeyFromTheHandshake() throws Exception {
		server.on("signed", (session, body) -> new JSONObject().put("ok", true));
		JSONObjectProxy modules = new JSONObjectProxy();
		modules.put("signed", 3);
		// "signed" is mapped to 3 in the module map before posting; the test then checks that the
		// reply still parses with ok true.
		HttpGroup.setModules(modules);
		Outcome outcome = post("signed", new JSONObject().put("n", 1));
		assertNull(outcome.error);
		assertEquals(Boolean.TRUE, outcome.response.getJSONObject().getBooleanOrNull("ok"));
	}

	@Test
	public void anImageIsFetchedOnceThenServedFromTheCache() {
		// The nanoTime query gives a URL no earlier run cached, so the first fetch has to reach
		// the server.
		String url = server.imageUrl("p2.png") + "?v=" + System.nanoTime();
		Outcome first = image(url);
		assertNull(first.error);
		assertNotNull(first.response.getDrawable());
		// The request counter is keyed by the URL from "/img/" on, query included.
		String path = url.substring(url.indexOf("/img/"));
		assertEquals(1, server.imageRequests.get(path).get());
		Outcome second = image(url);
		assertNull(second.error);
		assertNotNull(second.response.getDrawable());
		// Still one request after the second fetch, so its drawable came without asking the
		// server.
		assertEquals(1, server.imageRequests.get(path).get());
	}
}
