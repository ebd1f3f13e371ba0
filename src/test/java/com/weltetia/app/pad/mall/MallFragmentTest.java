package com.weltetia.app.pad.mall;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.weltetia.app.pad.TestShop.texts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.TestShop;

/**
 * My Mall from its tab: a floor of each saved category with its products, and the life tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

	@Test
	public void myMallTabShowsTheSavedCategoriesAndTheLifeTiles() throws Exception {
		// what the category popup's "add to My Mall" saves
		MallDataManager.addMallItem(RuntimeEnvironment.getApplication(), "121", "1", "12", "笔记本");
		MainActivity main = TestShop.startApp();
		((RadioGroup) main.findViewById(R.id.navigation_button)).getChildAt(8).performClick();
		TestShop.runUntil(() -> main.getCurrentMyActivity() instanceof MallFragment);
		View page = main.getCurrentView();
		TestShop.runUntil(() -> texts(page).contains("1F 笔记本"));
		// the three life services of the server, drawn as tiles (beside the hidden drag view)
		TestShop.runUntil(() -> page.findViewById(R.id.mall_life_child_loading).getVisibility() == View.GONE);
		assertEquals(3, MallDataManager.getMallWapItem(main).size());
		assertTrue(life(page).getChildCount() >= 3);
	}

	private static DragLifeLayout life(View view) {
		if (view instanceof DragLifeLayout) {
			return (DragLifeLayout) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DragLifeLayout found = life(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
