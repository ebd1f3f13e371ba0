package com.weltetia.app.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpResponse;

/** NextPageLoader asks for the next page when its list is scrolled to the end, and appends it. */
@RunWith(RobolectricTestRunner.class)
public class NextPageLoaderTest {

	/** Pages asked for, as "page/pagesize". */
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void theNextPageIsAskedForAtTheEndOfTheListAndAppendedUntilAShortPage() throws Exception {
		// 23 numbered items, paged as the list functions page
		serveNumbers(false);
		MainActivity main = TestShop.startApp();
		final ListView list = new ListView(main);
		NextPageLoader loader = loader(main.getCurrentMyActivity(), list, new JSONObject().put("keyword", "x"));

		loader.showPageOne();
		TestShop.runUntil(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		assertEquals(10, adapter.getCount());
		// the list at rest in the middle asks for nothing; at its end it asks for the next page once
		loader.onScroll(list, 0, 5, 10);
		loader.onScroll(list, 5, 5, 10);
		loader.onScroll(list, 5, 5, 10);
		TestShop.runUntil(() -> adapter.getCount() == 20);
		assertEquals(Arrays.asList("1/10", "2/10"), asked);
		assertSame(adapter, list.getAdapter());
		assertEquals(Long.valueOf(11), loader.getProductItemAt(10).getId());
		assertEquals(Long.valueOf(20), loader.getProductItemAt(19).getId());
		// a short page is the last one
		loader.onScroll(list, 15, 5, 20);
		TestShop.runUntil(() -> adapter.getCount() == 23);
		loader.onScroll(list, 18, 5, 23);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("1/10", "2/10", "3/10"), asked);
		assertEquals(Integer.valueOf(23), loader.getListSize());
		assertEquals("x", loader.getParams().getString("keyword"));

		// page one again starts the list anew
		loader.showPageOne();
		TestShop.runUntil(() -> asked.size() == 4 && loader.getListSize() == 10);
		assertEquals("1/10", asked.get(3));
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void aPageThatFailedIsAskedForAgainAtTheNextEndOfTheList() throws Exception {
		// 23 numbered items; page 2 fails the first time it is asked for
		serveNumbers(true);
		MainActivity main = TestShop.startApp();
		final ListView list = new ListView(main);
		NextPageLoader loader = loader(main.getCurrentMyActivity(), list, null);

		loader.showPageOne();
		TestShop.runUntil(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		int shown = ShadowToast.shownToastCount();
		loader.onScroll(list, 5, 5, 10);
		TestShop.runUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("加载失败，请稍后再试", JDToast.textView.getText().toString());
		// at the end of the list again, the failed page is asked for once more
		loader.onScroll(list, 5, 5, 10);
		TestShop.runUntil(() -> adapter.getCount() > 10);
		assertEquals(Arrays.asList("1/10", "2/10", "2/10"), asked);
		assertEquals(20, adapter.getCount());
		assertEquals(Long.valueOf(11), loader.getProductItemAt(10).getId());
	}

	/** Serves 23 numbered items by page; with failPageTwoOnce, page 2 fails the first time. */
	private void serveNumbers(boolean failPageTwoOnce) throws Exception {
		TestShop.server().on("numbers", (session, body) -> {
			int page = Integer.parseInt(body.getString("page"));
			int size = Integer.parseInt(body.getString("pagesize"));
			asked.add(page + "/" + size);
			if (failPageTwoOnce && page == 2 && Collections.frequency(asked, "2/10") == 1) {
				return new JSONObject().put("code", "1").put("errMsg", "busy");
			}
			JSONArray items = new JSONArray();
			for (int i = (page - 1) * size + 1; i <= Math.min(23, page * size); i++) {
				items.put(new JSONObject().put("wareId", i).put("wname", "item " + i).put("keyword", body.optString("keyword")));
			}
			return new JSONObject().put("wareInfo", items);
		});
	}

	/** A loader of the "numbers" pages into this list, one product name a row. */
	private static NextPageLoader loader(MyActivity page, ListView list, JSONObject params) {
		return new NextPageLoader(page, list, null, "numbers", params) {
			@Override
			protected ArrayList<?> toList(HttpResponse httpResponse) {
				return Product.toList(httpResponse.getJSONObject().getJSONArrayOrNull("wareInfo"), Product.PRODUCT_LIST);
			}

			@Override
			protected MySimpleAdapter createAdapter(MyActivity myActivity, AdapterView adapterView, ArrayList<?> items) {
				return new MySimpleAdapter(myActivity, items, R.layout.product_list_item, new String[] { "name" },
						new int[] { R.id.product_item_name });
			}
		};
	}
}
