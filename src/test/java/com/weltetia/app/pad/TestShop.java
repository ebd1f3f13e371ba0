package com.weltetia.app.pad;

import static org.robolectric.Shadows.shadowOf;

import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.http.HttpGroup;

import shopserver.ShopServer;

/**
 * Test helper: the replacement shop server on a free port of this machine, the client's hosts pointed at it,
 * and the main looper run until a condition holds.
 */
public final class TestShop {

	private static ShopServer server;

	private TestShop() {
	}

	/** A server for this JVM; the client's host settings point at it (call once the application exists). */
	public static synchronized ShopServer server() throws Exception {
		if (server == null) {
			server = new ShopServer();
			server.start();
		}
		for (String key : new String[] { "host", "mHost", "msgHost", "paiHost" }) {
			Configuration.setHostProperty(key, server.host());
		}
		return server;
	}

	/**
	 * Starts the program as its host does: StartActivity, then the MainActivity that it starts; the splash
	 * lifts after 3 s and the home tab loads from the server.
	 */
	public static MainActivity startApp() throws Exception {
		server();
		// as a device does at process start, the native runtime sets up its java.nio constants on the main
		// thread; left to the first worker thread that decodes an image, it aborted the JVM
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return main;
	}

	/** Runs the main looper (and lets worker threads answer) until the condition holds, or fails after 20 s. */
	public static void runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Nobody logged in: the client's login state, cookies and login dialog flag outlive a test within its class. */
	public static void loggedOut() {
		LoginControl.setLoginUser(null);
		LoginUser.setUserStateOff(false);
		HttpGroup.cleanCookies();
		LoginAndRegister.inLogin = false;
	}

	/** Like runUntil, but the looper's clock moves on, so that what the screens post with a delay comes due. */
	public static void await(BooleanSupplier condition) {
		runUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** The texts that a view and its visible children show, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
