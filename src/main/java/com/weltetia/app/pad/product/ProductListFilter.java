/*
 * Builds a filter panel for a product list, shows it in a PopupWindow, and turns the user's picks
 * into a Bundle for the caller. The constructor reads the list's request values and then loads
 * provinces. When that returns, types 0 and 1 load category expand sorts and types 2 and 3 load
 * search filters; either path fills the left ListView through an adapter posted to the UI thread.
 * Tapping a left row fills the right ListView with that row's values, and tapping a value writes
 * the pick back into the row's model. Submit walks the rows to fill the Bundle and hands it to
 * Callback.onClickView, while clear resets every row and the saved region.
 */
package com.weltetia.app.pad.product;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.ArrayUtil;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.CatelogyExpandSort;
import com.weltetia.common.entity.SearchFilter;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品列表筛选项生成器
 */
public class ProductListFilter implements AdapterView.OnItemClickListener{
	
	private final String TAG = "ProductListFilter";
	
	/**
	 * Host screen: supplies the Activity, the UI-thread post and the async HTTP pool that every
	 * request here is queued on.
	 */
	private MyActivity context;
	
	/**
	 * 视图item父控件
	 */
	private RelativeLayout itemLayout;
	/**
	 * 视图item
	 */
	private ListView itemListView;

    /**商品分类展开词json**/
    private JSONArrayPoxy categoryJsonArray;
	
    /**
     * Category row of the search path. It is built once from categoryJsonArray and reused on every
     * later rebuild, so its pick survives a re-query.
     */
    SearchFilter mCategoryFilter;
	/**
	 * 分类筛选展开词
	 */
	private List<CatelogyExpandSort> catelogyExpandSortList;
	
    /** 地区展开词  **/
    private CatelogyExpandSort regionExpandSort;
    
    /** 配送到**/
    private CatelogyExpandSort distributionExpandSort;
    
	/**
	 * 展开词所列名称adapter
	 */
	private MySimpleAdapter catelogyAdapter;
	
	/**
	 * 搜索筛选词adapter
	 */
	private MySimpleAdapter searchAdapter;
	
	/**
	 * 搜索筛选集合
	 */
	private List<SearchFilter> searchFilterList;
	
    /** 配送到 **/
    private SearchFilter distributionFilter;
    
	/** 地区  **/
	private SearchFilter regionFilter;
	
    /** 地区 JSONObject **/
    private JSONObjectProxy provinceJsonObject;
	
    /** 地区 JSONArray **/
	private JSONArrayPoxy provinceJsonArray;
	
	/** 价格 JSONArray **/
    private JSONArrayPoxy mPriceJsonArray;
    /** 属性 */
    private JSONArrayPoxy mExpressionKeyJsonArrayList;
    /** 扩展属性 */
    private JSONArrayPoxy mExpandNameJsonArrayList;
    
    /**
     * Price row of the search path. It is rebuilt with the list and added only when its value list
     * has more than one entry.
     */
    private SearchFilter priceFilter;
    
	/**
	 * 所有筛选集合ListView
	 */
	private ListView listView;
	
	/**
	 * 筛选根视图
	 */
	private View rootView;
	
	/**
	 * Shown when a request fails. Each failure replaces its click handler, so a tap repeats the
	 * request that failed.
	 */
	private Button retryBtn;

	/**
	 * 筛选视图
	 */
	private PopupWindow popup;
	
	/**
	 * Receiver of onShowNone and onClickView. It must be set before the expand sort response is
	 * handled, because createFilter calls onShowNone without a null check when no row exists.
	 */
	private Callback callback;
	
	/**
	 * Value label of the last left-list row tapped; the right-list handler writes the chosen value
	 * into it.
	 */
	private TextView choosed;
	
	/**
	 * Search row tapped in the left list (types 2 and 3), read when a value is then tapped in the
	 * right list.
	 */
	private SearchFilter searchFilter;
	
	/**
	 * Mode from the constructor: 0 and 1 use category expand sorts, 2 and 3 use search filters.
	 * Every switch in this class branches on it.
	 */
	private int type;
	
	/**
	 * Expand sort tapped in the left list for types 0 and 1, read by the right-list handler.
	 */
	private CatelogyExpandSort catelogyExpandSort;
	
	/**
	 * Category request values from the constructor. expandSortId also holds the dash-joined ids
	 * built by submit, and createView splits it to preselect rows.
	 */
	private String keyword,catelogyId,levelFirst,levelSecond,expandSortId;
	
	/**
	 * Search result pieces set by submit for types 2 and 3. searchOldId joins categoryId, region,
	 * distribution and rememberRegion with provinceName; showSearchFilter reads it back to restore
	 * region and delivery.
	 */
	private String categoryId,filterName,filed,region,price,distribution,rememberRegion,searchOldId,provinceName;
	
	/**
	 * Index of the chosen price entry, 0 when none, sent with the price text.
	 */
	private int priceId;
	
	/**
	 * A single Bundle reused by every submit, so keys written earlier stay unless overwritten. The
	 * constructor puts keyWord, source and, for types 0 and 1, the category levels.
	 */
	private Bundle bundle = new Bundle();
	
	/**
	 * Keyed by the row's filter name. It holds the shown text of each picked type 6 row and loses
	 * the key when the row goes back to its first entry.
	 */
	private HashMap<String, String> expressionKeyMap = new HashMap<String , String>();       //所有二级筛选的集合
	
	/**
	 * Same keys as expressionKeyMap, holding the picked index; showSearchFilter uses it to
	 * reselect rows after a rebuild.
	 */
	private HashMap<String, Integer> expressionKeyIdMap = new HashMap<String , Integer>();  //二级筛选ID器存在的MAP集合
	
	/**
	 * Keyed by the row's filter name id. It holds the key, not the shown text, of each picked type
	 * 7 row.
	 */
	private HashMap<String, String> expandNameMap = new HashMap<String , String>();          //所有二级筛选的集合
	
	/**
	 * Picked index per filter name id for type 7 rows, read by showSearchFilter to reselect them.
	 * initKeyValueMap replaces all four maps when a real category is queried.
	 */
	private HashMap<String, Integer> expandNameIdMap = new HashMap<String , Integer>();      //二级筛选ID器存在的MAP集合

	/**
	 * Last highlighted row in the left and right lists, kept so the next tap can restore its
	 * normal background.
	 */
	private View list_1_position,list_2_position;
	
	private Button submitBtn,clearBtn;
	
