/*
 * Describes a ware category by name, description, icon address, type and needDrawRect, all kept as
 * strings. The JSON constructor builds one from an object, and toList turns a JSON array into a
 * list by passing each element through that constructor.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class WareType implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String description;
    private String iconUrl;
    private String type;
    /**
     * Kept as a string, not a boolean, exactly as read from the JSON.
     */
    private String needDrawRect;

    public WareType() {}

    public WareType(JSONObjectProxy json) {
        name = json.getStringOrNull("name");
        description = json.getStringOrNull("description");
        // The JSON key is "icon", not "iconUrl".
        iconUrl = json.getStringOrNull("icon");
        type = json.getStringOrNull("type");
        needDrawRect = json.getStringOrNull("needDrawRect");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNeedDrawRect() {
        return needDrawRect;
    }

    public void setNeedDrawRect(String needDrawRect) {
        this.needDrawRect = needDrawRect;
    }

    public static ArrayList<WareType> toList(JSONArrayPoxy array) {
        // A null array gives null rather than an empty list, so callers must handle both; a
        // zero-length array gives an empty list.
        if (array == null) {
            return null;
        }

        ArrayList<WareType> products = new ArrayList<WareType>();
        try {
            for (int i = 0; i < array.length(); i++) {
                WareType p = new WareType(array.getJSONObject(i));
                products.add(p);
            }
        } catch (JSONException e) {
            // keep the entries parsed so far
        }
        return products;
    }
}
