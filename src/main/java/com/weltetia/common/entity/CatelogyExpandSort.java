/*
 * Builds one row of filter choices as parallel key and value arrays, chosen by type. EXPAND_SORT
 * reads a name and key/value pairs from JSON. DISTRIBUTION builds three fixed choices from app
 * strings. REGION starts with an "all" choice at key 0, followed by the provinces from the JSON.
 * The selected item starts at 0, and the sort order is left for the caller to set.
 */
package com.weltetia.common.entity;

import com.weltetia.common.R;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类商品列表的一行筛选条件（展开词）。下标0为“不限”，键为0。
 */
public class CatelogyExpandSort {

	public static final int EXPAND_SORT = 1; // 服务器返回的展开词
	public static final int DISTRIBUTION = 2; // 配送，本地生成
	public static final int REGION = 3; // 地区

	public String expandSortName;
	private Integer[] keyList;
	private String[] valueList;
	private Integer selectedItem = 0;
	private int selectedSortOrder;

	/**
	 * Choices go into lists first and become arrays at the end, so each branch can add any number
	 * of them. An unknown type leaves both arrays empty and the name null.
	 */
	public CatelogyExpandSort(JSONObjectProxy jsonObject, int type) {
		List<Integer> keys = new ArrayList<Integer>();
		List<String> values = new ArrayList<String>();
		switch (type) {
		case EXPAND_SORT:
			// keys chosen here: name, values [{key,value}]; values[0] is the "any" choice, key 0
			expandSortName = jsonObject.getStringOrNull("name");
			JSONArrayPoxy array = jsonObject.getJSONArrayOrNull("values");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObjectProxy item = array.getJSONObjectOrNull(i);
				if (item != null) {
					Integer key = item.getIntOrNull("key");
					// A missing key is stored as 0 so that every value still has a key at the same
					// position.
					keys.add(key == null ? 0 : key);
					values.add(item.getStringOrNull("value"));
				}
			}
			break;
		case DISTRIBUTION:
			// Built entirely from app strings, so the JSON argument is not read in this branch.
			expandSortName = CommonUtil.getString(R.string.search_filter_distribution);
			keys.add(0);
			values.add("全部");
			keys.add(1);
			values.add(CommonUtil.getString(R.string.search_filter_jd_distribute));
			keys.add(2);
			values.add(CommonUtil.getString(R.string.search_filter_other_distribute));
			break;
		case REGION:
			// the whole selectedProvince reply: provinces [{id,name}]
			expandSortName = CommonUtil.getString(R.string.search_filter_region);
			keys.add(0);
			values.add("全部");
			// Only this branch checks jsonObject for null. A REGION row built without a reply
			// holds just the "all" choice, whereas EXPAND_SORT would throw on a null object.
			JSONArrayPoxy provinces = jsonObject == null ? null : jsonObject.getJSONArrayOrNull("provinces");
			for (int i = 0; provinces != null && i < provinces.length(); i++) {
				JSONObjectProxy item = provinces.getJSONObjectOrNull(i);
				if (item != null) {
					Integer key = item.getIntOrNull("id");
					keys.add(key == null ? 0 : key);
					values.add(item.getStringOrNull("name"));
				}
			}
			break;
		default:
			break;
		}
		// keyList[i] and valueList[i] describe the same choice, because every branch adds to both
		// lists together. For example, DISTRIBUTION yields keys [0, 1, 2] against its three
		// strings.
		keyList = keys.toArray(new Integer[keys.size()]);
		valueList = values.toArray(new String[values.size()]);
	}

	/**
	 * 从不返回null
	 */
	public static List<CatelogyExpandSort> toList(JSONArrayPoxy jsonArray, int type) {
		List<CatelogyExpandSort> list = new ArrayList<CatelogyExpandSort>();
		// Each object entry is parsed with the same type. A null array gives an empty list, and
		// null items are skipped.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
			if (item != null) {
				list.add(new CatelogyExpandSort(item, type));
			}
		}
		return list;
	}

	public Integer[] getKeyList() {
		return keyList;
	}

	public String[] getValueList() {
		return valueList;
	}

	public Integer getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Integer selectedItem) {
		this.selectedItem = selectedItem;
	}

	public int getSelectedSortOrder() {
		return selectedSortOrder;
	}

	public void setSelectedSortOrder(int selectedSortOrder) {
		this.selectedSortOrder = selectedSortOrder;
	}
}