	/**
	 * Set to true by createFilter when no row at all was built. The search path never sets it.
	 */
	private boolean isNoneFilter;
	
	/**
	 * remember is set only at its declaration, so submit sends "1" as the fourth searchOldId
	 * segment. isLoadedSave lets the saved region apply on the first render of a region row only;
	 * the adapters clear it after use.
	 */
	private boolean remember = true,isLoadedSave = true;
	
	/**
	 * Whether the delivery row (selfIsTrue) and the region row (regionIsTrue) exist for types 0
	 * and 1. They are read both when the rows are built and when submit lays out the id segments.
	 */
	private boolean selfIsTrue,regionIsTrue;
	
	/**
	 * Progress view, shown while a request runs and hidden when an adapter is posted or a request
	 * fails.
	 */
	private View loading; 
	
	/**
	 * 构造器
	 * @param context
	 * @param parmas   访问商品列表接口的参数
	 * @param type	     0、1 分类，2、3 搜索
	 */
	public ProductListFilter(MyActivity context,JSONObject parmas,int type) {
		this.context = context;
		this.type = type;
		// Panel layout; getPopupWindow later uses this root as the popup content.
		rootView = InflateUtil.inflate(R.layout.category_list,null);
		submitBtn = (Button) rootView.findViewById(R.id.category_submit_button);
		clearBtn = (Button) rootView.findViewById(R.id.category_clear_button);
		retryBtn = (Button) rootView.findViewById(R.id.category_last_list_error);
		loading = rootView.findViewById(R.id.category_last_list_loading);
		listView = (ListView) rootView.findViewById(R.id.category_last_list);
		itemLayout = (RelativeLayout) rootView.findViewById(R.id.category_filter_layout);
		itemListView = (ListView) rootView.findViewById(R.id.category_filter_list);
		// Both lists share onItemClick, which tells them apart by the parent's view id.
		listView.setOnItemClickListener(this);
		itemListView.setOnItemClickListener(this);
		// Buttons are bound before any request starts. Submit reads whatever rows exist when it is
		// tapped, so it also works while the lists are still loading.
		initItem();
        switch (type) {
            case 0://分类商品列表点击“筛选”
            case 1://属性商品列表点击“筛选”
                // getString throws when a key is missing from parmas. The catch then skips
                // querySelectRegion, so no request is made and the list stays empty.
                try {
                    keyword = parmas.getString("keyword");
                    catelogyId = parmas.getString("catelogyId");
                    levelFirst = parmas.getString("levelFirst");
                    levelSecond = parmas.getString("levelSecond");
                    bundle.putString("keyWord",keyword);
                    bundle.putString("catelogyId",catelogyId);
                    bundle.putString("levelFirst",levelFirst);
                    bundle.putString("levelSecond",levelSecond);
                    bundle.putSerializable("source", new SourceEntity("cateFilter", keyword));
                    // No sort is picked yet; createView preselects the ids picked, by position.
                    expandSortId = "0";
                    querySelectRegion();//查询地区展开词
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2://搜索商品列表点击“筛选”
            case 3://搜索表点击“筛选”
                try {
                    keyword = parmas.getString("keyword");
                    bundle.putString("keyWord",keyword);
                    bundle.putSerializable("source", new SourceEntity("searchFilter", keyword));
                    // Search needs only the keyword; category values stay null here.
                    querySelectRegion();//查询地区展开词
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
	}

    /**
     * Adds a region row for types 0 and 1 and reserves segment 1 of the submitted id for it. It
     * affects the rows only if it is set before the expand sort response is handled.
     */
    public void setRegionIsTrue(boolean regionIsTrue){
        this.regionIsTrue = regionIsTrue;
    }

    /**
     * Adds a delivery row at the head of the list for types 0 and 1. It follows the same timing
     * rule as setRegionIsTrue and is also read at submit.
     */
    public void setSelfIsTrue(boolean selfIsTrue){
        this.selfIsTrue = selfIsTrue;
    }

	/**
	 * Binds the submit, clear and outside-touch handlers to the views found in the constructor.
	 * The row lists are read only when a button is tapped.
	 */
	public void initItem() {
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a callback the tap does nothing and the Bundle is left as it was.
				if(callback != null) {
					// Cleared so each submit rebuilds the id from the current selections. The list
					// reads segment 0 as delivery and 1 as region, so a row the server left out
					// still takes its segment, "0".
					expandSortId = selfIsTrue ? "" : regionIsTrue ? "0-" : "0-0-";
					switch (type) {
						case 0://分类商品列表点击“筛选”
						case 1://属性商品列表点击“筛选”
							if (catelogyExpandSortList != null) {
								for (CatelogyExpandSort catelogyExpandSort : catelogyExpandSortList) {
									// Each row appends its selected key and a dash, in list order:
									// delivery, region, then the server's sorts.
									expandSortId+=catelogyExpandSort.getSelectedItem()+ "-";
									// With the delivery row present but no region row, a zero goes
									// right after delivery so segment 1 still stands for region.
									if (catelogyExpandSort == distributionExpandSort && !regionIsTrue) {
										expandSortId += "0-";
									}
								    // The region row is found by its display name. Order 0 clears
								    // the saved region; any other order saves its key, name and
								    // index, which the adapters read back on the next panel.
								    if (catelogyExpandSort.expandSortName.equals(context.getString(R.string.search_filter_region))) {
                                        int which = catelogyExpandSort.getSelectedSortOrder();
                                        if (which == 0) {
                                            CommonUtil.setRegionSharedPreferences("");
                                            CommonUtil.setRegionNamePreferences("");
                                            CommonUtil.setSelectedOrderSharedPreferences(0);
                                            CommonUtil.setRememberStateSharedPreferences(false);
                                        } else {
                                            CommonUtil.setRegionSharedPreferences(catelogyExpandSort.getKeyList()[which] + "");
                                            CommonUtil.setRegionNamePreferences(catelogyExpandSort.getValueList()[which]);
                                            CommonUtil.setSelectedOrderSharedPreferences(which);
                                            CommonUtil.setRememberStateSharedPreferences(true);
                                            CommonUtil.setProvinceIDToSharedPreferences(catelogyExpandSort.getKeyList()[which] + "");
                                            CommonUtil.setProvinceNameToSharedPreferences(catelogyExpandSort.getValueList()[which]);
                                        }
                                    }
								}
								// Pads with "0-" per missing row up to seven rows. Example: no
								// delivery or region row, rows A(3), B(0), C(12): the prefix
								// "0-0-" gives "0-0-3-0-12-", and 7-3=4 pads give
								// "0-0-3-0-12-0-0-0-0-". Seven or more rows add nothing.
								int i = 7 - catelogyExpandSortList.size();
								for(; i > 0; --i){
									expandSortId += "0-";
								}
							} else {
								// With no rows loaded, nine zero segments are sent.
								expandSortId = "0-0-0-0-0-0-0-0-0-";
							}
							bundle.putString("cid", catelogyId);
							// The trailing dash is cut only for the Bundle; the field keeps it.
							bundle.putString("expandSortId", expandSortId.substring(0,
									expandSortId.length() - 1));
							// Marks the Bundle as category results; the search branch puts 3
							// instead.
							bundle.putInt("product_type", 1);
							break;
						case 2://搜索商品列表点击“筛选”
						case 3://搜索表点击“筛选”
						    // An empty or unloaded list goes straight to product_type, so the
						    // Bundle keeps whatever search keys an earlier submit put there.
						    if (searchFilterList != null && searchFilterList.size() > 0) {
		                        for (SearchFilter searchFilter : searchFilterList) {
		                            if (searchFilter.getKeyList() != null) {
		                                /*根据每位属性值的类型判断是哪一部分属性*/
		                                if(searchFilter.getTypeFlag() == 1){            //分类
		                                    // Category: the key or "0". The name is sent only when
		                                    // an entry past the first is picked, and the field is
		                                    // taken at the same index.
		                                    categoryId = searchFilter.getSelectedItem() != null ? searchFilter.getSelectedItem() : "0";
		                                    filterName =searchFilter.getSelectedOrder() != 0 ? searchFilter.getValueList()[searchFilter.getSelectedOrder()] : "";
		                                    filed = searchFilter.getFieldList()[searchFilter.getSelectedOrder()];
		                                }else if(searchFilter.getTypeFlag() == 2){      //地区
		                                    // Region saves or clears the remembered pick as in the
		                                    // category branch, but here the keys are already
		                                    // Strings.
		                                    region = searchFilter.getSelectedItem() != null ? searchFilter.getSelectedItem() : "0";
		                                    provinceName = searchFilter.getValueList()[searchFilter.getSelectedOrder()];
		                                    int which = searchFilter.getSelectedOrder();
		                                    if(which == 0){
		                                        CommonUtil.setRegionSharedPreferences("");
		                                        CommonUtil.setRegionNamePreferences("");
		                                        CommonUtil.setSelectedOrderSharedPreferences(0);
		                                        CommonUtil.setRememberStateSharedPreferences(false);
		                                    }else{
		                                        CommonUtil.setRegionSharedPreferences(searchFilter.getKeyList()[which]);
		                                        CommonUtil.setRegionNamePreferences(searchFilter.getValueList()[which]);
		                                        CommonUtil.setSelectedOrderSharedPreferences(which);
		                                        CommonUtil.setRememberStateSharedPreferences(true);
		                                        CommonUtil.setProvinceIDToSharedPreferences(searchFilter.getKeyList()[which]);
		                                        CommonUtil.setProvinceNameToSharedPreferences(searchFilter.getValueList()[which]);
		                                    }
		                                }else if(searchFilter.getTypeFlag() == 3){      //配送到
		                                    // Delivery sends its key, or "0" when none is
		                                    // selected.
		                                    distribution = searchFilter.getSelectedItem() != null ? searchFilter.getSelectedItem() : "0";
		                                }else if(searchFilter.getTypeFlag() == 5){      //价格，需要特殊处理
                                            // Price sends the shown text at the picked index. For
                                            // example, order 2 of ["v0","v1","v2"] gives price
                                            // "v2" and priceId 2, while order 0 gives "0" and 0.
                                            if(searchFilter.getSelectedOrder() != 0){
                                                price = String.valueOf(ArrayUtil.getValueOfArray(searchFilter.getValueList(), searchFilter.getSelectedOrder(), ""));
                                                priceId = searchFilter.getSelectedOrder();
                                            }else{
                                                price = "0";
                                                priceId = 0;
                                            }
                                        }else if(searchFilter.getTypeFlag() == 6){      //其它类型，需要特殊处理
                                            // A type 6 row stores its shown text under the filter
                                            // name. Returning to order 0 drops the entry, so only
                                            // picked attributes are sent.
                                            if(searchFilter.getSelectedOrder() != 0){
                                                int id = searchFilter.getSelectedOrder();
                                                String selectedItem = String.valueOf(ArrayUtil.getValueOfArray(searchFilter.getValueList(), id, ""));
                                                expressionKeyMap.put(searchFilter.getFilterName(), selectedItem);
                                                expressionKeyIdMap.put(searchFilter.getFilterName(), id);
                                            }else{
                                                if(expressionKeyMap.get(searchFilter.getFilterName()) != null){
                                                    expressionKeyMap.remove(searchFilter.getFilterName());
                                                }
                                                if(expressionKeyIdMap.get(searchFilter.getFilterName()) != null){
                                                    expressionKeyIdMap.remove(searchFilter.getFilterName());
                                                }
                                            }
                                        }else if(searchFilter.getTypeFlag() == 7){
                                            if(searchFilter.getSelectedOrder() != 0){
                                                int id = searchFilter.getSelectedOrder();
                                                /*这里需要注意一下getKeyList，因为filtername对应的文字展现数据是value，而key才是请求参数*/
                                                String selectedItem = String.valueOf(ArrayUtil.getValueOfArray(searchFilter.getKeyList(), id, ""));
                                                // Keyed by filter name id rather than the shown
                                                // name.
                                                expandNameMap.put(searchFilter.getFilterNameId(), selectedItem);
                                                expandNameIdMap.put(searchFilter.getFilterNameId(), id);
                                            }else{
                                                if(expandNameMap.get(searchFilter.getFilterNameId()) != null){
                                                    expandNameMap.remove(searchFilter.getFilterNameId());
                                                }
                                                if(expandNameIdMap.get(searchFilter.getFilterNameId()) != null){
                                                    expandNameIdMap.remove(searchFilter.getFilterNameId());
                                                }
                                            }
                                        }
		                            } else {
		                                // A row with no keys sends the zero default for its kind.
		                                if(searchFilter.getTypeFlag() == 1){            //分类
		                                    categoryId = "0";
		                                    filterName = "";
		                                    filed = "";
		                                }else if(searchFilter.getTypeFlag() == 2){      //地区
		                                    region = "0";
		                                }else if(searchFilter.getTypeFlag() == 3){      //配送到
		                                    distribution = "0";
		                                }else{
		                                    rememberRegion = "0";
		                                }
		                            }
		                        }
		                        // Example: category "0", region "12", delivery "0", remember true
		                        // and province "X" give "0-12-0-1-X".
		                        rememberRegion = remember ? "1" : "0";
		                        searchOldId = "";
		                        searchOldId += categoryId + "-";
		                        searchOldId += region + "-";
		                        searchOldId += distribution + "-";
		                        searchOldId += rememberRegion + "-";
		                        searchOldId += provinceName;
		                        
		                        bundle.putString("keyWord", keyword);
		                        bundle.putString("searchOldId", searchOldId);
		                        bundle.putString("filterName", filterName);
		                        bundle.putString("filed", filed);
		                        bundle.putString("region", region);
		                        bundle.putString("price", price);
		                        bundle.putInt("priceId", priceId);
		                        // Both the shown-text maps and the index maps go out;
		                        // showSearchFilter itself uses the index maps after a rebuild.
		                        bundle.putSerializable("expressionKeyMap",expressionKeyMap);
		                        bundle.putSerializable("expandNameMap",expandNameMap);
		                        bundle.putSerializable("expressionKeyIdMap",expressionKeyIdMap);
		                        bundle.putSerializable("expandNameIdMap",expandNameIdMap);
		                    }
							bundle.putInt("product_type", 3);
							break;
					}
					// Called with the shared Bundle after either branch. The popup is not
					// dismissed here.
					callback.onClickView(v, bundle);
				}
			}
		});
		// Resets rows to their first key and order 0 and refreshes the adapter. No callback is
		// called, so the product list changes only on the next submit.
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
					case 0://分类商品列表点击“筛选”
					case 1://属性商品列表点击“筛选”
						if (catelogyExpandSortList != null) {
							for(CatelogyExpandSort catelogyExpandSort : catelogyExpandSortList) {
								if(catelogyExpandSort != null && catelogyExpandSort.getKeyList() != null) {
									catelogyExpandSort.setSelectedItem(catelogyExpandSort.getKeyList()[0]);
									catelogyExpandSort.setSelectedSortOrder(0);
								}
							}
							if(regionExpandSort != null && regionExpandSort.getKeyList() != null){
								regionExpandSort.setSelectedItem(regionExpandSort.getKeyList()[0]);
								regionExpandSort.setSelectedSortOrder(0);
							}
							if(distributionExpandSort != null && distributionExpandSort.getKeyList() != null){
								distributionExpandSort.setSelectedItem(distributionExpandSort.getKeyList()[0]);
								distributionExpandSort.setSelectedSortOrder(0);
							}
							if (catelogyAdapter != null) {
								catelogyAdapter.notifyDataSetChanged();
							}
						}
						break;
					case 2://搜索商品列表点击“筛选”
					case 3://搜索表点击“筛选”
						if(searchFilterList != null){
							for(SearchFilter searchFilter : searchFilterList){
								if(searchFilter != null && searchFilter.getKeyList() != null){
									searchFilter.setSelectedItem(searchFilter.getKeyList()[0]);
									searchFilter.setSelectedOrder(0);
								}
							}
							if(regionFilter != null && regionFilter.getKeyList() != null){
								regionFilter.setSelectedItem(regionFilter.getKeyList()[0]);
								regionFilter.setSelectedOrder(0);
							}
							if(distributionFilter != null && distributionFilter.getKeyList() != null){
								distributionFilter.setSelectedItem(distributionFilter.getKeyList()[0]);
								distributionFilter.setSelectedOrder(0);
							}
							if(searchAdapter != null){
								searchAdapter.notifyDataSetChanged();
							}
						}
						break;
				}
                // The saved region is cleared for every type, so later panels no longer offer it.
                CommonUtil.setRegionSharedPreferences("");
                CommonUtil.setRegionNamePreferences("");
                CommonUtil.setSelectedOrderSharedPreferences(0);
                CommonUtil.setRememberStateSharedPreferences(false);
				// Closes the value list opened by a left-row tap.
				itemLayout.setBackgroundResource(R.color.transparent);
				itemListView.setVisibility(View.GONE);
			}
		});
		
		// A touch on the panel root dismisses the popup. Returning false leaves the touch event
		// unconsumed.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popup != null && popup.isShowing()){
					popup.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 获取分类展开词和搜索筛选词筛选项列表中的item
	 * @param menu
	 * @param choosed
	 * @param listener
	 * @return
	 */
	public View getItemView(String menu,String choosed,View.OnClickListener listener){
		// Inflates one row with no parent, fills the menu and chosen labels, and routes taps to
		// the given listener.
		View item = InflateUtil.inflate(R.layout.product_filter_list_item,null);
		TextView product_filter_menu = (TextView)item.findViewById(R.id.product_filter_menu);
		TextView product_filter_choosed = (TextView)item.findViewById(R.id.product_filter_choosed);
		product_filter_menu.setText(menu);
		product_filter_choosed.setText(choosed);
		item.setOnClickListener(listener);
		item.setBackgroundResource(R.drawable.android_productlist_filter_item_selector);
		return item;
	}
	
	/**
	 * @return  筛选视图
	 */
	public PopupWindow getPopupWindow(){
		// Created on the first call only. Later calls return the same window with its first sizes.
		if(popup == null){
		    popup = new PopupWindow(context.getActivity());
			// Half the screen width; for example 1280 >> 1 = 640.
			popup.setWidth(DPIUtil.getWidth() >> 1);
			// The height leaves room for the main activity's top fragment, reached through the
			// application instance.
			popup.setHeight(DPIUtil.getHeight() - PadApplication.getInstance_2().getMainActivity().getTopFragment().getHeight()); 
			// Alpha 0, so only the panel's own views are visible.
			Drawable drawable = new ColorDrawable(0x00000000);
			popup.setBackgroundDrawable(drawable);
			popup.setFocusable(true);
			popup.setAnimationStyle(R.style.popup_anim_style);
			popup.setContentView(rootView);
			popup.update();
		}
		return popup;
	}
	
	/**
	 * 查询地区展开词
	 */
	private void querySelectRegion(){
		// Shown until an adapter is posted or a request fails.
		loading.setVisibility(View.VISIBLE);
		HttpSetting httpSetting = new HttpSetting();
		// 返回JSON对象的接口
		httpSetting.setFunctionId("selectedProvince");
		// 失败提示类型
		httpSetting.setEffect(1);
		// 设置回调监听
		httpSetting.setListener(new HttpGroup.OnAllListener() {

		    @Override
		    public void onEnd(HttpResponse httpResponse) {
		        try {
							// Errors reading the body are swallowed, and the province fields may
							// stay null. The next request runs either way.
							provinceJsonObject = httpResponse.getJSONObject();
							provinceJsonArray = provinceJsonObject.getJSONArrayOrNull("provinces");
		        } catch (Exception e) {
		        }
		        switch (type) {
                    case 0://分类商品列表点击“筛选”
                    case 1://属性商品列表点击“筛选”
                        // Sends the three category levels joined by dashes, e.g. "1-20-300".
                        getProductFilter(levelFirst + "-" + levelSecond + "-" + catelogyId);
                        break;
                    case 2://搜索商品列表点击“筛选”
                    case 3://搜索表点击“筛选”
                        // Search starts with no category, so cid and field are null and the
                        // attribute maps are kept.
                        queryAllCategoryFilter(keyword, null, null);
                        break;
                }
		    }

		    @Override
		    public void onError(HttpError error) {
		        // Failure handling runs on the UI thread. Retry restarts from the province
		        // request.
		        context.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        retryBtn.setVisibility(View.VISIBLE);
                        retryBtn.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                retryBtn.setVisibility(View.GONE);
                                querySelectRegion();
                            }
                        });
                    }
                });
		    }

		    @Override
		    public void onStart() {

		    }

		    @Override
		    public void onProgress(int total, int loaded) {

		    }

		});
		// 是否用缓存的数据
		httpSetting.setLocalFileCache(true);
		// 缓存时间为3天
		httpSetting.setLocalFileCacheTime(3*24*60*60*1000L);
		// Queued on the host's async pool; the listener runs when the request ends.
		context.getHttpGroupaAsynPool().add(httpSetting);
	}
    
    /**
     * Rebuilds the search rows from the stored JSON, restores earlier picks and posts a new
     * adapter. The row order is delivery, region, category, price if present, then type 6 and type
     * 7 attribute rows. The searchOldId restore below depends on the first two positions.
     */
    private void showSearchFilter() {
        searchFilterList = new ArrayList<SearchFilter>();
        SearchFilter categoryFilter;
        // The category row is built the first time only. Later rebuilds reuse that object with its
        // pick and do not read categoryJsonArray again.
        if (mCategoryFilter == null) {
            categoryFilter = new SearchFilter(categoryJsonArray, 1);
            mCategoryFilter = categoryFilter;
        } else {
            categoryFilter = mCategoryFilter;
        }
        regionFilter = new SearchFilter(provinceJsonArray, 2);
        distributionFilter = new SearchFilter(null, 3);
        searchFilterList.add(distributionFilter);
        searchFilterList.add(regionFilter);
        searchFilterList.add(categoryFilter);
        //添加价格 
        priceFilter = new SearchFilter(mPriceJsonArray, 5);
        // More than one value means there is at least one price choice beside the first entry.
        if(priceFilter.getValueList() != null && priceFilter.getValueList().length > 1){
            searchFilterList.add(priceFilter);
        }
        /**添加其他的属性*/
        if(mExpressionKeyJsonArrayList != null){
            for (int i = 0; i < mExpressionKeyJsonArrayList.length(); i++) {
                JSONObjectProxy jsonObj = mExpressionKeyJsonArrayList.getJSONObjectOrNull(i);
                if(jsonObj != null){
                    SearchFilter tmpFilter = new SearchFilter(jsonObj);
                    try {
                        // A filter name missing from the map makes the Integer unboxing throw, and
                        // the empty catch leaves that row at its default.
                        if(expressionKeyIdMap != null && expressionKeyIdMap.size() != 0 && tmpFilter.getFilterName() != null){
                            int selectId = expressionKeyIdMap.get(tmpFilter.getFilterName());
                            if(selectId != 0){
                                tmpFilter.setSelectedOrder(selectId);
                            }
                        }
                    } catch (Exception e) {
                    }
                    searchFilterList.add(tmpFilter);
                }
            }
        }
        /**扩展属性**/
        if(mExpandNameJsonArrayList != null){
            for(int i = 0; i < mExpandNameJsonArrayList.length(); i++){
                JSONArrayPoxy jsonArrays = mExpandNameJsonArrayList.getJSONArrayOrNull(i);
                if(jsonArrays != null){
                    SearchFilter tmpFilter = new SearchFilter(jsonArrays, 7);
                    // Type 7 rows are matched the same way, but by filter name id.
                    if(expandNameIdMap != null && expandNameIdMap.size() > 0){
                        try {
                            if(expandNameIdMap != null && expandNameIdMap.size() != 0 && tmpFilter.getFilterNameId() != null){
                                String key = tmpFilter.getFilterNameId();
                                int selectId = expandNameIdMap.get(key);
                                if(selectId != 0){
                                    tmpFilter.setSelectedOrder(selectId);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    searchFilterList.add(tmpFilter);
                }
            }
        }
        // Empty before the first search submit, so the first build restores nothing here.
        if(!TextUtils.isEmpty(searchOldId)){
            String[] oldExpandSortIds = searchOldId.split("-");
            if (searchFilterList != null) {
                // Segments 1-2 hold region and distribution, rows 1 and 0. The category row is
                // reused and keeps its own selection, so segment 0 is not applied.
                for (int index = 1; index < 3 && index < searchFilterList.size() && index < oldExpandSortIds.length; ) {
                    // Example: "0-12-0-1-X" gives index 1 → row 1 (region), which gets key "12";
                    // index 2 → row 0 (delivery) is skipped because its segment is 0.
                    SearchFilter searchFilter = searchFilterList.get(2 - index);
                    String a_id = oldExpandSortIds[index];
                    int b_id = Integer.parseInt(a_id);
                    if (b_id != 0) {
                        int order = 0;
                        // Scans the keys for the segment's text; no match leaves the row as it
                        // was.
                        for (String string : searchFilter.getKeyList()) {
                            if (string.equals(a_id)) {
                                searchFilter.setSelectedOrder(order);
                                searchFilter.setSelectedItem(a_id);
                                break;
                            }
                            order++;
                        }
                    }
                    index++;
                }
            }
        }
        // MySimpleAdapter binds expandSortName, then getView overwrites both labels from the
        // SearchFilter.
        searchAdapter = new MySimpleAdapter(context, searchFilterList, R.layout.product_filter_list_item,
                new String[] {"expandSortName"}, new int[] {R.id.product_filter_menu}) {
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SearchFilter newSearchFilter = (SearchFilter) getItem(position);
                if (newSearchFilter != null) {
                    TextView searchMenu = (TextView) view.findViewById(R.id.product_filter_menu);
                    TextView searchChoosed = (TextView) view.findViewById(R.id.product_filter_choosed);
                    searchMenu.setText(newSearchFilter.getFilterName());
                    if (newSearchFilter.getKeyList() != null && newSearchFilter.getValueList() != null) {
                        //如果有已选择的词，则显示选择的词的
                        if (newSearchFilter.getSelectedOrder() > 0) {
                            searchChoosed.setTextColor(context.getResources().getColor(R.color.product_filter_orange));
                            try {
                                searchChoosed.setText(newSearchFilter.getValueList()[newSearchFilter.getSelectedOrder()]);
                            } catch (Exception e) {
                            	
                            }
                        } else {
                            // With no pick yet, the first render of a region row with a remembered
                            // region applies the saved index to both label and model. It then
                            // clears isLoadedSave, so later renders skip this step.
                            if (isLoadedSave && newSearchFilter.getTypeFlag() == 2
                                    && CommonUtil.getRememberStateSharedPreferences()) {
                                searchChoosed.setTextColor(context.getResources().getColor(R.color.product_filter_orange));
                                int whichOrder = CommonUtil.getSelectedOrderSharedPreferences();
                                try {
                                    searchChoosed.setText(newSearchFilter.getValueList()[whichOrder]);
                                    newSearchFilter.setSelectedItem(newSearchFilter.getKeyList()[whichOrder]);
                                    newSearchFilter.setSelectedOrder(whichOrder);
                                } catch (Exception e) {

                                }
                                isLoadedSave = false;
                            } else {
                                // Otherwise getView writes entry 0 back into the model as well as
                                // the label, so rendering a row can change what submit reads.
                                searchChoosed.setTextColor(Color.WHITE);
                                try {
                                    searchChoosed.setText(newSearchFilter.getValueList()[0]);
                                    newSearchFilter.setSelectedItem(newSearchFilter.getKeyList()[0]);
                                    newSearchFilter.setSelectedOrder(0);
                                } catch (Exception e) {
                                	
                                }
                            }
                        }
                    } else {
                        // A row without keys or values shows the hint and its label is disabled.
                        searchChoosed.setText(context.getString(R.string.product_filter_hint));
                        searchChoosed.setTextColor(Color.WHITE);
                        searchChoosed.setEnabled(false);
                    }
                    view.setBackgroundResource(R.drawable.android_productlist_filter_item);
                }
                return view;
            }
        };
        // The adapter swap and the loading hide are posted to the UI thread through the host.
        context.post(new Runnable() {

            @Override
            public void run() {
                listView.setAdapter(searchAdapter);
                loading.setVisibility(View.GONE);
            }
        });
        listView.setOnItemClickListener(this);
    }
	
	/**
	 * 获取分类筛选词
	 * @param catelogyId
	 */
	private void getProductFilter(String catelogyId){
		JSONObject params = new JSONObject();
		try {
			// The key is catelogyId, but the value sent is the whole levelFirst-levelSecond-catelogyId path.
			params.put("catelogyId", catelogyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSetting httpSetting = new HttpSetting();
		// 返回JSON对象的接口
		httpSetting.setFunctionId("expandSort");
		// Sent as a POST with a JSON body.
		httpSetting.setPost(true);
		httpSetting.setJsonParams(params);
		// 设置回调监听
		httpSetting.setListener(new HttpGroup.OnAllListener() {

		    @Override
		    public void onStart() {

		    }

		    @Override
		    public void onEnd(HttpResponse httpResponse) {
		        // createFilter adds no server rows when this is null or empty.
		        JSONArrayPoxy jsArrayPoxy = httpResponse.getJSONObject().getJSONArrayOrNull("expandSorts");
		        createFilter(jsArrayPoxy);
		    }

		    @Override
		    public void onError(HttpError error) {
		        // A failed request still builds the delivery and region rows if they are enabled.
		        createFilter(null);
		    }

		    @Override
		    public void onProgress(int total, int loaded) {

		    }

		    // Builds rows in a fixed order (delivery, region, then server sorts), which submit and
		    // createView both index by position.
		    private void createFilter(JSONArrayPoxy jsArrayPoxy){
		        try {
		        	if (catelogyExpandSortList != null) {
						catelogyExpandSortList.clear();
					}
		        	catelogyExpandSortList = new ArrayList<CatelogyExpandSort>();
		        	// Starts true and is cleared by the first row added. An exception keeps the
		        	// rows built so far.
		        	isNoneFilter = true;
    		        if(selfIsTrue){
    		            distributionExpandSort = new CatelogyExpandSort(null, 2);
    		            catelogyExpandSortList.add(distributionExpandSort);
    		            isNoneFilter = false;
    		        }
    		        if(regionIsTrue){
    		            regionExpandSort = new CatelogyExpandSort(provinceJsonObject, 3);
    		            catelogyExpandSortList.add(regionExpandSort);
    		            isNoneFilter = false;
                    }
		            if (jsArrayPoxy != null && jsArrayPoxy.length() > 0) {
		            	catelogyExpandSortList.addAll(CatelogyExpandSort.toList(jsArrayPoxy,1));
		            	isNoneFilter = false;
					}
	                
				} catch (Exception e) {
				}
				// With no rows, onShowNone fires, and createView still posts the empty list.
				if (isNoneFilter) {
					callback.onShowNone();
				}
				createView();
		    }
		});
		httpSetting.setNotifyUser(true);
		context.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * createFilter调用 创建展开词筛选视图
	 */
	private void createView(){
		try {
			// For type 0/1, expandSortId holds the ids picked ("0" before any), so its segments
			// are tried against the sorts by position.
			String[] oldExpandSortIds = expandSortId.split("-");
			// An exception anywhere in this try skips the rest, including the adapter post.
			if (catelogyExpandSortList != null) {
				int index = 0;
				for (CatelogyExpandSort catelogyExpandSort : catelogyExpandSortList) {
					// index moves only for non-null rows that have keys, so other rows take no
					// segment.
					if (catelogyExpandSort != null && index < oldExpandSortIds.length && catelogyExpandSort.getKeyList() != null) {
		                // Example: expandSortId "0-5" with rows [delivery, region]: delivery is
		                // left alone for 0, and region gets the key equal to 5 and its order. A
		                // segment with no matching key changes nothing.
		                int a_id = Integer.valueOf(oldExpandSortIds[index]);
		                if(a_id != 0){
		                	int order = 0;
		                    for (Integer string : catelogyExpandSort.getKeyList()) {
		                        // The Integer key is unboxed and compared to a_id by value.
		                        if (string == a_id) {
		                            catelogyExpandSort.setSelectedSortOrder(order);
		                            catelogyExpandSort.setSelectedItem(a_id);
		                            break;
		                        }
		                        order++;
		                    }
		                }
		                index++;
					}
				}
		    }  
			
			// Empty from/to arrays: getView fills every label itself.
			catelogyAdapter = new MySimpleAdapter(
					context,		
					catelogyExpandSortList,				
					R.layout.product_filter_list_item,	
					new String[] {},					
					new int[] {}) {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					CatelogyExpandSort catelogyExpandSort = catelogyExpandSortList.get(position);
					if (catelogyExpandSort != null) {
						TextView catelogyName = (TextView) view.findViewById(R.id.product_filter_menu);
						catelogyName.setText(catelogyExpandSort.expandSortName);
						TextView choosed = (TextView) view.findViewById(R.id.product_filter_choosed);
						
						//如果记住上次的地区来的 
						if (isLoadedSave && catelogyExpandSort.expandSortName.equals(context.getString(R.string.search_filter_region)) && CommonUtil.getRememberStateSharedPreferences()) {
						    choosed.setTextColor(context.getResources().getColor(R.color.product_filter_orange));
	                        // The label comes from the saved name, not this row's values. The
	                        // row's order and key are then set from the saved index.
	                        choosed.setText(CommonUtil.getRegionNameSharedPreferences());
	                        catelogyExpandSort.setSelectedSortOrder(CommonUtil.getSelectedOrderSharedPreferences());
	                        try {
	                            catelogyExpandSort.setSelectedItem(catelogyExpandSort.getKeyList()[catelogyExpandSort.getSelectedSortOrder()]);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        // Cleared so only the first render of the region row reads the saved
	                        // region.
	                        isLoadedSave = false;
	                        
                        //如果当前有选择的展开词，画面显示选择的展开词的样式
						} else if (catelogyExpandSort.getSelectedSortOrder() > 0) {
							choosed.setTextColor(context.getResources().getColor(R.color.product_filter_orange));
							try {
								choosed.setText(catelogyExpandSort.getValueList()[catelogyExpandSort.getSelectedSortOrder()]);
							} catch (Exception e) {
							}
						} else {
							choosed.setTextColor(Color.WHITE);
							try {
								choosed.setText(catelogyExpandSort.getValueList()[0]);
							} catch (Exception e) {
							}
						}
						view.setBackgroundResource(R.drawable.android_productlist_filter_item);
					}
					return view;
				}
			};
			context.post(new Runnable() {
				
				@Override
				public void run() {
					listView.setAdapter(catelogyAdapter);
					loading.setVisibility(View.GONE);
				}
				
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * 查询所有商品分类筛选项
	 * @param keyWord
	 * @param cid
	 * @param field
	 */
	private void queryAllCategoryFilter(final String keyWord,final String cid,final String field){ 
		// Requests search filters for the keyword; a category pick narrows them.
		HttpSetting httpSetting = new HttpSetting();
		// 返回JSON对象的接口
		httpSetting.setFunctionId("catelogyFilter");
		httpSetting.putJsonParam("keyword", keyWord);
		httpSetting.putJsonParam("newVersion", "1");
		// Only a real category (cid and field non-empty and cid not "0") adds cid and filed. It
		// then replaces the four attribute maps, so picks made under another category are dropped.
		if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(field) && !TextUtils.equals("0", cid)) {
			httpSetting.putJsonParam("cid",  cid);
			httpSetting.putJsonParam("filed", field);
			initKeyValueMap();
		}
		// 失败提示类型
		httpSetting.setEffect(1);
		// 设置回调监听
		httpSetting.setListener(new HttpGroup.OnAllListener() {

		    @Override
		    public void onStart() {

		    }

		    @Override
		    public void onEnd(HttpResponse httpResponse) {
		        try {
	                // 获取json数据
	                JSONArrayPoxy jsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("catelogyList");
	                // Without catelogyList the stored arrays are left as they were, and the list
	                // is still rebuilt from them.
	                if (jsonArray != null) {
	                    categoryJsonArray = jsonArray;
	                    initSearchFilterJson(httpResponse);
	                }
	            } catch (Exception e) {
	            	
	            }
		        // The rebuild is skipped once the host no longer has an Activity.
		        if(context.getActivity() != null){
		            showSearchFilter();
		        }
		    }

		    // On error the loading view is hidden and a retry is offered.
		    @Override
		    public void onError(HttpError error) {
		        context.post(new Runnable() {

                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        retryBtn.setVisibility(View.VISIBLE);
                        retryBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                retryBtn.setVisibility(View.GONE);
                                // Retry shows the loading view again and repeats the same keyword,
                                // cid and field.
                                loading.setVisibility(View.VISIBLE);
                                queryAllCategoryFilter(keyWord, cid, field);
                            }
                        });
                    }
                });
		    }

		    @Override
		    public void onProgress(int total, int loaded) {

		    }

		});
		httpSetting.setNotifyUser(true);
		context.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * queryAllCategoryFilter调用
	 * @param httpResponse
	 */
	public void initSearchFilterJson(HttpResponse httpResponse){
		// expandAttrData is read by position: object 0 holds "price", object 1 "expressionKey" and
		// object 2 "expandName". A missing array or object throws and is swallowed.
		JSONArrayPoxy expandAttrDataJsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("expandAttrData");
        JSONArrayPoxy priceJsonArray = null;
        try {
            priceJsonArray = expandAttrDataJsonArray.getJSONObjectOrNull(0).getJSONArrayOrNull("price");
        } catch (Exception e) {

        }
        // Price keeps its previous array when absent. The two attribute arrays below are replaced
        // even by null, which removes their rows on the next rebuild.
        if (priceJsonArray != null) {
            mPriceJsonArray = priceJsonArray;
        }
        JSONArrayPoxy expressionKeyJsonArray = null;
        try {
            expressionKeyJsonArray = expandAttrDataJsonArray.getJSONObjectOrNull(1).getJSONArrayOrNull("expressionKey");
        } catch (Exception e) {

        }
        mExpressionKeyJsonArrayList = expressionKeyJsonArray;
        JSONArrayPoxy expandNameJsonArrayList = null;
        try {
            expandNameJsonArrayList = expandAttrDataJsonArray.getJSONObjectOrNull(2).getJSONArrayOrNull("expandName");
        } catch (Exception e) {
        }
        mExpandNameJsonArrayList = expandNameJsonArrayList;
	}
    
    /**
     * Gives all four attribute maps fresh empty instances. It is called when a real category is
     * queried.
     */
    private void initKeyValueMap(){
        expressionKeyMap = new HashMap<String , String>();
        expressionKeyIdMap = new HashMap<String , Integer>();
        expandNameMap = new HashMap<String , String>();
        expandNameIdMap = new HashMap<String , Integer>();
    }
    
    /**
     * Set this before results arrive: createFilter calls onShowNone, and submit calls onClickView.
     */
    public void setCallBack(Callback callback){
    	this.callback = callback;
    }
    
    /**
     * False until createFilter finds no rows; the search path never sets it.
     */
    public boolean isNoneFilter(){
    	return isNoneFilter;
    }
    
    /**
     * onShowNone fires when types 0 and 1 end up with no rows. onClickView receives the submit
     * button and the filled Bundle.
     */
    public interface Callback {
    	public void onShowNone();
    	public void onClickView(View view,Bundle bundle);
    }

	/**
	 * Handles taps on both lists, told apart by id. A left tap opens that row's values on the
	 * right, and a right tap records the pick. The outer catch swallows any failure, such as an
	 * index past a short array.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
	        switch (parent.getId()) {
	            case R.id.category_last_list:
	                // Restores the previous highlight before marking this row.
	                if(list_1_position != null){
	                    list_1_position.setBackgroundResource(R.drawable.android_productlist_filter_item);
	                }
    				view.setBackgroundResource(R.drawable.android_productlist_filter_item_focused);
	                list_1_position = view;
    				// With nothing loaded the row is still highlighted, but no values open.
    				if (catelogyExpandSortList == null && searchFilterList == null) {
    					break;
    				}
    				switch (type) {
    					case 0://分类商品列表点击“筛选”
    					case 1://属性商品列表点击“筛选”
    						// Kept for the right-list tap that follows.
    						catelogyExpandSort = catelogyExpandSortList.get(position);
    						if (catelogyExpandSort == null || catelogyExpandSort.getValueList() == null) {
    							itemListView.setAdapter(null);
    						}else {
    							itemListView.setAdapter(new ArrayAdapter<String>(context.getActivity(), R.layout.product_filter_list_text_item, catelogyExpandSort.getValueList()));
    						}
    						break;
    					case 2://搜索商品列表点击“筛选”
    					case 3://搜索表点击“筛选”
    						searchFilter = searchFilterList.get(position);
    						if (searchFilter == null || searchFilter.getValueList() == null) {
    							itemListView.setAdapter(null);
    						}else {
	    						try {
	    							// 筛选项后附带商品数量
	    							String[] values = new String[searchFilter.getValueList().length];
	    							for (int i = 0; i < values.length; i++) {
	    								Integer integer = searchFilter.getWareNumberList()[i];
	    								values[i] = searchFilter.getValueList()[i] + (integer == null ?  ""  : ("(" + integer + ")"));
									}
	    							itemListView.setAdapter(new ArrayAdapter<String>(context.getActivity(), R.layout.product_filter_list_text_item, values));
								} catch (Exception e) {
									itemListView.setAdapter(new ArrayAdapter<String>(context.getActivity(), R.layout.product_filter_list_text_item,searchFilter.getValueList()));
								}
    						}
    						break;
    				}
    				// Keeps the tapped row's value label so the pick can be shown there.
    				choosed = (TextView) view.findViewById(R.id.product_filter_choosed);
					itemLayout.setBackgroundResource(R.drawable.android_productlist_filter_bg);
					itemListView.setVisibility(View.VISIBLE);
	                break;
	            case R.id.category_filter_list:
	                if(list_2_position != null){
	                    list_2_position.setBackgroundResource(R.drawable.android_productlist_filter_item);
	                }
	                view.setBackgroundResource(R.drawable.android_productlist_filter_item_focused);
	                list_2_position = view;
	                switch (type) {
						case 0: //分类商品列表点击“筛选”
						case 1: //属性商品列表点击“筛选”
							// position indexes keys and values in parallel because the right list
							// was built from the value array.
							if (catelogyExpandSort != null && catelogyExpandSort.getKeyList() != null && catelogyExpandSort.getValueList() != null) {
								catelogyExpandSort.setSelectedItem(catelogyExpandSort.getKeyList()[position]);
                                catelogyExpandSort.setSelectedSortOrder(position);
								choosed.setText(catelogyExpandSort.getValueList()[position]);
								choosed.setTextColor(context.getResources().getColor(R.color.product_filter_orange));
                            }
							break;
						case 2: //搜索商品列表点击“筛选”
						case 3: //搜索表点击“筛选”
							if (searchFilter != null && searchFilter.getKeyList() != null && searchFilter.getValueList() != null) {
								// A new category pick re-queries the filters with its key and
								// field. The response later rebuilds the whole list through
								// showSearchFilter.
								if(searchFilter.getTypeFlag() == 1 && searchFilter.getSelectedOrder() != position){
								    searchFilter.setSelectedOrder(position);
								    searchFilter.setSelectedItem(String.valueOf(ArrayUtil.getValueOfArray(searchFilter.getKeyList(), position,"")));
								    String cid_temp = String.valueOf(ArrayUtil.getValueOfArray(searchFilter.getKeyList(), position,""));
								    String field_temp = "";
								    if(searchFilter.getFieldList() != null){
								        field_temp = String.valueOf(ArrayUtil.getValueOfArray(searchFilter.getFieldList(), position,""));
								    }
								    queryAllCategoryFilter(keyword,cid_temp,field_temp);
								} 
			                    choosed.setText(searchFilter.getValueList()[position]);
								choosed.setTextColor(context.getResources().getColor(R.color.product_filter_orange));
								// Set again for every type, so a repeated category pick updates
								// the model without a new request.
								searchFilter.setSelectedItem(searchFilter.getKeyList()[position]);
								searchFilter.setSelectedOrder(position);
							}
							break;
	                }
	                // The value list closes after each pick.
	                itemLayout.setBackgroundResource(R.color.transparent);
	                itemListView.setVisibility(View.GONE);
	                break;
	        }
        } catch (Exception e) {
        }
	}

}
