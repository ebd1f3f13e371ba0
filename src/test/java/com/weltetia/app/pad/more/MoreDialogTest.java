/*
 * Robolectric tests of the dialog opened by the tab bar's button at index 7, on a 1280x800
 * landscape mdpi screen. Each test calls openMore, presses a section button or row, and checks the
 * result in shared preferences, the scheduled alarm, the started service, the toast text, the web
 * view's URL or the host configuration. Dialogs and toasts are read through Robolectric shadows,
 * and JDToast's static textView gives the app's own toast text. Work posted by dialog buttons is
 * finished with idle(), and slower work is awaited through TestShop.runUntil.
 */
package com.weltetia.app.pad.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.service.MessagePullService;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.GlobalInitialization;
import com.weltetia.common.utils.ui.wheelview.WheelView;

/**
 * The more dialog of the tab bar: settings, help, feedback and about, as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MoreDialogTest {

	/**
	 * The push toggle hides the silent hours row while push is off and shows it again when push is
	 * back on; turning it on schedules the message pull alarm.
	 */
	@Test
	public void switchesPushOffAndOn() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog more = openMore(main);
		View push = more.findViewById(R.id.more_toggle_button);
		View silence = more.findViewById(R.id.more_silence_time_layout);
		// The test section stays hidden unless CBT mode is on, as editsTestHostsInCBTMode shows.
		assertEquals(View.GONE, more.findViewById(R.id.more_test_root).getVisibility());
		assertEquals(View.VISIBLE, silence.getVisibility());
		push.performClick();
		assertEquals(View.GONE, silence.getVisibility());
		// The default is true, so reading false proves the click wrote the switch off.
		assertFalse(CommonUtil.getJdSharedPreferences().getBoolean("msg_auto_update_switch", true));
		push.performClick();
		assertEquals(View.VISIBLE, silence.getVisibility());
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// The shadow of AlarmManager gives the next alarm, and the shadow of its PendingIntent
		// gives the intent it will send.
		Intent pull = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MessagePullService.ACTION_PULL_MESSAGE, pull.getAction());
	}

	@Test
	public void sendsFeedback() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog more = openMore(main);
		more.findViewById(R.id.more_feedback_radio_button).performClick();
		TextView type = (TextView) more.findViewById(R.id.more_feedback_type_spinner_textview);
		type.performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing item 1 of the type list must copy that entry of more_feedback_type_array into
		// the type text.
		shadowOf(types).clickOnItem(1);
		assertEquals(main.getResources().getStringArray(R.array.more_feedback_type_array)[1], type.getText().toString());
		EditText content = (EditText) more.findViewById(R.id.more_feedback_content_editext);
		content.setText("搜索结果能按销量排序就好了");
		((EditText) more.findViewById(R.id.more_feedback_contact_way_editext)).setText("13800000000");
		View submit = more.findViewById(R.id.more_submit_button);
		submit.performClick();
		// The button is disabled while the send runs, and it is enabled again once the send has
		// finished.
		assertFalse(submit.isEnabled());
		TestShop.runUntil(() -> submit.isEnabled());
		assertEquals(main.getString(R.string.send_success), JDToast.textView.getText().toString());
		// A successful send clears the content field.
		assertEquals("", content.getText().toString());
	}

	@Test
	public void showsAbout() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog more = openMore(main);
		more.findViewById(R.id.more_about_radio_button).performClick();
		TextView copyRight = (TextView) more.findViewById(R.id.more_about_product_copy_right_textview);
		TestShop.runUntil(() -> copyRight.getText().toString().contains("版本 1.0"));
		assertTrue(((TextView) more.findViewById(R.id.more_about_product_version_textview)).getText().toString()
				.startsWith("for Android Pad V"));
	}

	@Test
	public void showsHelpPage() throws Exception {
		MainActivity main = TestShop.startApp();
		// the start registers the device once a JVM; this test's fresh preferences need it again
		GlobalInitialization.initNetwork(true);
		// Wait until the help URL preference is set, because the help page loads from it.
		TestShop.runUntil(() -> !CommonUtil.getJdSharedPreferences().getString("helpurl", "").isEmpty());
		Dialog more = openMore(main);
		more.findViewById(R.id.more_help_center_radio_button).performClick();
		LinearLayout layout = (LinearLayout) more.findViewById(R.id.more_help_center_webview_layout);
		// The web view is the first child of the help layout.
		WebView web = (WebView) layout.getChildAt(0);
		TestShop.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/page/help"));
	}

	@Test
	public void clearsImageCacheAndChecksVersion() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog more = openMore(main);
		more.findViewById(R.id.more_clear_cache_picture_layout).performClick();
		// Clearing the image cache first asks for confirmation; only the positive button starts
		// the clearing service.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Run the work the button posted before checking the started service and the toast.
		idle();
		Intent clear = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(MessagePullService.ACTION_CLEAR_CACHE_IMAGE, clear.getAction());
		assertEquals(main.getString(R.string.more_setting_clear_success), JDToast.textView.getText().toString());
		more.findViewById(R.id.more_check_version_update_layout).performClick();
		// The version check reports through a platform toast, so ShadowToast reads it rather than
		// JDToast.
		TestShop.runUntil(() -> "已是最新版本".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void editsTestHostsInCBTMode() throws Exception {
		MainActivity main = TestShop.startApp();
		// CBT mode must be set before the dialog opens for the test section to show.
		Configuration.setHostProperty("CBTMode", "true");
		try {
			Dialog more = openMore(main);
			assertEquals(View.VISIBLE, more.findViewById(R.id.more_test_root).getVisibility());
			more.findViewById(R.id.more_test_layout).performClick();
			AlertDialog hosts = ShadowAlertDialog.getLatestAlertDialog();
			EditText pai = (EditText) hosts.findViewById(R.id.pai_host_et);
			// The host field starts with the current paiHost value.
			assertEquals(Configuration.getProperty("paiHost"), pai.getText().toString());
			pai.setText("127.0.0.1:1");
			hosts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("127.0.0.1:1", Configuration.getProperty("paiHost"));
		} finally {
			// The finally block turns CBT mode off again even when an assertion fails, so later
			// tests see the normal dialog.
			Configuration.setHostProperty("CBTMode", "false");
			TestShop.server();
		}
	}

	/** The silent hours: OK keeps what the wheels show, cancel keeps what was saved. */
	@Test
	public void silentHoursFollowTheWheels() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog more = openMore(main);
		TextView summary = (TextView) more.findViewById(R.id.more_silence_time);
		// Default silent hours run from 22:00 to 07:00; an end hour before the start reads as next
		// day.
		assertEquals("22:00 至 次日07:00", summary.getText().toString());
		summary.performClick();
		AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
		// OK with the wheels untouched keeps the saved hours and stores the start hour 22.
		wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("22:00 至 次日07:00", summary.getText().toString());
		assertEquals(22, CommonUtil.getJdSharedPreferences().getInt("msg_auto_un_push_time_start_time", -1));

		// The same AlertDialog object is shown again, so the wheels reference from the first open
		// is reused.
		summary.performClick();
		((WheelView) wheels.findViewById(R.id.un_push_time_start_time)).setCurrentItem(9);
		((WheelView) wheels.findViewById(R.id.un_push_time_end_time)).setCurrentItem(12);
		// Cancel discards the moved wheels, and the summary stays on the saved hours.
		wheels.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("22:00 至 次日07:00", summary.getText().toString());

		summary.performClick();
		// After cancel the start wheel shows the saved hour again; each wheel item index equals
		// its hour.
		assertEquals(22, ((WheelView) wheels.findViewById(R.id.un_push_time_start_time)).getCurrentItem());
		((WheelView) wheels.findViewById(R.id.un_push_time_start_time)).setCurrentItem(9);
		((WheelView) wheels.findViewById(R.id.un_push_time_end_time)).setCurrentItem(12);
		wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Items 9 and 12 give "09:00 至 12:00", with no next-day mark because the end is after the
		// start.
		assertEquals("09:00 至 12:00", summary.getText().toString());
		assertEquals(12, CommonUtil.getJdSharedPreferences().getInt("msg_auto_un_push_time_end_time", -1));
	}

	/** Feedback with no content, or only blanks, is refused on the spot and nothing is sent. */
	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		MainActivity main = TestShop.startApp();
		Dialog more = openMore(main);
		more.findViewById(R.id.more_feedback_radio_button).performClick();
		EditText content = (EditText) more.findViewById(R.id.more_feedback_content_editext);
		View submit = more.findViewById(R.id.more_submit_button);
		for (String text : new String[] { "", "  \n " }) {
			content.setText(text);
			// The error is cleared before each click, so the check sees only this click's error.
			content.setError(null);
			submit.performClick();
			assertEquals(main.getString(R.string.more_feedback_error), String.valueOf(content.getError()));
			// The button stays enabled and the progress bar stays hidden, which shows no send
			// began.
			assertTrue(submit.isEnabled());
			assertEquals(View.GONE, more.findViewById(R.id.more_feedback_submit_button_progressbar).getVisibility());
		}
	}

	/**
	 * Runs the tasks now queued on the main looper, so handlers posted by dialog buttons finish
	 * before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Records the latest dialog, presses the tab at index 7 and waits until a different dialog is
	 * showing, so a dialog left from earlier is not taken. The more_tabhost check confirms that
	 * the shown dialog is the more dialog.
	 */
	static Dialog openMore(MainActivity main) {
		Dialog before = ShadowDialog.getLatestDialog();
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(7).performClick();
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog more = ShadowDialog.getLatestDialog();
		assertNotNull(more.findViewById(R.id.more_tabhost));
		return more;
	}
}
