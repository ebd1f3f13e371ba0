/*
 * Builds keyword entries, each a name plus a result count, from JSON objects. The source constant
 * picks which JSON keys to read, and only TIP is handled. toList converts a JSON array element by
 * element, and getCountString formats the count for display.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

public class Keyword {
	public static final int TIP = 0;
	
	private String name; // wname
	private Integer count; // tipNumber
	
	public Keyword() {
		super();
	}
	
	/**
	 * With any source other than TIP, both fields stay null.
	 */
	public Keyword(JSONObjectProxy toConvert, int from) {
		super();
		switch (from) {
		case TIP:
			name = toConvert.getStringOrNull("wname");
			count = toConvert.getIntOrNull("tipNumber");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for a null array; otherwise returns one Keyword per element, in array order.
	 */
	public static ArrayList<Keyword> toList(JSONArrayPoxy toConvert, int from) {
		if (toConvert == null) {
			return null;
		}
		ArrayList<Keyword> keywords = new ArrayList<Keyword>();
		try {
			for (int i = 0; i < toConvert.length(); i++) {
				Keyword keyword = new Keyword(toConvert.getJSONObject(i), from);
				keywords.add(keyword);
			}
			return keywords;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// on a parse error the items read so far are returned
		return keywords;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	/**
	 * A count of 12 yields 约12条结果; a null count gives null rather than a string.
	 */
	public String getCountString() {
		return count == null ? null : "约" + count + "条结果";
	}
	
}
