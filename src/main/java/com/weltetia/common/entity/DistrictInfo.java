/*
 * Collects region entries of one or more levels into a single map keyed by entry id. update fills
 * the map from the Areas array of a JSON object, and the map is queried by id, parent id or name.
 * Each AddressItem parses one array element and takes its parent id from the caller rather than
 * from the JSON. update only adds: repeated calls with different function ids and parent ids merge
 * into the same map, and the first entry stored for an id is kept. Lookups that fall back to a
 * default take the first key in HashMap iteration order, which need not be the order entries were
 * added.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class DistrictInfo implements Serializable {

    /**
     * The four function ids that update and AddressItem.update act on. All four are handled the
     * same way; any other value does nothing.
     */
    public static final int ORDER_ADDRESS_PROVINCES = 2;
    public static final int ORDER_ADDRESS_CITYS = 3;
    public static final int ORDER_ADDRESS_AREAS = 4;
    public static final int ORDER_ADDRESS_TOWNS = 5;


    private static final long serialVersionUID = -5963404943607942883L;

    /**
     * Shared by all levels, so an id that appears at two levels holds only the entry added first.
     */
    private HashMap<Integer, AddressItem> addressItemList = new HashMap<Integer, AddressItem>();

    public DistrictInfo() {

    }

    public DistrictInfo(JSONObjectProxy jsonObject, int functionId,
                        Integer parentId) {
        update(jsonObject, functionId, parentId);
    }

    public void update(JSONObjectProxy jsonObject, int functionId,
                       Integer parentId) {
        switch (functionId) {
            case ORDER_ADDRESS_PROVINCES:// 2
            case ORDER_ADDRESS_CITYS:// 3
            case ORDER_ADDRESS_AREAS:// 4
            case ORDER_ADDRESS_TOWNS:// 5
                JSONArrayPoxy jsonArray =
                        jsonObject.getJSONArrayOrNull("Areas");
                // If the proxy returns null for Areas, the map is left unchanged.
                if (null == jsonArray) {
                    break;
                }

                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AddressItem item = new AddressItem(
                                jsonArray.getJSONObject(i), functionId,
                                parentId);

                        // Only ids not yet present are stored. A later entry with the same id,
                        // from this array or a later update, never replaces the existing name,
                        // parent id or COD flag.
                        if (item != null
                                && !addressItemList.containsKey(item.getId())) {
                            addressItemList.put(item.getId(), item);
                        }

                    }
                } catch (JSONException e) {
                    // Parsing stops at the failing element, and entries stored before it stay in
                    // the map.
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "DistrictInfo [addressItemList=" + addressItemList + "]";
    }

    public void removeAll() {
        addressItemList.clear();
    }

    /**
     * Returns the map itself, so changes the caller makes alter this object's state directly.
     */
    public HashMap<Integer, AddressItem> getAddressItemList() {
        return addressItemList;
    }

    public AddressItem getAddressItemById(Integer id) {
        return addressItemList.get(id);
    }

    /**
     * A null parent id yields an empty list. Each item's parent id is compared as an int with
     * parentId.intValue(), and the result order follows map iteration.
     */
    public ArrayList<AddressItem> getAddressItemByParentId(Integer parentId) {
        ArrayList<AddressItem> list = new ArrayList<AddressItem>();

        if (parentId != null) {
            Iterator<AddressItem> iterator = addressItemList.values()
                    .iterator();
            while (iterator.hasNext()) {
                AddressItem temp = iterator.next();
                if (temp.getParentId() == parentId.intValue()) {
                    list.add(temp);
                }
            }
        }
        return list;
    }

    /**
     * 返回全部地址列表数据
     */
    public ArrayList<AddressItem> getAllAddressItem() {
        Collection<AddressItem> coll = addressItemList.values();
        // Copies the values into a new list, so callers can reorder or modify it without touching
        // the map.
        return new ArrayList<AddressItem>(coll);
    }

    /**
     * With entries 11 "A" and 12 "B", id 12 gives "B". Id 99 or null gives the name under keys[0],
     * the first key the HashMap yields. An empty map gives null. A matched item whose name is null
     * also falls back to keys[0].
     */
    public String findDistrictNameById(Integer id) {
        String name = null;

        if (addressItemList.size() < 1) {
            return name;
        }

        Integer[] keys = addressItemList.keySet().toArray(
                new Integer[addressItemList.size()]);

        if (id != null) {
            for (Integer key : keys) {
                if (id.equals(key)) {
                    name = addressItemList.get(key).getName();
                }
            }

            if (name == null) {
                name = addressItemList.get(keys[0]).getName();
            }
        } else {
            name = addressItemList.get(keys[0]).getName();
        }

        return name;
    }

    /**
     * 默认始终获取第一个<br/>
     * 比如根据省份找ID，返回第一个省份的ID
     */
    public Integer getIdWhenNull() {
        // Returns the first key in HashMap iteration order, or null for an empty map; the key
        // array is built only to take its first element.
        Integer index = null;

        if (addressItemList.size() < 1) {
            return index;
        }

        Integer[] keys = addressItemList.keySet().toArray(
                new Integer[addressItemList.size()]);

        return keys[0];
    }

    public Integer getIdByName(String name) {
        // A null or empty name returns null at once. Otherwise this returns the first key, in
        // iteration order, whose item name equals name exactly, or null when none match.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        Integer index = null;

        Iterator<Integer> iterator = addressItemList.keySet().iterator();
        while (iterator.hasNext()) {
            Integer temp = iterator.next();
            if (TextUtils.equals(name, addressItemList.get(temp).getName())) {
                index = temp;
                break;
            }
        }

        return index;
    }

    /**
     * 记录地址的内部实体类
     */
    public class AddressItem implements Serializable {
        /**
         * AddressItem is an inner, non-static class, so each instance keeps a reference to its
         * enclosing DistrictInfo. Serializing an item therefore also serializes that DistrictInfo
         * and its whole map.
         */
        private static final long serialVersionUID = -6772094488466745190L;

        private Integer id;
        private String name;
        private Integer parentId;
        private Boolean isSupCOD;

        public AddressItem() {

        }

        public AddressItem(JSONObjectProxy jsonObject, int functionId,
                           Integer parentId) {
            update(jsonObject, functionId, parentId);
        }

        /**
         * For the four address function ids, this reads Id, Name and IsSupCOD from the element and
         * stores the parentId argument as given, since the parent comes from the caller, not the
         * element. Any other function id leaves every field null.
         */
        public void update(JSONObjectProxy jsonObject, int functionId,
                           Integer parentId) {
            switch (functionId) {
                case ORDER_ADDRESS_PROVINCES:// 2
                case ORDER_ADDRESS_CITYS:// 3
                case ORDER_ADDRESS_AREAS:// 4
                case ORDER_ADDRESS_TOWNS:// 5
                    this.setId(jsonObject.getIntOrNull("Id"));
                    this.setName(jsonObject.getStringOrNull("Name"));
                    this.setIsSupCOD(jsonObject.getBooleanOrNull("IsSupCOD"));
                    this.setParentId(parentId);// 这个数据要自己取
                    break;

                default:
                    break;
            }
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getParentId() {
            return parentId;
        }

        public void setParentId(Integer parentId) {
            this.parentId = parentId;
        }

        public Boolean getIsSupCOD() {
            return isSupCOD;
        }

        public void setIsSupCOD(Boolean isSupCOD) {
            this.isSupCOD = isSupCOD;
        }

        @Override
        public String toString() {
            return "AddressItem [id=" + id + ", isSupCOD=" + isSupCOD
                    + ", name=" + name + ", parentId=" + parentId + "]";
        }

    }

}
