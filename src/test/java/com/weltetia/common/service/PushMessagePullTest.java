/*
 * Drives the push message flow through the whole app against the test shop server. It waits for
 * the device token, registers a new account by direct HTTP, logs in through the UI and waits for
 * the token to be bound. It then subscribes a category and sets silent hours in the more dialog,
 * fires the scheduled pull alarm by hand and follows the notification back to a message dialog. UI
 * helpers (login, openMore, silentHours, box) act on the app. Server helpers (call, subscribed,
 * unread) ask the server with only the device token, without the app's session.
 */
package com.weltetia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.utils.ui.MessageDialog;
import com.weltetia.common.constant.IConstants;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.PushMessageUtils;
import com.weltetia.common.utils.ui.wheelview.WheelView;

/**
 * Push messages: the device's token registered at the start and bound at login, messages pulled
 * when the alarm fires (not within the silent hours), notified, shown from the notification and
 * marked read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PushMessagePullTest {

	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void pulledMessageIsNotifiedShownAndRead() throws Exception {
		MainActivity main = TestShop.startApp();
		// the device registers for its token 5 s after the splash
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		TestShop.runUntil(() -> !PushMessageUtils.getDeviceTokenFromLocal().isEmpty());
		String token = PushMessageUtils.getDeviceTokenFromLocal();
		// a new account, whose welcome message is still unread
		String name = "push" + System.nanoTime() % 1000000;
		// Registered straight on the server, bypassing the app; the password satisfies the 6–20
		// length and matches pwd2, and the mail fits the server's pattern.
		call("register", new JSONObject().put("username", name).put("pwd", "123456").put("pwd2", "123456")
				.put("mail", name + "@example.com"));
		login(main, name);
		// The bind flag in shared preferences is the sign that the token is now tied to the
		// logged-in user.
		TestShop.runUntil(() -> CommonUtil.getJdSharedPreferences().getBoolean(IConstants.SHARED_PREFERENCES_MSG_HAS_BIND, false));

		// the user subscribes to the shop's notices, and sets the silent hours around now
		Dialog more = openMore(main);
		more.findViewById(R.id.more_message_push_filter_layout).performClick();
		ViewGroup types = (ViewGroup) more.findViewById(R.id.more_message_type_list_view);
		// The category list fills in asynchronously, so the test waits for the checkbox to exist
		// before ticking it.
		TestShop.runUntil(() -> box(types, "商城公告") != null);
		box(types, "商城公告").setChecked(true);
		// Waits until the server lists category "20" as subscribed for this token, the id this
		// checkbox is expected to map to.
		TestShop.runUntil(() -> subscribed(token, "20"));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The window runs from the current hour to the next, wrapping at midnight: hour 23 gives
		// 23 to 0.
		silentHours(more, hour, (hour + 1) % 24);
		more.dismiss();

		// within the silent hours the alarm pulls nothing and comes again later
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		fireAlarm(main);
		// No notification at all, though fireAlarm has still checked that a later pull was
		// scheduled.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// with the silent hours off the message is pulled and notified
		more = openMore(main);
		more.findViewById(R.id.more_toggle_button_silence_time).performClick();
		more.dismiss();
		fireAlarm(main);
		TestShop.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The first notification's title must be the welcome message a new account starts with.
		assertEquals("欢迎光临", notification.extras.getString(Notification.EXTRA_TITLE));

		// the notification opens the main screen on the message, which is then read
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's saved intent starts a fresh MainActivity, which is expected to open
		// the message.
		Robolectric.buildActivity(MainActivity.class, open).setup();
		// Four seconds of main-looper time lets delayed work posted during startup run before the
		// dialog check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("Demo Shop  欢迎光临", ((TextView) shown.findViewById(R.id.message_item_title)).getText().toString());
		// Showing the message must bring the server's unread count for the device to zero.
		TestShop.runUntil(() -> unread(token) == 0);
	}

	/**
	 * Runs one pull by hand from the next scheduled alarm and asserts the stored next-pull time
	 * moved later, so every pull, silent or not, reschedules.
	 */
	private static void fireAlarm(MainActivity main) {
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		Intent pull = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MessagePullService.ACTION_PULL_MESSAGE, pull.getAction());
		long next = CommonUtil.getJdSharedPreferences().getLong(IConstants.SHARED_PREFERENCES_NEXT_PUSH_MSG_TASK_TIME, 0);
		// create only builds the service; onStartCommand is called next with the alarm's own
		// intent so the service sees the pull action.
		MessagePullService service = Robolectric.buildService(MessagePullService.class, pull).create().get();
		service.onStartCommand(pull, 0, 1);
		// The service is expected to stop itself once the pull ends; the time check below depends
		// on that.
		TestShop.runUntil(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(CommonUtil.getJdSharedPreferences().getLong(IConstants.SHARED_PREFERENCES_NEXT_PUSH_MSG_TASK_TIME, 0) > next);
	}

	private static void silentHours(Dialog more, int start, int end) {
		// Opens the silent-time picker; its wheels are set by item index, with the hour itself
		// used as the index.
		more.findViewById(R.id.more_silence_time).performClick();
		AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) wheels.findViewById(R.id.un_push_time_start_time)).setCurrentItem(start);
		((WheelView) wheels.findViewById(R.id.un_push_time_end_time)).setCurrentItem(end);
		wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the positive button run before the caller dismisses the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first CheckBox whose text equals the given text, going into
	 * nested groups; null if none matches.
	 */
	private static CheckBox box(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CheckBox && text.equals(((CheckBox) child).getText().toString())) {
				return (CheckBox) child;
			}
			if (child instanceof ViewGroup && box((ViewGroup) child, text) != null) {
				return box((ViewGroup) child, text);
			}
		}
		return null;
	}

	/**
	 * Navigation child 6 opens the login dialog; the password is the one used at registration.
	 */
	private static void login(MainActivity main, String name) {
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(6).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.login_input_name)).setText(name);
		((TextView) dialog.findViewById(R.id.login_input_password)).setText("123456");
		dialog.findViewById(R.id.login_comfirm_button).performClick();
		TestShop.runUntil(() -> LoginUser.hasLogin());
	}

	private static Dialog openMore(MainActivity main) {
		// The previous dialog is kept so the wait below only ends on a newly shown dialog, not on
		// one already open.
		Dialog before = ShadowDialog.getLatestDialog();
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(7).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** What the server holds for the device (asked without the app's session). */
	private static boolean subscribed(String token, String category) {
		// True only when the list has an entry with this category id and its isSubcribe is 1; a
		// missing list or entry gives false.
		JSONArray list = call("msgCategoryList", device(token)).optJSONArray("scribeMsgs");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (category.equals(list.optJSONObject(i).optString("id"))) {
				return list.optJSONObject(i).optInt("isSubcribe") == 1;
			}
		}
		return false;
	}

	private static int unread(String token) {
		// -1 when "issued" is absent, so a reply without it never satisfies the wait for zero
		// unread.
		return call("msgUnReadIdList", device(token)).optInt("issued", -1);
	}

	private static JSONObject device(String token) {
		try {
			return new JSONObject().put("deviceToken", token);
		} catch (Exception e) {
			// Turns the checked JSONException into an AssertionError so the helper can be used
			// inside lambdas.
			throw new AssertionError(e);
		}
	}

	/**
	 * Posts the JSON as a form field "body" to the server's client.action for the given function
	 * and parses the reply, turning any failure into a failed test.
	 */
	private static JSONObject call(String functionId, JSONObject body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + TestShop.server().host()
					+ "/client.action?functionId=" + functionId).openConnection();
			// Enabling output makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				// Both the URL encoding and the byte conversion use UTF-8, so Chinese text in the
				// body reaches the server intact.
				out.write(("body=" + URLEncoder.encode(body.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = conn.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
