/*
 * Runs a popup address picker with four levels (0 province, 1 city, 2 county, 3 town), each shown
 * as a tab above one ViewPager page of GridViews. Callers feed one level at a time through
 * setData, which stores that level's names, default index and click listener in the shared
 * adapter, raises the page count to that level plus one, reveals its tab and moves to its page.
 * setTitle writes a chosen name into a level's tab and resets the text of every deeper tab. Tab
 * clicks and page swipes both route through setCurrentScroll, so the indicator under the tabs
 * follows the visible page.
 */
package com.weltetia.app.pad.product;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.utils.DPIUtil;

public class AddressMenu {
	private Context context;
	private PopupWindow popup;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	private ImageView mScroll1, mScroll2, mScroll3, mScroll4;
	private TextView provinceTv, cityTv, countyTv, townTv;
	/**
	 * Placeholder that clearTitle writes back into tabs; setTitle uses the same literal directly.
	 */
	private final String defaultText = "请选择";
	/**
	 * Maps each tab id to its page index 0 to 3; clicks from any other view id fall through and do
	 * nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_text_1: {
				setCurrent(0);
			}
				break;
			case R.id.tab_text_2: {
				setCurrent(1);
			}
				break;
			case R.id.tab_text_3: {
				setCurrent(2);
			}
				break;
			case R.id.tab_text_4: {
				setCurrent(3);
			}
				break;
			}
		}
	};

	/**
	 * The adapter starts with no data and a count of 0, so nothing is selectable until setData is
	 * called for level 0.
	 */
	public AddressMenu(Context context) {
		this.context = context;
		createView();
	}

