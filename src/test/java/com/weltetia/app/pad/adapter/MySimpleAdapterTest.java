/*
 * Checks MySimpleAdapter's binding of Product beans to a row layout, hosted in a Robolectric
 * ListView. Each "from" key is paired with the view id at the same index. The keys are written in
 * mixed case ("ADWORD", "jdprice") and "name" has no matching JSON key ("wname"), so the
 * assertions hold only if the adapter resolves keys through the bean's getters regardless of case.
 * The test reads a fresh row, then a recycled row, then rows after the bean list is extended and
 * then replaced, reading text back through the text helper.
 */
package com.weltetia.app.pad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;
import com.weltetia.common.entity.Product;
import com.weltetia.common.utils.JSONObjectProxy;

/** MySimpleAdapter binds each "from" value of a row's bean to the view of the matching "to" id. */
@RunWith(RobolectricTestRunner.class)
public class MySimpleAdapterTest {

	/**
	 * Builds a PRODUCT_LIST Product from JSON; adword is put only when non-null, so a null leaves
	 * the key absent and the bound adword view is then expected to show an empty string.
	 */
	private static Product product(long id, String name, String adword, String price, String image) throws Exception {
		JSONObject json = new JSONObject().put("wareId", id).put("wname", name).put("jdPrice", price).put("imageurl", image);
		if (adword != null) {
			json.put("adword", adword);
		}
		return new Product(new JSONObjectProxy(json), Product.PRODUCT_LIST);
	}

	/**
	 * Reads the text of the view with the given id inside a row; the cast fails if that id names a
	 * view that is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowTheirBeansValuesThroughGettersOfAnyCase() throws Exception {
		// The image URL points at the test server, so the image cache has a real file to fetch.
		String image = TestShop.server().imageUrl("p1.png");
		ArrayList<Product> products = new ArrayList<Product>(Arrays.asList(
				product(1001, "星辰 X1", "双核处理器", "1999.00", image), product(1003, "青禾 M2", null, "899.00", image)));
		// The two arrays are paired by index: "imageurl" goes to the ImageView, and the other
		// three keys go to TextViews.
		MySimpleAdapter adapter = new MySimpleAdapter(RuntimeEnvironment.getApplication(), products, R.layout.product_list_item,
				new String[] { "name", "ADWORD", "jdprice", "imageurl" }, new int[] { R.id.product_item_name,
						R.id.product_item_adword, R.id.product_item_jdPrice, R.id.product_item_image });
		// Serves only as the parent passed to getView.
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);

		View row = adapter.getView(0, null, list);
		assertEquals("星辰 X1", text(row, R.id.product_item_name));
		assertEquals("双核处理器", text(row, R.id.product_item_adword));
		assertEquals("1999.00", text(row, R.id.product_item_jdPrice));
		// the image URL goes through the image cache and comes into the row's image
		final ImageView imageView = (ImageView) row.findViewById(R.id.product_item_image);
		// The image arrives asynchronously, so the test pumps until a drawable is set rather than
		// asserting at once.
		TestShop.runUntil(() -> imageView.getDrawable() != null);

		// a recycled row is bound to its new bean; a missing value leaves no old text
		assertSame(row, adapter.getView(1, row, list));
		assertEquals("青禾 M2", text(row, R.id.product_item_name));
		assertEquals("", text(row, R.id.product_item_adword));
		assertEquals("899.00", text(row, R.id.product_item_jdPrice));
		// After the one view was rebound to position 1, getItemView finds it there, and position 0
		// no longer has a view.
		assertSame(row, adapter.getItemView(1));
		assertNull(adapter.getItemView(0));

		// beans added or replaced are the rows that follow
		adapter.addAllBean(Arrays.asList(product(1013, "明光 42英寸", null, "3299.00", null)));
		// Two beans plus one added make 3.
		assertEquals(3, adapter.getCount());
		assertEquals("明光 42英寸", text(adapter.getView(2, null, list), R.id.product_item_name));
		// replaceAllBean drops all three earlier beans, so the count is 1 and position 0 shows the
		// new bean.
		adapter.replaceAllBean(Arrays.asList(product(1022, "长河往事", null, "32.00", null)));
		assertEquals(1, adapter.getCount());
		assertEquals("32.00", text(adapter.getView(0, null, list), R.id.product_item_jdPrice));
	}
}
