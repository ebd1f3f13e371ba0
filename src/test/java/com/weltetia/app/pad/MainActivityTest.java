/*
 * Robolectric tests that start the program through TestShop and drive it as a user would. They
 * send back keys, tap views and click dialog buttons, then check what the program leaves behind:
 * server calls, shared preferences, launcher broadcasts, splash bitmaps and the shown dialogs. The
 * private helpers read that state straight from the Robolectric shadows.
 */
package com.weltetia.app.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.home.HomeFragment;
import com.weltetia.app.pad.stroll.StrollFragment;

/**
 * The main screen on the way in (usage time, the next start's splash image, the launcher shortcut) and the
 * back key's order.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void nextStartSendsTheUseTimeOfTheExitedRunAndAddsTheShortcutOnce() throws Exception {
		List<String> sent = new ArrayList<String>();
		// The fake server records each reported useTime and also keeps the latest one in its own
		// state; it answers with an empty JSON object.
		TestShop.server().on("appUseTime", (s, b) -> {
			sent.add(b.getString("useTime"));
			s.state.put("useTime", b.getString("useTime"));
			return new JSONObject();
		});
		MainActivity first = TestShop.startApp();
		assertEquals(1, shortcuts());
		back(first);
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button of the exit dialog finishes the activity, which is awaited here
		// before the manual onDestroy.
		TestShop.runUntil(() -> first.isFinishing());
		// the host then destroys the finished main screen
		first.onDestroy();
		// The default of 0 makes a missing key fail the next assertion, so the exited run must
		// have stored its time.
		long used = prefs().getLong("appUseTime", 0);
		assertTrue(used > 0);
		TestShop.startApp();
		TestShop.runUntil(() -> !sent.isEmpty());
		// The sent list must hold exactly the stored value; if 1234 ms were stored, it reads
		// "[1234]".
		assertEquals("[" + used + "]", sent.toString());
		assertFalse(prefs().contains("appUseTime"));
		// The broadcast count covers both starts, so a value of 1 means the second start sent no
		// shortcut again.
		assertEquals(1, shortcuts());
		assertEquals(1, sent.size());
	}

	@Test
	public void theFetchedStartImageIsTheNextSplashWithinItsDates() throws Exception {
		MainActivity main = TestShop.startApp();
		// Before any fetch, the default splash bitmap is 128 px wide; the fetched image is 64 px
		// wide.
		assertEquals(128, splashWidth());
		// what the timer runs 30 s after the start
		main.freshNewStartImageByHttp(main.getStartImageState());
		// The download is done once its local path is in the preferences.
		TestShop.runUntil(() -> prefs().getString("imagepath", "").length() > 0);
		assertTrue(prefs().getString("imageurl", "").endsWith("/img/start.png"));
		assertEquals(64, splashWidth());
		// out of its dates the splash is the default again
		prefs().edit().putString("endTime", "2000-01-01 12:00:00").commit();
		assertEquals(128, splashWidth());
	}

	@Test
	public void backClosesThePopupThenLeavesThePageThenAsksToExit() throws Exception {
		MainActivity main = TestShop.startApp();
		GridView channels = (GridView) main.findViewById(R.id.home_main_grid);
		// The home grid must have all six channels before the second one (position 1) is tapped.
		TestShop.runUntil(() -> channels.getChildCount() == 6);
		channels.performItemClick(channels.getChildAt(1), 1, 1);
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof StrollFragment);
		main.getNavigationFragment().setCurrentTab(1);
		TestShop.runUntil(() -> popup() != null && popup().isShowing());
		PopupWindow promotions = popup();
		// The first back only closes the promotions popup and leaves the page in place; the second
		// back returns home, and the third asks to exit.
		back(main);
		assertFalse(promotions.isShowing());
		assertTrue(main.getCurrentMyActivity() instanceof StrollFragment);
		back(main);
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof HomeFragment);
		back(main);
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
		assertEquals("确定要退出吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	/**
	 * A back key as down then up; idling the main looper runs whatever the key handling posted.
	 */
	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static PopupWindow popup() {
		// The last PopupWindow the application showed, or null if none was shown.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, the same file the program writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("jdAndroidClient", 0);
	}

	/**
	 * Counts the broadcasts sent so far with the launcher's install-shortcut action.
	 */
	private static int shortcuts() {
		int count = 0;
		for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	/** A new start, before the splash lifts: the width of the splash's background. */
	private static int splashWidth() {
		// A new activity on each call, so the splash reflects the preferences at that moment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
		// Decor children are scanned from the top one down; the first RelativeLayout is taken as
		// the splash, and its background must be a BitmapDrawable.
		for (int i = decor.getChildCount() - 1; i >= 0; i--) {
			View child = decor.getChildAt(i);
			if (child instanceof RelativeLayout) {
				Drawable background = child.getBackground();
				return ((BitmapDrawable) background).getBitmap().getWidth();
			}
		}
		throw new AssertionError("no splash");
	}
}
