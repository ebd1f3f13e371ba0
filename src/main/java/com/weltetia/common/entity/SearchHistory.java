/*
 * Holds one word of the local search history, fixed at construction.
 */
package com.weltetia.common.entity;

/**
 * 本地搜索历史中的一个词
 */
public class SearchHistory {

	private String word;

	public SearchHistory(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}
}
