/*
 * Models one large-appliance option parsed from JSON, holding a name, a value used as its key, and
 * a selected flag. Parsing runs through toList, which wraps each array element and passes it to
 * the JSON constructor. findBigHousehold and findNameArray then work over that list. The first
 * returns a clone of the item whose value matches, or a clone of the first item if none does. The
 * second collects the names in list order.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大家电信息
 */
public class BigHouseholdappliancesInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 3016245963511827021L;

    private String name;

    private String value;

    /**
     * Boxed Boolean, so it can hold null as well as true or false.
     */
    private Boolean isSelected;

    /**
     * 默认的构造函数
     */
    public BigHouseholdappliancesInfo() {
        super();
    }

    /**
     * 解析Json为大家电信息构造单个大家电实例
     * 
     * @param jsonObject
     *            相应的json数据
     */
    public BigHouseholdappliancesInfo(JSONObjectProxy jsonObject) {
        // Each getter's result is stored as returned, with no defaults applied here.
        this.setName(jsonObject.getStringOrNull("Name"));
        this.setValue(jsonObject.getStringOrNull("Value"));
        this.setIsSelected(jsonObject.getBooleanOrNull("Selected"));
    }

    /**
     * 解析Json为大家电信息构造列表实例
     * 
     * @param jsonArray
     *            相应的json数据
     * @return list 大家电集合
     */
    public static ArrayList<BigHouseholdappliancesInfo> toList(JSONArrayPoxy jsonArray) {
        ArrayList<BigHouseholdappliancesInfo> list = new ArrayList<BigHouseholdappliancesInfo>();
        int num = jsonArray.length();
        for (int i = 0; i < num; i++) {
            try {
                // An element that raises JSONException is skipped, so the returned list can be
                // shorter than the array. An empty array yields an empty list, never null.
                JSONObject json = (JSONObject) jsonArray.get(i);
                BigHouseholdappliancesInfo big = new BigHouseholdappliancesInfo(
                        new JSONObjectProxy(json));
                list.add(big);
            } catch (JSONException e) {
                // 不作处理
            }
        }
        return list;
    }

    /**
     * 查找匹配特定的数字的大家电信息
     * 
     * @param bigHouseholdInfoList
     *            所有的大家电信息集合
     * @param value
     *            匹配的值
     * @return BigHouseholdappliancesInfo 如果匹配的值，在list里有，返回对应的大家电信息,否则默认返回第一大家电信息
     *         ，如果list为null或者长度小于1，返回值为null
     */
    public static BigHouseholdappliancesInfo findBigHousehold(
            ArrayList<BigHouseholdappliancesInfo> bigHouseholdInfoList, String value) {
        int num;
        BigHouseholdappliancesInfo bigInfo = null;
        BigHouseholdappliancesInfo temp = null;
        // A null or empty list returns null without reading value.
        if (bigHouseholdInfoList != null && bigHouseholdInfoList.size() >= 1) {
            num = bigHouseholdInfoList.size();
            // A null value skips matching and goes straight to the first-item fallback.
            if (value != null) {
                for (int i = 0; i < num; i++) {
                    temp = bigHouseholdInfoList.get(i);
                    // TextUtils.equals compares by content, so the first matching item wins and
                    // the loop breaks. Later duplicates are ignored.
                    if (TextUtils.equals(value, temp.getValue())) {
                        try {
                            // A clone is returned so the caller can change its fields without
                            // touching the list entry. The fields are String and Boolean, so the
                            // shallow copy shares nothing mutable.
                            bigInfo = (BigHouseholdappliancesInfo) temp.clone();
                            break;
                        } catch (Exception e) {
                            // 不作处理
                        }
                    }
                }
            }

            // Example: with values "1" and "2" and a lookup value of "3", nothing matches, so a
            // clone of the item holding "1" is returned.
            if (bigInfo == null) {// 默认取第一个
                try {
                    bigInfo = (BigHouseholdappliancesInfo) bigHouseholdInfoList.get(0).clone();
                } catch (Exception e) {
                    // 不作处理
                }
            }

        }

        return bigInfo;

    }

    /**
     * 查找大家电名称集合
     * 
     * @param bigHouseholdInfoList
     *            所有的大家电信息集合
     * @return String[] 如果list为null或者长度小于1，返回值为null
     */
    public static String[] findNameArray(ArrayList<BigHouseholdappliancesInfo> bigHouseholdInfoList) {
        int num;
        BigHouseholdappliancesInfo bigInfo = null;
        String[] strs = null;
        // Null or empty input gives null, not an empty array.
        if (bigHouseholdInfoList != null && bigHouseholdInfoList.size() >= 1) {
            num = bigHouseholdInfoList.size();
            strs = new String[num];
            for (int i = 0; i < num; i++) {
                bigInfo = bigHouseholdInfoList.get(i);
                // Names keep list order, and entries are null where an item's name is null.
                strs[i] = bigInfo.getName();
            }
        }
        return strs;

    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy. It does not throw here because the class
        // implements Cloneable.
        BigHouseholdappliancesInfo bigInfo = (BigHouseholdappliancesInfo) super.clone();
        return bigInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

}
