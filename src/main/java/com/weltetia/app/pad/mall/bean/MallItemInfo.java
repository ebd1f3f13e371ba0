/*
 * Plain mutable holder with no logic of its own: four string fields, each read and written only
 * through its own getter and setter, and each null until set.
 */
package com.weltetia.app.pad.mall.bean;

/**
 * 我的商城中的一个栏目：分类 id、名称和它的一级、二级分类
 */
public class MallItemInfo {

	private String id;
	private String name;
	private String category_level_1;
	private String category_level_2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory_level_1() {
		return category_level_1;
	}

	public void setCategory_level_1(String category_level_1) {
		this.category_level_1 = category_level_1;
	}

	public String getCategory_level_2() {
		return category_level_2;
	}

	public void setCategory_level_2(String category_level_2) {
		this.category_level_2 = category_level_2;
	}
}
