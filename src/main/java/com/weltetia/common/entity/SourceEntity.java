/*
 * Carries where a product page was opened from as a type and an optional value, both fixed at
 * construction. The one-argument constructor leaves sourceValue null.
 */
package com.weltetia.common.entity;

import java.io.Serializable;

/**
 * 商品来源：从哪个页面进入商品详情（统计用）
 */
public class SourceEntity implements Serializable {

	private static final long serialVersionUID = 5185230563426313017L;
	private String sourceType;
	private String sourceValue;

	public SourceEntity(String sourceType) {
		this.sourceType = sourceType;
	}

	public SourceEntity(String sourceType, String sourceValue) {
		this.sourceType = sourceType;
		this.sourceValue = sourceValue;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getSourceValue() {
		return sourceValue;
	}
}
