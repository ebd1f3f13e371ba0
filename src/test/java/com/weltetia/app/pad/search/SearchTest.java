/*
 * Tests searching from the main screen. The tab bar's third button opens a search window with hot
 * words and history; typing into its field or the top bar's field opens a suggestion popup; a
 * submitted keyword opens the product list, whose count tag shows the result. Voice search is
 * driven by registering a fake recognizer and feeding a result back into the activity. The
 * SearchHistoryTable is read directly to check which words were saved and in what order. Popups
 * are told apart by comparing the application's latest popup window with the one seen before.
 */
package com.weltetia.app.pad.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weltetia.app.pad.TestShop.texts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.common.database.table.SearchHistoryTable;
import com.weltetia.common.entity.SearchHistory;

/**
 * Search from the main screen: the search window with hot words, suggestions and history, the
 * top bar's search field, and voice search's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SearchTest {

	/**
	 * Set before every test; all helpers reach the screen through it.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = TestShop.startApp();
	}

	@Test
	public void typedKeywordShowsSuggestionsAndSearches() {
		PopupWindow window = openSearchWindow();
		TextView field = window.getContentView().findViewById(R.id.search_window_editext);
		field.setText("电视");
		// Typing opens a second popup with suggestions. Passing the search window makes the wait
		// hold until that new popup shows.
		PopupWindow tips = waitForPopupAfter(window);
		TestShop.runUntil(() -> texts(tips.getContentView()).contains("电视"));
		// The first two texts are the suggested keyword and its result count.
		assertEquals(List.of("电视", "约3条结果"), texts(tips.getContentView()).subList(0, 2));

		window.getContentView().findViewById(R.id.search_window_search_button).performClick();
		// listCount waits for the tag itself, so the click needs no separate wait.
		assertEquals("电视，共3条搜索结果", listCount());
		// Searching closes the search window.
		assertFalse(window.isShowing());
	}

	@Test
	public void hotWordOpensItsList() {
		PopupWindow window = openSearchWindow();
		ListView hot = window.getContentView().findViewById(R.id.search_window_hot_keyword_listview);
		assertEquals(List.of("手机", "笔记本", "平板电脑"), texts(hot).subList(0, 3));
		// Position 3 is the fourth hot word, which leads to the 3 TV results.
		hot.performItemClick(hot.getChildAt(3), 3, 3);
		assertEquals("电视，共3条搜索结果", listCount());
	}

	@Test
	public void topBarFieldSuggestsAndSearches() {
		TextView field = main.findViewById(R.id.top_search_autoComplete);
		field.performClick();
		// The field becomes focusable only after the click is handled, so typing waits for it.
		TestShop.runUntil(() -> field.isFocusable());
		field.setText("冰箱");
		// With null as the earlier popup, any popup that is showing passes.
		PopupWindow tips = waitForPopupAfter(null);
		TestShop.runUntil(() -> texts(tips.getContentView()).contains("冰箱"));
		main.findViewById(R.id.top_search_submmit_button).performClick();
		assertEquals("冰箱，共2条搜索结果", listCount());
	}

	@Test
	public void voiceResultSearchesAsTypedTextDoes() {
		// a recognizer is installed; it answers with what it heard
		ResolveInfo recognizer = new ResolveInfo();
		// The ResolveInfo lets the package manager resolve the speech intent, so the app finds a
		// recognizer.
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "recognizer.Listen";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		PopupWindow window = openSearchWindow();
		window.getContentView().findViewById(R.id.search_window_voice_button).performClick();
		// The voice button started the recognizer for a result with request code 20.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(20, request.requestCode);
		// The first candidate ends in a '。'. The search and the saved history word below have no
		// trailing '。'.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(List.of("冰箱。", "病象")));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, heard);
		// The candidates are offered in an AlertDialog; the first one is picked.
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		TestShop.runUntil(() -> choices.getChildCount() == 2);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		assertEquals("冰箱，共2条搜索结果", listCount());
		assertEquals("冰箱", SearchHistoryTable.getAllSearchHistory().get(0).getWord());
	}

	@Test
	public void historyIsSavedOnceShownAndClearedAndAnEmptyKeywordIsRefused() throws Exception {
		// searched from the top bar's field; the same word twice
		TextView field = main.findViewById(R.id.top_search_autoComplete);
		// A repeated word and a padded word; the trim in the wait matches the list's count tag.
		for (String keyword : new String[] { "冰箱", "  电视 ", "冰箱" }) {
			field.performClick();
			field.setText(keyword);
			main.findViewById(R.id.top_search_submmit_button).performClick();
			TestShop.runUntil(() -> listCount().startsWith(keyword.trim() + "，"));
			// Puts at least 5 ms between consecutive saves.
			Thread.sleep(5);
		}
		// The repeat is saved once and the padding is gone. The word searched last comes first.
		assertEquals(List.of("冰箱", "电视"), words());

		// the window lists the history, newest first
		PopupWindow window = openSearchWindow();
		View content = window.getContentView();
		TestShop.runUntil(() -> ((ListView) content.findViewById(R.id.search_window_history_listview)).getChildCount() == 2);
		assertEquals(List.of("冰箱", "电视"), texts(content.findViewById(R.id.search_window_history_listview)));

		// blanks are refused: the window stays, nothing is searched or saved
		View list = main.findViewById(R.id.product_list_count_tag);
		((TextView) content.findViewById(R.id.search_window_editext)).setText("   ");
		content.findViewById(R.id.search_window_search_button).performClick();
		TestShop.runUntil(() -> true);
		assertTrue(window.isShowing());
		// The same tag view still there means no new list was opened.
		assertEquals(list, main.findViewById(R.id.product_list_count_tag));
		assertEquals(List.of("冰箱", "电视"), words());
		// The static search refuses a blank keyword by returning false.
		assertFalse(SearchPopupWindow.search(" ", false, false));
		// Dismissed so that the popup the field opens next becomes the latest.
		window.dismiss();

		// the top bar's field shows the history with a row that clears it
		field.performClick();
		PopupWindow history = waitForPopupAfter(window);
		ListView rows = history.getContentView().findViewById(R.id.aide_window_listview_history);
		// Two history words plus the row that clears them.
		TestShop.runUntil(() -> rows.getChildCount() == 3);
		assertEquals(List.of("冰箱", "电视", "清空搜索历史"), texts(rows));
		rows.getChildAt(2).performClick();
		assertEquals(List.of(), words());
		TestShop.runUntil(() -> !history.isShowing());
		PopupWindow again = openSearchWindow();
		// With the history empty, the search window shows its no-data tip.
		assertEquals(View.VISIBLE, again.getContentView().findViewById(R.id.search_history_nodata_tips).getVisibility());
	}

	/**
	 * Opens the search window from the tab bar's third button. More than three hot words must
	 * show, because hotWordOpensItsList taps index 3.
	 */
	private PopupWindow openSearchWindow() {
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(2).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TestShop.runUntil(() -> window.isShowing()
				&& ((ListView) window.getContentView().findViewById(R.id.search_window_hot_keyword_listview)).getChildCount() > 3);
		return window;
	}

	/**
	 * before may be null; then any popup that is showing is accepted.
	 */
	private static PopupWindow waitForPopupAfter(PopupWindow before) {
		TestShop.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private String listCount() {
		// Waits only until the tag exists and has text; it does not wait for that text to change.
		TestShop.runUntil(() -> main.findViewById(R.id.product_list_count_tag) != null
				&& ((TextView) main.findViewById(R.id.product_list_count_tag)).length() > 0);
		return ((TextView) main.findViewById(R.id.product_list_count_tag)).getText().toString();
	}

	/**
	 * The words in the order the table returns them.
	 */
	private static List<String> words() {
		List<String> words = new ArrayList<String>();
		for (SearchHistory history : SearchHistoryTable.getAllSearchHistory()) {
			words.add(history.getWord());
		}
		return words;
	}
}