	private void createView() {
		View view = InflateUtil.inflate(
				R.layout.product_detail_layout_stock, null);
		mScroll1 = (ImageView) view.findViewById(R.id.scroll_1);
		mScroll2 = (ImageView) view.findViewById(R.id.scroll_2);
		mScroll3 = (ImageView) view.findViewById(R.id.scroll_3);
		mScroll4 = (ImageView) view.findViewById(R.id.scroll_4);

		provinceTv = (TextView) view.findViewById(R.id.tab_text_1);
		cityTv = (TextView) view.findViewById(R.id.tab_text_2);
		countyTv = (TextView) view.findViewById(R.id.tab_text_3);
		townTv = (TextView) view.findViewById(R.id.tab_text_4);
		pager = (ViewPager) view
				.findViewById(R.id.product_detail_layout_stock_viewPager);
		provinceTv.setOnClickListener(onClickListener);
		cityTv.setOnClickListener(onClickListener);
		countyTv.setOnClickListener(onClickListener);
		townTv.setOnClickListener(onClickListener);
		// Only page selection matters here: a swipe to page 2 shows the third indicator and hides
		// the rest.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentScroll(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The window takes a third of the screen width and half its height; shifting right by one
		// halves, so a height of 800 gives 400.
		this.popup = new PopupWindow(view, DPIUtil.getWidth() / 3,
				DPIUtil.getHeight() >> 1);

		// Outside-touchable plus focusable, with a background set, lets a tap outside the window
		// close it.
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.edit_text_bg_shape_normal));
		// The adapter is not attached here; setData attaches it after filling in a level.
		adapter = new MyPagerAdapter(context);
	}

	public void show(View anchor) {
		// Each show resets every title and hides the city, county and town tabs, while the adapter
		// keeps its arrays and page count from earlier calls.
		clearAllTitle();
		popup.showAsDropDown(anchor, 1, 0);
	}

	public void dismiss() {
		popup.dismiss();
	}

	/**
	 * Exactly one indicator is visible for a selection of 0 to 3; any other value hides all four.
	 */
	private void setCurrentScroll(int selection) {
		if (mScroll1 != null && mScroll2 != null && mScroll3 != null
				&& mScroll4 != null) {
			mScroll1.setVisibility(selection == 0 ? View.VISIBLE
					: View.INVISIBLE);
			mScroll2.setVisibility(selection == 1 ? View.VISIBLE
					: View.INVISIBLE);
			mScroll3.setVisibility(selection == 2 ? View.VISIBLE
					: View.INVISIBLE);
			mScroll4.setVisibility(selection == 3 ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	/**
	 * Titles are cleared before the move: position 0 resets all four tabs, 1 resets county and
	 * town, 2 resets town, 3 resets nothing. The page change is posted 100 ms later, so when
	 * setData calls this just before setAdapter, the move runs once the adapter with the new count
	 * is attached.
	 */
	private void setCurrent(final int position) {
		clearTitle(position);
		pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(position);
				setCurrentScroll(position);
			}
		}, 100);
	}

	/**
	 * Type picks the tab to fill, and every deeper tab goes back to the placeholder. For example
	 * setTitle("X", 1) puts X in the city tab and resets county and town. A null or empty str
	 * still resets the deeper tabs but leaves the chosen tab's text alone; a type outside 0 to 3
	 * changes nothing.
	 */
	public void setTitle(String str, int type) {
		TextView tv = null;
		switch (type) {
		case 0: {
			tv = provinceTv;
			cityTv.setText("请选择");
			countyTv.setText("请选择");
			townTv.setText("请选择");
			break;
		}
		case 1: {
			tv = cityTv;
			countyTv.setText("请选择");
			townTv.setText("请选择");
			break;
		}
		case 2: {
			tv = countyTv;
			townTv.setText("请选择");
			break;
		}
		case 3: {
			tv = townTv;
			break;
		}
		}
		if (tv != null && !TextUtils.isEmpty(str)) {
			tv.setText(str);
		}
	}

	private void clearAllTitle() {
		clearTitle(0);
	}

	private void clearTitle(int type) {
		switch (type) {
		case 0: {
			provinceTv.setText(defaultText);

			// Hidden tabs become visible again only when setData supplies their level.
			cityTv.setVisibility(View.INVISIBLE);
			cityTv.setText(defaultText);

			countyTv.setVisibility(View.INVISIBLE);
			countyTv.setText(defaultText);

			townTv.setVisibility(View.INVISIBLE);
			townTv.setText(defaultText);

			break;
		}
		case 1: {
			countyTv.setVisibility(View.INVISIBLE);
			countyTv.setText(defaultText);

			townTv.setVisibility(View.INVISIBLE);
			townTv.setText(defaultText);
			break;
		}
		case 2: {
			townTv.setVisibility(View.INVISIBLE);
			townTv.setText(defaultText);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * 设置适配器
	 */
	public void setData(String[] api, int defaultId,
			AdapterView.OnItemClickListener listener, int type) {
		// Type indexes a four-slot array, so a type outside 0 to 3 throws here before anything
		// else changes.
		adapter.defaultIds[type] = defaultId;
		switch (type) {
		case 0: {
			adapter.setProvinces(api);
			// The count is always type plus one, so passing level 1 after level 3 shrinks the
			// pager back to two pages.
			adapter.setCount(1);
			adapter.setProvincesListener(listener);
			break;
		}
		case 1: {

			adapter.setCitys(api);
			adapter.setCount(2);
			adapter.setCitysListener(listener);
			// Visibility is posted to the tab's message queue, so it changes only after setData
			// has returned.
			cityTv.post(new Runnable() {
				@Override
				public void run() {
					cityTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
		case 2: {
			adapter.setCountys(api);
			adapter.setCount(3);
			adapter.setCountysListener(listener);
			countyTv.post(new Runnable() {
				@Override
				public void run() {
					countyTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
		case 3: {
			adapter.setTowns(api);
			adapter.setCount(4);
			adapter.setTownsListener(listener);
			townTv.post(new Runnable() {
				@Override
				public void run() {
					townTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
		}
		// setCurrent's delayed move runs after the setAdapter call below, so it targets a page
		// that exists under the new count.
		setCurrent(type);
		// Setting the adapter again makes the pager rebuild its pages, which is how the new count
		// and arrays are picked up.
		pager.setAdapter(adapter);
	}

	/**
	 * Builds one GridView per level from the arrays and listeners that AddressMenu.setData fills
	 * in.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private String[] provinces, citys, countys, towns;
		/**
		 * Default selected index per level, indexed by the same type as the arrays.
		 */
		private int[] defaultIds = new int[4];
		private AdapterView.OnItemClickListener provincesListener,
				citysListener, countysListener, townsListener;

		public void setProvincesListener(
				AdapterView.OnItemClickListener provincesListener) {
			this.provincesListener = provincesListener;
		}

		public void setCitysListener(AdapterView.OnItemClickListener citysListener) {
			this.citysListener = citysListener;
		}

		public void setCountysListener(AdapterView.OnItemClickListener countysListener) {
			this.countysListener = countysListener;
		}

		public void setTownsListener(AdapterView.OnItemClickListener townsListener) {
			this.townsListener = townsListener;
		}

		public String[] getProvinces() {
			return provinces;
		}

		public void setProvinces(String[] provinces) {
			this.provinces = provinces;
		}

		public String[] getCitys() {
			return citys;
		}

		public void setCitys(String[] citys) {
			this.citys = citys;
		}

		public String[] getCountys() {
			return countys;
		}

		public void setCountys(String[] countys) {
			this.countys = countys;
		}

		public String[] getTowns() {
			return towns;
		}

		public void setTowns(String[] towns) {
			this.towns = towns;
		}

		private Context context;
		private int count;

		public MyPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE marks every page as stale whenever the data changes, so
			// pages are rebuilt.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are tagged with their Integer position, so a page still attached to the
			// container is reused instead of built again.
			View view = container.findViewWithTag(position);
			if (view == null) {
				GridView gv = new GridView(context);
				view = gv;
				gv.setNumColumns(4);
				gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				switch (position) {
				case 0: {
					// A level whose array is still null gets an empty grid, but its click listener
					// is set anyway.
					if (provinces != null) {
						gv.setAdapter(getAdapter(provinces));
					}
					gv.setOnItemClickListener(provincesListener);
					break;
				}
				case 1: {
					if (citys != null) {
						gv.setAdapter(getAdapter(citys));
					}
					gv.setOnItemClickListener(citysListener);
					break;
				}
				case 2: {
					if (countys != null) {
						gv.setAdapter(getAdapter(countys));
					}
					gv.setOnItemClickListener(countysListener);
					break;
				}
				case 3: {
					if (towns != null) {
						gv.setAdapter(getAdapter(towns));
					}
					gv.setOnItemClickListener(townsListener);
					break;
				}
				}
				// Scrolls the grid to the level's default index from setData.
				gv.setSelection(defaultIds[position]);
				gv.setTag(Integer.valueOf(position));
				((ViewPager) container).addView(view);
			}
			return view;
		}

		/**
		 * Pages are never removed here, which keeps them in the container for the tag lookup in
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * All four levels share the same row layout and text view id.
		 */
		private <T> ListAdapter getAdapter(String[] provinces2) {
			return new ArrayAdapter<String>(context,
					R.layout.product_detail_list_text_layout,
					R.id.product_detail_list_text, provinces2);
		}
	}
}
