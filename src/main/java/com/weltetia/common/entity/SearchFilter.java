/*
 * Builds one row of options for filtering a product search list and keeps which option is picked.
 * The array constructor fills the row according to a type flag, the object constructor fills one
 * expressionKey entry, and both go through add and then toArrays. Each option sits at the same
 * index in four parallel arrays (key, shown value, field and count), with index 0 as the "all"
 * option keyed "0". selectedItem and selectedOrder are plain state that callers set later.
 */
package com.weltetia.common.entity;

import com.weltetia.common.R;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品列表的一行筛选条件。下标0为“不限”，键为"0"。
 */
public class SearchFilter {

	public static final int CATEGORY = 1; // 分类 catelogyList
	public static final int REGION = 2; // 地区 provinces
	public static final int DISTRIBUTION = 3; // 配送，本地生成
	public static final int PRICE = 5; // 价格 "min-max"
	public static final int EXPRESSION_KEY = 6; // expressionKey 中的一项
	public static final int EXPAND_NAME = 7; // expandName 中的一项（本身是数组）

	/**
	 * Set once by a constructor, it tells callers which type constant built this row.
	 */
	private int typeFlag;
	private String filterName;
	private String filterNameId;
	/**
	 * keyList, valueList, fieldList and wareNumberList always have equal length, because add
	 * appends to all four lists together before toArrays copies them.
	 */
	private String[] keyList;
	private String[] valueList;
	private String[] fieldList;
	private Integer[] wareNumberList;
	private String selectedItem;
	/**
	 * Neither constructor sets selectedItem or selectedOrder, so they start as null and 0.
	 */
	private int selectedOrder;

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	private List<String> fields = new ArrayList<String>();
	private List<Integer> numbers = new ArrayList<Integer>();

	public SearchFilter(JSONArrayPoxy jsonArray, int typeFlag) {
		this.typeFlag = typeFlag;
		switch (typeFlag) {
		case CATEGORY:
			// items: cid, name, filed, count
			filterName = "分类";
			add("0", CommonUtil.getString(R.string.search_filter_all_category), "", null);
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
				if (item != null) {
					// The field comes from the key spelled "filed", and count may be null when it
					// is absent.
					add(item.getStringOrNull("cid"), item.getStringOrNull("name"),
							item.getStringOrNull("filed"), item.getIntOrNull("count"));
				}
			}
			break;
		case REGION:
			// items: id, name
			filterName = CommonUtil.getString(R.string.search_filter_region);
			add("0", "全部", null, null);
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
				if (item != null) {
					add(item.getStringOrNull("id"), item.getStringOrNull("name"), null, null);
				}
			}
			break;
		case DISTRIBUTION:
			filterName = CommonUtil.getString(R.string.search_filter_distribution);
			add("0", "全部", null, null);
			add("1", CommonUtil.getString(R.string.search_filter_jd_distribute), null, null);
			add("2", CommonUtil.getString(R.string.search_filter_other_distribute), null, null);
			break;
		case PRICE:
			// items: strings "min-max"
			filterName = CommonUtil.getString(R.string.search_filter_price);
			add("0", "全部", null, null);
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				// Keys follow array positions, not list positions: ["0-99", "100-199"] gives keys
				// "1" and "2" after "0", and a skipped element leaves its number unused.
				String price = jsonArray.optString(i, null);
				if (price != null) {
					add(String.valueOf(i + 1), price, null, null);
				}
			}
			break;
		case EXPAND_NAME:
			// items: id (the attribute), name (the attribute's title), key, value
			add("0", "全部", null, null);
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
				if (item != null) {
					// The row's id and title come from the first object only; later objects add
					// options, but their id and name are ignored.
					if (filterNameId == null) {
						filterNameId = item.getStringOrNull("id");
						filterName = item.getStringOrNull("name");
					}
					add(item.getStringOrNull("key"), item.getStringOrNull("value"), null, null);
				}
			}
			break;
		// Any other flag, EXPRESSION_KEY included, leaves filterName null and leaves the arrays
		// from toArrays empty.
		default:
			break;
		}
		// Runs on every path, so the four array getters never return null after construction.
		toArrays();
	}

	/**
	 * expressionKey 中的一项: name, values (strings)
	 */
	public SearchFilter(JSONObjectProxy jsonObject) {
		this.typeFlag = EXPRESSION_KEY;
		filterName = jsonObject.getStringOrNull("name");
		// Values are keyed by their position plus one, as in the PRICE branch, so the first value
		// gets "1".
		add("0", "全部", null, null);
		JSONArrayPoxy array = jsonObject.getJSONArrayOrNull("values");
		for (int i = 0; array != null && i < array.length(); i++) {
			String value = array.optString(i, null);
			if (value != null) {
				add(String.valueOf(i + 1), value, null, null);
			}
		}
		toArrays();
	}

	private void add(String key, String value, String field, Integer number) {
		keys.add(key);
		values.add(value);
		// A null field is stored as "", so fieldList never holds null, while number stays null
		// when it is unknown.
		fields.add(field == null ? "" : field);
		numbers.add(number);
	}

	private void toArrays() {
		keyList = keys.toArray(new String[keys.size()]);
		valueList = values.toArray(new String[values.size()]);
		fieldList = fields.toArray(new String[fields.size()]);
		wareNumberList = numbers.toArray(new Integer[numbers.size()]);
	}

	/**
	 * 列表中显示的行名
	 */
	public String getExpandSortName() {
		return filterName;
	}

	public int getTypeFlag() {
		return typeFlag;
	}

	public String getFilterName() {
		return filterName;
	}

	public String getFilterNameId() {
		return filterNameId;
	}

	public String[] getKeyList() {
		return keyList;
	}

	public String[] getValueList() {
		return valueList;
	}

	public String[] getFieldList() {
		return fieldList;
	}

	public Integer[] getWareNumberList() {
		return wareNumberList;
	}

	public String getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
	}

	public int getSelectedOrder() {
		return selectedOrder;
	}

	public void setSelectedOrder(int selectedOrder) {
		this.selectedOrder = selectedOrder;
	}
}
