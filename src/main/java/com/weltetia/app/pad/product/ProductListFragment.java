/*
 * Shows a paged product list in grid or list mode for category browsing, keyword search, filtered
 * search, activity lists and lists chosen by a function id. typeFilter reads the bundle and maps
 * product_type 0–6 to a request function id and a shared JSON params object. getWareList then
 * builds a NextPageLoader that fetches pages of 20, parses products by type and binds them through
 * a view-holder adapter. The top-bar click listener changes that same params object (page, sort,
 * search keys) and rebuilds the loader, so each re-sort starts again at page one. Filter popup
 * choices call typeFilter again, and item clicks pass the loaded list and params to the product
 * detail screen.
 */
package com.weltetia.app.pad.product;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.navigation.NavigationFragment;
import com.weltetia.app.pad.utils.CouponUtil;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SearchFilter;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.entity.show.ProductShow;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表数据展示类
 */
public class ProductListFragment extends MyActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private final String TAG = "ProductListFragment";
	/**
	 * 主界面
	 */
	private MainActivity mActivity;

	/**
	 * Task module that shows this fragment: doInit builds it with the task's bundle and doShow
	 * commits it. doInit must run first, or replaceAndCommit receives a null fragment and
	 * typeFilter has no arguments to read.
	 */
	public static class ProductListTM extends TaskModule{

		private ProductListFragment productListTM ;
		@Override
		protected void doInit() {
			productListTM = new ProductListFragment();
			productListTM.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(productListTM);
		}
		
	}

	/**
	 * 顶部排序按钮组
	 */
	private RadioGroup radioGroup;

	/**
	 * 顶部列表模式按钮
	 */
	private RelativeLayout listLayout;

	/**
	 * 顶部网格模式按钮
	 */
	private RelativeLayout gridLayout;

	/**
	 * 顶部筛选按钮
	 */
	private RelativeLayout filterLayout;

	/**
	 * 左侧排序按钮
	 */
	private RadioButton leftRadioButton;

	/**
	 * 右侧排序按钮
	 */
	private RadioButton rightRadioButton;

	/**
	 * 中间排序按钮，升序降序切换
	 */
	private RadioButton middleRadioButton;

	/**
	 * 中部列表组件
	 */
	private ListView listView;

	/**
	 * 中部网格组件
	 */
	private GridView gridView;

	/**
	 * 组件标题
	 */
	private TextView titleView;

	/**
	 * 搜索结果数量
	 */
	private TextView countText;

	/**
	 * 顶部右侧竖线
	 */
	private View gapLine;

	/**
	 * 关键字文本
	 */
	private String keyWord;

	/**
	 * 三级类别id
	 */
	private String catelogyId;

	/**
	 * 列表标题
	 */
	private String title;

	/**
	 * 排序状态
	 */
	private int sortKey;

	/**
	 * 查询商品时的参数
	 */
	private JSONObject params;

	/**
	 * Position stored by the loader's setSelection override; the grid/list toggle scrolls the
	 * newly shown view to it so the reading position survives the switch.
	 */
	private int firstItem;

	/**
	 * 当前展现的内容组件
	 */
	private AdapterView adapterView;

	/**
	 * 展现的类型
	 */
	private int type;

	/**
	 * 查询的类型
	 */
	private String functionId;

	/**
	 * 一级分类
	 */
	private String levelFirst;

	/**
	 * 二级分类
	 */
	private String levelSecond;

	/**
	 * filed 参数(商品单品搜索)
	 */
	private String filed;

	/**
	 * 价格区间(商品单品搜索)
	 */
	private String price;

	/**
	 * 价格区间ID
	 */
	private int priceId;

	/**
	 * 页面大小
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * 商品属性表达式Key Map
	 */
	private HashMap<String, String> expressionKeyMap;

	/**
	 * 商品属性Name Map
	 */
	private HashMap<String, String> expandNameMap;

	/**
	 * 商品属性Key Name Id 关系Map
	 */
	private HashMap<String, Integer> expressionKeyIdMap;

	/**
	 * 商品属性Name Id 关系Map
	 */
	private HashMap<String, Integer> expandNameIdMap;

	/**
	 * Replaced by a new instance on every getWareList call, so item clicks, reload and mode
	 * toggles always act on the loader of the latest query.
	 */
	private NextPageLoader nextPageLoader;

	/**
	 * Created lazily on the first filter click and reused afterwards; regionIsTrue and selfIsTrue
	 * are copied into it only at that creation.
	 */
	private ProductListFilter filter;

	/**
	 * Overlay made visible in the loader's onStart and hidden again in onEnd or showError.
	 */
	private ViewGroup mLoadingLayout;

	/**
	 * Shown only when a request fails before any product has loaded; its click retries through the
	 * current loader.
	 */
	private Button mReloadButton;

	/**
	 * 上一次的搜索过滤条件
	 */
	private String searchOldId;

	/**
	 * 上一次搜索使用的地区ID
	 */
	private String region;

	/**
	 * 上一次搜索的配送条件
	 */
	private String distribution;

	/**
	 * 上一次搜索的属性筛选条件
	 */
	private String filterName;

	/**
	 * 上一次搜索的排序条件
	 */
	private String expandSortId;

	/**
	 * 记住地区ID
	 */
	private String rememberRegion;

	private String name;

	/**
	 * 是否包含有用户勾选过的配送范围
	 */
	private boolean selfIsTrue;

	private SearchFilter mCategorySearchFilter;
	/**
	 * 是否包含有用户勾选过的区域选择
	 */
	private boolean regionIsTrue;
	
	/**
	 * Default search mode; typeFilter overwrites it from the bundle with the same fallback.
	 */
	private String searchWay = "text";
	private SourceEntity sourceValue;
	/**
	 * Cleared after the first activity-list response that has a body, so the coupon bar is decided
	 * once per fragment instance.
	 */
	private boolean isFirst = true;//是否是第一次加载
	/**
	 * Coupon bar, shown or hidden only by onEnd for activity lists (type 4).
	 */
	private RelativeLayout getCouponLayout;

	/**
	 * Inflates the layout, wires both content views and all top-bar buttons to the shared
	 * listeners, then starts the first load through typeFilter. Every view must be found before
	 * typeFilter runs, because it changes the sort buttons, the title and the visibility of the
	 * sort bar.
	 */
	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		View result = InflateUtil.inflate(R.layout.product_list, null);
		radioGroup = (RadioGroup) result.findViewById(R.id.sort_button_group);
		leftRadioButton = (RadioButton) result
				.findViewById(R.id.sort_button_left);
		rightRadioButton = (RadioButton) result
				.findViewById(R.id.sort_button_right);
		middleRadioButton = (RadioButton) result
				.findViewById(R.id.sort_button_middle);
		titleView = (TextView) result.findViewById(R.id.product_list_title);
		gapLine = result
				.findViewById(R.id.product_list_top_rightbar_gap_line);
		gridLayout = (RelativeLayout) result
				.findViewById(R.id.product_list_top_rightbar_grid_layout);
		listLayout = (RelativeLayout) result
				.findViewById(R.id.product_list_top_rightbar_list_layout);
		filterLayout = (RelativeLayout) result
				.findViewById(R.id.product_list_top_rightbar_filter_layout);
		mLoadingLayout = (ViewGroup) result.findViewById(R.id.loading_with_tips_layout);
		mReloadButton = (Button) result.findViewById(R.id.reload_button);
		countText = (TextView) result.findViewById(R.id.product_list_count_tag);
		listView = (ListView) result
				.findViewById(R.id.product_list_content_listview);
		getCouponLayout = (RelativeLayout) result
				.findViewById(R.id.product_list_get_coupon_layout);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		gridView = (GridView) result.findViewById(R.id.product_list_content_gridview);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);

		// Grid is the starting mode: the first loader binds to the grid, and the grid button is
		// drawn as selected and made unclickable so pressing it again does nothing.
		adapterView = gridView;
		gridLayout.setBackgroundResource(R.drawable.android_productlist_top_button_reverse_selector);
		gridLayout.setClickable(false);

		gridLayout.setOnClickListener(onClickListener);
		listLayout.setOnClickListener(onClickListener);
		filterLayout.setOnClickListener(onClickListener);
		leftRadioButton.setOnClickListener(onClickListener);
		rightRadioButton.setOnClickListener(onClickListener);
		middleRadioButton.setOnClickListener(onClickListener);

		// Relies on arguments set by ProductListTM; a null bundle would fail on the first
		// getString.
		typeFilter(getArguments());

		return result;
	}

	/**
	 * Turns a bundle into query state and starts loading. It runs once at view creation and again
	 * for each filter popup choice; each run builds a fresh params object, so sort and page keys
	 * from earlier clicks are dropped and the sort buttons are reset to the type's default.
	 */
	private void typeFilter(Bundle bundle) {
		catelogyId = bundle.getString("cid");
		keyWord = bundle.getString("keyWord");
		searchWay = bundle.getString("searchway", "text");
		name = bundle.getString("name");
		filterName = bundle.getString("filterName");
		expandSortId = bundle.getString("expandSortId");
		levelFirst = bundle.getString("levelFirst");
		levelSecond = bundle.getString("levelSecond");
		filed = bundle.getString("filed");
		searchOldId = bundle.getString("searchOldId");
		type = bundle.getInt("product_type");
		try {
			// Casting the stored value fails if it has another type; the exception is caught and
			// sourceValue keeps its previous value.
			sourceValue = (SourceEntity) bundle.get("source") ;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On the first call sortKey is still 0, so no branch runs. On calls from the filter it
		// clears the highlight of whichever button the last sort selected (2 and 3 both belong to
		// the middle button) before the default is applied below.
		if (sortKey == 1) {
			leftRadioButton.setBackgroundColor(Color.TRANSPARENT);
		} else if (sortKey == 2 || sortKey == 3) {
			middleRadioButton.setBackgroundColor(Color.TRANSPARENT);
		} else if (sortKey == 5) {
			rightRadioButton.setBackgroundColor(Color.TRANSPARENT);
		}

		// Keyword searches (2, 3) default to the right button with sortKey 5; every other type
		// defaults to the left button with 1. sortKey is not written into params here, so the
		// first request carries no "sort" key.
		if (type == 2 || type == 3) {
			rightRadioButton.setBackgroundResource(R.drawable.android_productlist_top_sort_button_focused);
			rightRadioButton.setText(R.string.sort_button_relative);
			sortKey = 5;
		} else {
			leftRadioButton.setBackgroundResource(R.drawable.android_productlist_top_sort_button_focused);
			sortKey = 1;// 初始化排序状态
		}

		// The switch falls through: "a-b-c" sets catelogyId "c", levelSecond "b" and levelFirst
		// "a"; "a-b" sets only the two levels and leaves catelogyId as "a-b"; four or more
		// segments change nothing.
		if (catelogyId != null && catelogyId.contains("-")) {
			try {
				String[] temp = catelogyId.split("-");
				switch (temp.length) {
				case 3:
					catelogyId = temp[2];
				case 2:
					levelSecond = temp[1];
				case 1:
					levelFirst = temp[0];
				}
			} catch (Exception e) {
			}
		}

		params = new JSONObject();
		try {
			params.put("isLoadPromotion", true);
			params.put("isLoadAverageScore", true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		switch (type) {
		case 0:
			try {
				params.put("catelogyId", catelogyId);
				// The saved region is sent only when the user has turned on remembering it.
				if (CommonUtil.getRememberStateSharedPreferences()) {
					params.put("region", CommonUtil.getRegionSharedPreferences());
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			functionId = "searchCatelogy";
			break;
		// Category search with a dashed expandSortId of the form self-region-rest; region "0"
		// means no region and is not sent.
		case 1:
			functionId = "searchCatelogy";
			// 进入搜索排序界面
			try {
				params.put("catelogyId", catelogyId);
				if (!TextUtils.isEmpty(expandSortId)) {
					String[] sortIds = expandSortId.split("-");
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(sortIds[0]).append("-").append(sortIds[1]).append("-");
					params.put("self", sortIds[0]);
					if (!"0".equals(sortIds[1])) {
						params.put("region", sortIds[1]);
					}
					// The offset is the length of the rebuilt "self-region-" prefix, so exactly
					// the first two segments are removed. Example: "1-0-5-2" gives prefix "1-0-"
					// of length 4 and tmp "5-2", which the loop pads to "5-2-0-0-0-0-0" (7
					// segments). Fewer than two segments throw and are caught, leaving the keys
					// already added.
					String tmp = expandSortId.substring(stringBuilder.length());
					String[] tmp_array = tmp.split("-");
					// 不足7段时补"-0"
					while (tmp_array != null && tmp_array.length < 7) {
						tmp += "-0";
						tmp_array = tmp.split("-");
					}
					params.put("expandSortId", tmp);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// 进入搜索界面
			functionId = "search";
			try {
				params.put("keyword", keyWord);
				params.put("searchway", searchWay);
				if (CommonUtil.getRememberStateSharedPreferences()) {
					// Region "0" means no region and is left out of the request.
					if (!"0".equals(CommonUtil.getRegionSharedPreferences())) {
						params.put("region",CommonUtil.getRegionSharedPreferences());
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			break;
		case 3:
			// 商品单品查询
			functionId = "search";
			rightRadioButton.setText(R.string.sort_button_relative);
			try {
				// searchOldId holds category, region, distribution and remembered region in that
				// order. With fewer than four segments the exception stops the assignments part
				// way, and the rest keep earlier values.
				if (!TextUtils.isEmpty(searchOldId)) {
					String[] searchParams = searchOldId.split("-");
					catelogyId = searchParams[0];
					region = searchParams[1];
					distribution = searchParams[2];
					rememberRegion = searchParams[3];
				}
			} catch (Exception e2) {

				e2.printStackTrace();
			}
			price = bundle.getString("price");
			priceId = bundle.getInt("priceId");
			expressionKeyMap = (HashMap<String, String>) bundle.getSerializable("expressionKeyMap");
			expandNameMap = (HashMap<String, String>) bundle.getSerializable("expandNameMap");
			expressionKeyIdMap = (HashMap<String, Integer>) bundle.getSerializable("expressionKeyIdMap");
			expandNameIdMap = (HashMap<String, Integer>) bundle.getSerializable("expandNameIdMap");

			mCategorySearchFilter = null;

			// Must run after price and the four maps are read and after params exists, since it
			// writes the price range and attribute maps into params.
			handleSearchFilter();

			// 生成标题名称
			if (!TextUtils.isEmpty(filterName)) {
				int filterNameLength = filterName.length();
				if (keyWord.length() > 11 - filterNameLength) {
					name = keyWord;
				} else {
					name = keyWord;
				}
				if (filterNameLength <= 0) {
					name = getString(R.string.pg_search_result, keyWord);
				} else {
					name = getString(R.string.catelogy_filter_result, name,
							filterName);
				}

			}

			try {
				params.put("keyword", keyWord);
				params.put("searchway", "filter");
				// "0" means no restriction for category, region and distribution, so the key is
				// omitted. A null value passed to org.json's put removes the key, so fields that
				// were never set add nothing.
				if (!"0".equals(catelogyId)) {
					params.put("cid", catelogyId);
				}
				if (!"0".equals(region)) {
					params.put("region", region);
				}
				if (!TextUtils.isEmpty(filed)) {
					params.put("filed", filed);
				}

				if (!"0".equals(distribution)) {
					params.put("self", distribution);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case 4:
			// 活动商品列表
			String activityId = bundle.getString("activityId");
			title = bundle.getString("title");
			try {
				params.put("activityId", Long.parseLong(activityId));
				titleView.setText(TextUtils.isEmpty(title) ? "" : title);
				titleView.setVisibility(View.VISIBLE);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			functionId = "newViewActivity";
			// Activity and function-id lists have no sort or filter bar.
			hideSort();
			break;
		case 5:
			// The request function id comes straight from the caller's bundle; params holds only
			// the default flags.
			functionId = bundle.getString("functionId");
			hideSort();
			break;
		case 6:
			functionId = bundle.getString("functionId");
			title = bundle.getString("title");
			titleView.setText(TextUtils.isEmpty(title) ? "" : title);
			titleView.setVisibility(View.VISIBLE);
			hideSort();
			break;
		}
		try {
			params.put("isLoadPromotion", true);//默认显示商品促销标
			// Any failure while starting the load is swallowed, so the list simply stays empty.
			getWareList(type, functionId, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The sort group, filter button and gap line become INVISIBLE and keep their space, while the
	 * count text is GONE. Because showTag checks that visibility, result counts are never written
	 * for these types.
	 */
	private void hideSort() {
		radioGroup.setVisibility(View.INVISIBLE);
		filterLayout.setVisibility(View.INVISIBLE);
		gapLine.setVisibility(View.INVISIBLE);
		countText.setVisibility(View.GONE);
	}

	/**
	 * 增加过滤条件
	 */
	private void handleSearchFilter() {
		try {
			if (price != null && !TextUtils.equals(price, "0")) {
				JSONObject jsonObject = new JSONObject();
				if (price.contains("-")) {
					String[] priceArray = price.split("-");
					jsonObject.put("min", priceArray[0]);
					jsonObject.put("max", priceArray[1]);
					params.put("price", jsonObject);
				}

			}

		} catch (Exception e) {

		}

		try {
			// Entries whose value is "0" are dropped, and if none remain no "expressionKey" object
			// is added.
			if (expressionKeyMap != null && expressionKeyMap.size() != 0) {
				HashMap<String, String> finalExpressionKeyMap = new HashMap<String, String>();
				for (Map.Entry<String, String> key : expressionKeyMap
						.entrySet()) {
					if (!TextUtils.equals(key.getValue(), "0")) {
						finalExpressionKeyMap.put(key.getKey(), key.getValue());
					}
				}

				if (finalExpressionKeyMap.size() > 0) {
					JSONObject jsonObject = new JSONObject(
							finalExpressionKeyMap);
					params.put("expressionKey", jsonObject);
				}
			}

		} catch (Exception e) {
		}

		try {
			// Same rule as above for "expandName": "0" values are dropped and an empty result adds
			// no key.
			if (expandNameMap != null && expandNameMap.size() != 0) {
				HashMap<String, String> finalExpandNameMap = new HashMap<String, String>();
				for (Map.Entry<String, String> key : expandNameMap.entrySet()) {
					if (!TextUtils.equals(key.getValue(), "0")) {
						finalExpandNameMap.put(key.getKey(), key.getValue());
					}
				}

				if (finalExpandNameMap.size() > 0) {
					JSONObject jsonObject = new JSONObject(finalExpandNameMap);
					params.put("expandName", jsonObject);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Creates a new loader bound to the current adapterView and the given params, then loads page
	 * one with a page size of 20. The overrides parse the response by type, toggle the loading
	 * overlay and reload button, pick the row layout, and record the selection position.
	 */
	private void getWareList(final int type, final String functionId, JSONObject params) {
		nextPageLoader = new NextPageLoader(this, adapterView, null,
				functionId, params, null) {
			
			// Writes e.g. "keyword，共N条搜索结果", using "0" when the count is null or empty and leaving
			// out the keyword part when there is none. The text is set through the fragment's post
			// rather than directly.
			private void showTag(final String count) {
				if (countText.getVisibility() == View.VISIBLE) {
					ProductListFragment.this.post(new Runnable() {
						@Override
						public void run() {
							String _count = "0";
							if (!TextUtils.isEmpty(count)) {
								_count = count;
							}
							String s = "" ;
							if(!TextUtils.isEmpty(keyWord)){
								s = keyWord + "，";
							}
							s += "共" +   _count + "条搜索结果" ;
							countText.setText(s);
						}
					});
				}
			}

			// Reads the product array under a key chosen by type: "activityProducts" for 4,
			// "wareInfoList" for 5 and 6, "wareInfo" otherwise. It returns null when the response
			// has no JSON body or when parsing throws. Each response also refreshes regionIsTrue
			// and selfIsTrue, which later filter creation copies.
			@Override
			protected ArrayList<?> toList(HttpResponse httpResponse) {
				ArrayList<Product> list = null;
				try {
					JSONObjectProxy jsonObjectProxy = httpResponse.getJSONObject();
					if (jsonObjectProxy != null) {
						// If either lookup throws, both flags keep their earlier values, and the
						// product parsing below still runs.
						try {
							regionIsTrue = jsonObjectProxy
									.getBooleanOrNull("regionIsTrue");
							selfIsTrue = jsonObjectProxy
									.getBooleanOrNull("selfIsTrue");
						} catch (Exception e) {
						}
						String count = jsonObjectProxy
								.getStringOrNull("wareCount");
						showTag(count);
						if (type == 4) {
							list =  Product
									.toList(jsonObjectProxy
											.getJSONArrayOrNull("activityProducts"),1);
						} else if (type == 5 || type == 6) {
							list =  Product
									.toList(jsonObjectProxy
											.getJSONArrayOrNull("wareInfoList"),1);
						} else {
							list =  Product
									.toList(jsonObjectProxy.getJSONArrayOrNull("wareInfo"),1);
						}
					} else {
						showTag(null);
					}
				} catch (Exception e) {
				}
				return list;
			}

			@Override
			public void onStart() {
				// Hides the reload button and shows the loading overlay before each request.
				super.onStart();
				ProductListFragment.this.post(new Runnable() {
					@Override
					public void run() {
						mReloadButton.setVisibility(View.GONE);
						mLoadingLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				super.onEnd(httpResponse);
				ProductListFragment.this.post(new Runnable() {
					@Override
					public void run() {
						mLoadingLayout.setVisibility(View.GONE);
					}
				});
				// The coupon bar is checked only for activity lists and only on the first
				// response with a body, so later pages and re-sorts leave it as it is. Status "1" shows it and
				// anything else hides it. View changes go through post to run on the UI thread.
				if (type == 4 && isFirst) {
					JSONObjectProxy json = httpResponse.getJSONObject();
					if (json == null) {
						// Returning here leaves isFirst true, so the next response that has a body
						// is checked again.
						return;
					}
					String couponStatus = json.getStringOrNull("couponStatus");
					// Captured as finals because the coupon button's click listener reads them
					// later.
					final String roleIds = json.getStringOrNull("roleIds");
					final String couponURL = json.getStringOrNull("couponURL");
					if ("1".equals(couponStatus)) {
						if (getCouponLayout.getVisibility() != View.VISIBLE){
							ProductListFragment.this.post(new Runnable() {
								@Override
								public void run() {
									getCouponLayout.setVisibility(View.VISIBLE);
								}
							});
						}
						Button getCouponBtn = (Button) getCouponLayout
								.findViewById(R.id.product_list_get_coupon_button);
						getCouponBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Claims the coupon through CouponUtil, posted to the fragment; it
								// is either run at once or handed to the login flow to run after
								// login.
								final Runnable runnable = new Runnable() {
									@Override
									public void run() {
										ProductListFragment.this.post(new Runnable() {
											@Override
											public void run() {
												CouponUtil
														.queryTakeCoupon(
																ProductListFragment.getCurrentMyActivity(),
																"coupon",
																roleIds,
																couponURL);
											}
										});
									}
								};
								if (LoginControl.isLogin()) {
									runnable.run();
								} else {
									// Not logged in: the claim runs after login succeeds. The
									// navigation is reset without firing events, and a login
									// dialog opens only if LoginAndRegister.inLogin shows none is
									// already in progress.
									LoginControl.startLoginTask(runnable);
									if (ProductListFragment.this.mActivity != null) {
										ProductListFragment.this.mActivity.getHandler().post(new Runnable() {
											@Override
											public void run() {
												if (ProductListFragment.this.mActivity != null) {
													NavigationFragment navigation = ProductListFragment.this.mActivity.getNavigationFragment();
													navigation.setCheckToOldWithNoEvent();
													if (!LoginAndRegister.inLogin) {
														LoginAndRegister login = new LoginAndRegister(ProductListFragment.this.mActivity);
														login.showDialog();
													}
												}
											}
										});
									}
								}
							}
						});
					} else if (getCouponLayout.getVisibility() != View.GONE){
						ProductListFragment.this.post(new Runnable() {
							@Override
							public void run() {
								getCouponLayout.setVisibility(View.GONE);
							}
						});
					}
					isFirst = false;
				}
			}

			@Override
			protected void showError() {
				// The retry button appears only when no product has been loaded yet; failures on
				// later pages just hide the overlay and keep the list shown.
				try {
					final int size = getAllProductList().size();
					ProductListFragment.this.post(new Runnable() {
						@Override
						public void run() {
							mLoadingLayout.setVisibility(View.GONE);
							if (size <= 0) {
								mReloadButton.setVisibility(View.VISIBLE);
								mReloadButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mReloadButton.setVisibility(View.GONE);
										// Retries through the current loader, which shows the
										// overlay again through onStart.
										nextPageLoader.loading();
									}
								});
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Chooses the row layout from the view type: i is 1 for the grid (product_grid_item,
			// name joined with the ad word) and 2 for the list (product_list_item, plain name).
			// Image URL and ad word are bound by the base adapter through the key and id arrays.
			@Override
			protected MySimpleAdapter createAdapter(
					MyActivity activity, AdapterView adapterView,
					ArrayList<?> lst) {
				final int i = adapterView instanceof GridView ? 1 : 2;
				return new MySimpleAdapter(
						activity,
						lst,
						i == 1 ? R.layout.product_grid_item
								: R.layout.product_list_item, new String[] {
								"imageurl", "adword" }, new int[] {
								R.id.product_item_image,
								R.id.product_item_adword }) {
					// One helper shared by all rows, created with the first non-null product and
					// repointed with setProduct for each later row.
					private ProductShow productShow; 
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView,
								parent);
						ViewHolder viewHolder;
						// The holder is cached in the row's tag, so recycled rows skip the
						// findViewById lookups.
						if (view.getTag() != null) {
							viewHolder = (ViewHolder) view.getTag();
						} else {
							viewHolder = new ViewHolder();
							viewHolder.nameView = (TextView) view
									.findViewById(R.id.product_item_name);
							viewHolder.productJdPriceView = (TextView) view
									.findViewById(R.id.product_item_jdPrice);
							viewHolder.productScoreRb = (RatingBar) view
									.findViewById(R.id.product_item_score);
							viewHolder.productCommentCountTv = (TextView) view
									.findViewById(R.id.product_item_comment);
							viewHolder.productPromotionZJ = (ImageView) view
									.findViewById(R.id.product_item_mark_image_zj);
							viewHolder.productPromotionFQ = (ImageView) view
									.findViewById(R.id.product_item_mark_image_fq);
							viewHolder.productPromotionFJF = (ImageView) view
									.findViewById(R.id.product_item_mark_image_fjf);
							viewHolder.productPromotionZP = (ImageView) view
									.findViewById(R.id.product_item_mark_image_zp);
							view.setTag(viewHolder);
						}
						Product product = (Product) getItem(position);
						if (product != null) {
							if (productShow == null) {
								productShow = new ProductShow(ProductListFragment.this.mActivity, product);
							} else {
								productShow.setProduct(product);
							}
							viewHolder.nameView.setText(i == 1 ? productShow
									.getNameAndAdWord4ProductList() : product.getName());
							viewHolder.productJdPriceView
									.setText(productShow.getJdPrice4ProductList(
											ProductListFragment.this.mActivity
													.getString(R.string.product_jd_price_1),
											-5331555, "￥"));
							// Rating and comment count are filled only for the search types 0–3. A
							// null comment count shows "0" and a null score shows 5 stars; other
							// types leave these views as the layout defines them.
							switch (ProductListFragment.this.type) {
							case 0:
							case 1:
							case 2:
							case 3:
								// 普通商品搜索
								viewHolder.productCommentCountTv
										.setVisibility(View.VISIBLE);
								viewHolder.productScoreRb
										.setVisibility(View.VISIBLE);
								Object count = product.getTotalCount();
								Long score = product.getAverageScore();
								viewHolder.productCommentCountTv.setText("(已有" + (count == null ? "0" : count) + "人评价)");
								viewHolder.productScoreRb
										.setRating(score != null ? score : 5);
								break;
							default:
							}

							// Each promotion mark is set both ways because recycled rows keep the
							// visibility from the product they showed before.
							if (product.getIsPromotionJiang()) {
								viewHolder.productPromotionZJ
										.setVisibility(View.VISIBLE);
							} else {
								viewHolder.productPromotionZJ
										.setVisibility(View.GONE);
							}
							if (product.getIsPromotionZeng()) {
								viewHolder.productPromotionZP
										.setVisibility(View.VISIBLE);
							} else {
								viewHolder.productPromotionZP
										.setVisibility(View.GONE);
							}
							if (product.getIsPromotionFQ()) {
								viewHolder.productPromotionFQ
										.setVisibility(View.VISIBLE);
							} else {
								viewHolder.productPromotionFQ
										.setVisibility(View.GONE);
							}
							if (product.getIsPromotionFJF()) {
								viewHolder.productPromotionFJF
										.setVisibility(View.VISIBLE);
							} else {
								viewHolder.productPromotionFJF
										.setVisibility(View.GONE);
							}
						}
						return view;
					}

					class ViewHolder {
						TextView nameView;
						TextView productJdPriceView;
						RatingBar productScoreRb;
						TextView productCommentCountTv;
						ImageView productPromotionZP;
						ImageView productPromotionFQ;
						ImageView productPromotionFJF;
						ImageView productPromotionZJ;

					}
				};
			}

			// Does not scroll; it only records the position in firstItem for the grid/list toggle.
			@Override
			public void setSelection(int postion) {
				firstItem = postion;
			}
		};
		nextPageLoader.setPageSize(PAGE_SIZE);
		nextPageLoader.showPageOne();
	}

	/**
	 * Every click first sets page "1" in params, including the grid/list toggles, which do not
	 * reload. Any exception in a handler is swallowed, so a failed click does nothing visible.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {

				int position = firstItem;
				// 执行搜索排序时置仅查询第一页
				params.put("page", "1");
				switch (v.getId()) {
				case R.id.product_list_top_rightbar_grid_layout:
					// Switches to the grid: swaps the two buttons' selected looks and
					// clickability, rebinds the loader, restores the position, then scrolls 20
					// pixels over 500 ms.
					adapterView = gridView;
					gridLayout.setBackgroundResource(R.drawable.android_productlist_top_button_reverse_selector);
					gridLayout.setClickable(false);
					listLayout.setBackgroundResource(R.drawable.android_productlist_top_button_selector);
					listLayout.setClickable(true);
					nextPageLoader.setAdapterView(adapterView);
					gridView.setSelection(position);
					gridView.smoothScrollBy(20, 500);
					break;
				case R.id.product_list_top_rightbar_list_layout:
					adapterView = listView;
					listLayout.setBackgroundResource(R.drawable.android_productlist_top_button_reverse_selector);
					listLayout.setClickable(false);
					gridLayout.setBackgroundResource(R.drawable.android_productlist_top_button_selector);
					gridLayout.setClickable(true);
					nextPageLoader.setAdapterView(adapterView);
					listView.setSelection(position);
					break;
				// Adds the current search context to params so the filter popup can base its
				// options on it; type 4 and the other types add nothing.
				case R.id.product_list_top_rightbar_filter_layout:
					switch (type) {
					case 0:
					case 1:
						// 类别查询商品
						params.put("catelogyId", catelogyId);
						params.put("levelFirst", levelFirst);
						params.put("levelSecond", levelSecond);
						params.put("keyword", keyWord);
						break;
					case 2:
					case 3:
						// 关键字查询商品
						params.put("keyword", keyWord);
						break;
					case 4:
					default:
						// 其他情况
					}
					params.put("product_type", type);
					// A filter choice returns a bundle that reruns typeFilter, which rebuilds
					// params and reloads; the popup is then dismissed.
					if (filter == null) {
						filter = new ProductListFilter(
								ProductListFragment.this, params,
								type);
						filter.setRegionIsTrue(regionIsTrue);
						filter.setSelfIsTrue(selfIsTrue);
						filter.setCallBack(new ProductListFilter.Callback() {
							@Override
							public void onClickView(View view, Bundle bd) {
								typeFilter(bd);
								filter.getPopupWindow().dismiss();
							}
							
							@Override
							public void onShowNone() {
								post(new Runnable() {
									@Override
									public void run() {
										JDToast.makeText(getActivity(), R.string.product_filter_none_hint, -1).show();
									}
								});
							}
						});
					}
					// When the filter reports that it has no options, a toast is shown instead of
					// the popup. Otherwise the popup drops below the top fragment's view, shifted
					// right by half the screen width (width >> 1).
					if(filter.isNoneFilter()){
						JDToast.makeText(getActivity(), R.string.product_filter_none_hint, -1).show();
					}else{
						filter.getPopupWindow().showAsDropDown(mActivity.getTopFragment().getView(), (DPIUtil.getWidth() >> 1), 0);
					}
					break;
				case R.id.sort_button_left:
					// Pressing the active button again does nothing; otherwise the left button is
					// highlighted and sort "1" reloads the list.
					if (sortKey == 1) {
						break;
					}
					leftRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_focused);
					middleRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_selector);
					rightRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_selector);
					sortKey = 1;
					params.put("sort", String.valueOf(sortKey));
					getWareList(type, functionId, params);
					break;
				case R.id.sort_button_right:
					if (sortKey == 5) {
						break;
					}
					leftRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_selector);
					middleRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_selector);
					rightRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_focused);
					sortKey = 5;
					// sort "5" is sent only for category searches; for keyword searches the key is
					// removed, so the request has no sort at all.
					if ("searchCatelogy".equals(functionId)) {
						params.put("sort", String.valueOf(sortKey));
					} else {
						params.remove("sort");
					}
					getWareList(type, functionId, params);
					break;
				case R.id.sort_button_middle:
					// Toggles the direction on every press: from 1 or 5 the first press gives 3
					// (down icon), the next gives 2 (up icon), then 3 again. Each press reloads.
					if (sortKey == 3) {
						sortKey = 2;
						middleRadioButton
								.setBackgroundResource(R.drawable.android_productlist_top_sort_button_focused_up);
					} else {
						sortKey = 3;
						middleRadioButton
								.setBackgroundResource(R.drawable.android_productlist_top_sort_button_focused_down);
					}
					leftRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_selector);
					rightRadioButton
							.setBackgroundResource(R.drawable.android_productlist_top_sort_button_selector);
					params.put("sort", String.valueOf(sortKey));
					getWareList(type, functionId, params);
					break;
				default:
				}
			} catch (Exception e) {

			}

		}

	};

	/**
	 * Keeps the host as MainActivity for the login dialog, the product price text and the popup
	 * anchor; a host of any other class fails this cast.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	/**
	 * Closes an open filter popup when the fragment stops, so it does not stay above the next
	 * screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (filter != null) {
			if (filter.getPopupWindow().isShowing()) {
				filter.getPopupWindow().dismiss();
			}
		}
	}

	/**
	 * Opens the detail screen for the tapped product. The bundle carries a two-item list under
	 * "productList" (all loaded products, then the current params) plus page number and page size
	 * as strings, so the detail screen can page through the same query.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Product product = nextPageLoader.getProductItemAt(position);
		if (product == null || nextPageLoader == null) {
			return;
		}
		ProductDetailFragment.ProductDetailFragmentTM productDetailActivity = new ProductDetailFragment.ProductDetailFragmentTM();
		ArrayList list = new ArrayList();
		list.add(nextPageLoader.getAllProductList());
		list.add(params);
		Bundle bundle = new Bundle();
		bundle.putLong("id", product.getId());
		bundle.putString("cid", catelogyId);
		bundle.putString("page", nextPageLoader.getPageNum() + "");
		bundle.putString("pagesize", nextPageLoader.getPageSize() + "");
		bundle.putString("totalevalution", product.getTotalEvaluation());
		bundle.putString("functionId", functionId);
		bundle.putParcelableArrayList("productList", list);
		bundle.putSerializable("source", sourceValue);
		productDetailActivity.setBundle(bundle);
		ApplicationManager.go(productDetailActivity);
	}

	/**
	 * A touch scroll clears focus from whichever view currently has it; failures, such as a
	 * detached activity, are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
			try {
				View currentView = getActivity().getCurrentFocus();
				if (currentView != null) {
					currentView.clearFocus();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
