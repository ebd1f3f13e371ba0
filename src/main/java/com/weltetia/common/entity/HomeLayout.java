/*
 * Holds one home-screen entry: title, icon, type, function id and URL. These are read from JSON,
 * or set through setters when the entry is built with the empty constructor. The click listener is
 * never parsed; it is set in code and kept alongside the data. toList skips items
 * getJSONObjectOrNull returns null for.
 */
package com.weltetia.common.entity;

import android.view.View;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页快捷入口、逛频道、生活服务的一项
 */
public class HomeLayout {

	private String title;
	private String icon;
	private String type;
	private String functionId;
	private String url;
	/**
	 * Neither constructor fills this, so it is null until setOnClickListener is called.
	 */
	private View.OnClickListener onClickListener;

	/**
	 * For entries built in code; every field stays null until its setter is called.
	 */
	public HomeLayout() {
	}

	/**
	 * keys: title, icon, type, functionId, url
	 */
	public HomeLayout(JSONObjectProxy jsonObject) {
		// Each key is read independently, so a missing one leaves only that field null.
		title = jsonObject.getStringOrNull("title");
		icon = jsonObject.getStringOrNull("icon");
		type = jsonObject.getStringOrNull("type");
		functionId = jsonObject.getStringOrNull("functionId");
		url = jsonObject.getStringOrNull("url");
	}

	/**
	 * 从不返回null，null数组得到空列表
	 */
	public static List<HomeLayout> toList(JSONArrayPoxy jsonArray) {
		List<HomeLayout> list = new ArrayList<HomeLayout>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObjectProxy item = jsonArray.getJSONObjectOrNull(i);
				if (item != null) {
					list.add(new HomeLayout(item));
				}
			}
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
