/*
 * Robolectric tests cover the comment popup and the order-sharing popup opened from the personal
 * page's list of bought wares. Each test registers an account and places an order over the
 * protocol through PersonalFragmentTest. It then opens the list with open, fills the popup
 * returned by popup, and checks the toast. The comment test also reads back what the server
 * stored, and the photo test simulates gallery picks through the activity shadow.
 */
package com.weltetia.app.pad.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.utils.ui.JDToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PersonalCommentTest {

	@Before
	public void loggedOut() {
		TestShop.loggedOut();
	}

	@Test
	public void boughtWareCommentedOnce() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		// Placing one order gives the new account a bought ware to list.
		PersonalFragmentTest.placeOrder(name, 1);
		ListView list = (ListView) open(name).findViewById(R.id.personal_discuss_comment_data_list);
		assertEquals("青禾 上网本 10英寸", PersonalFragmentTest.text(list.getChildAt(0), R.id.personal_order_comment_name));
		list.getChildAt(0).findViewById(R.id.personal_order_comment_button_comment).performClick();
		// Waits for the popup that holds the submit button, so the field lookups below find their
		// views.
		View popup = popup(R.id.personal_comment_submit);
		((TextView) popup.findViewById(R.id.personal_comment_title_editext)).setText("质量很好");
		((TextView) popup.findViewById(R.id.personal_comment_use_experience)).setText("用了一周，效果不错");
		((RatingBar) popup.findViewById(R.id.personal_comment_grade_star)).setRating(4);
		popup.findViewById(R.id.personal_comment_submit).performClick();
		// The popup hides once the send succeeds.
		TestShop.runUntil(() -> !popup.isShown());
		assertEquals("发送成功", JDToast.textView.getText().toString());
		// Reads the ware's comments without a session and takes entry 0 to be the comment just
		// sent.
		JSONObject comment = PersonalFragmentTest.call(null, "comment", new JSONObject().put("wareId", "1010").put("score", 0))
				.getJSONArray("commentInfoList").getJSONObject(0);
		assertEquals("质量很好", comment.getString("title"));
		assertEquals(4, comment.getInt("score"));
		// a second comment on the same ware is refused
		list.getChildAt(0).findViewById(R.id.personal_order_comment_button_comment).performClick();
		// A second tap on the comment button shows an AlertDialog instead of the popup.
		TestShop.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("放弃评价", PersonalFragmentTest.alertTitle());
	}

	@Test
	public void shareAnOrderWithThreePhotos() throws Exception {
		String name = PersonalFragmentTest.newAccount();
		PersonalFragmentTest.placeOrder(name, 1);
		MainActivity main = open(name);
		ListView list = (ListView) main.findViewById(R.id.personal_discuss_comment_data_list);
		list.getChildAt(0).findViewById(R.id.personal_order_comment_button_order).performClick();
		View popup = popup(R.id.personal_order_submit);
		GridView photos = (GridView) popup.findViewById(R.id.personal_order_image_gallery);
		File png = File.createTempFile("photo", ".png");
		// Copies a stub image into a temp file so that the returned URI points to a real file.
		Files.copy(Paths.get("stubs/data/images/p1.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (int n = 1; n <= 3; n++) {
			popup.findViewById(R.id.personal_order_take_photo).performClick();
			AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
			// Choosing item 1 of the chooser starts a content-picking activity, which the activity
			// shadow records.
			choose.getListView().performItemClick(choose.getListView().getChildAt(1), 1, 1);
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			// Returning RESULT_OK with the file's URI stands in for the gallery pick, and the grid
			// grows by one photo.
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
			int shown = n;
			TestShop.runUntil(() -> photos.getChildCount() == shown);
		}
		// A fourth tap is refused with a toast once three photos are held.
		popup.findViewById(R.id.personal_order_take_photo).performClick();
		assertEquals("最多只能上传3张图片", JDToast.textView.getText().toString());
		((TextView) popup.findViewById(R.id.personal_order_title_editext)).setText("新手机到了");
		((TextView) popup.findViewById(R.id.personal_order_content_editext)).setText("屏幕很清楚，拍照也好");
		popup.findViewById(R.id.personal_order_submit).performClick();
		TestShop.runUntil(() -> !popup.isShown());
		assertEquals("发送成功", JDToast.textView.getText().toString());
	}

	/** Logs the account in, opens its bought wares and waits for the first row. */
	static MainActivity open(String name) throws Exception {
		MainActivity main = TestShop.startApp();
		PersonalFragmentTest.login(main, name);
		PersonalFragmentTest.shortcut(main, PersonalFragment.MY_DISCUSS_COMMENT);
		ListView list = (ListView) main.findViewById(R.id.personal_discuss_comment_data_list);
		// Waits for at least one row, so callers can use row 0 straight away.
		TestShop.runUntil(() -> list.isShown() && list.getChildCount() > 0);
		return main;
	}

	/** The content of the popup on top, once it holds the view. */
	static View popup(int id) {
		// Also requires the popup to be showing and to contain the id, so an older popup that is
		// still registered does not match.
		TestShop.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id) != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
