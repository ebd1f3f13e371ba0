/*
 * Holds a security pay block response: a show flag, a message, an action, a url, an open flag and
 * a list of sub-items, each with a title and a submit key. The constructor delegates to update,
 * which parses only when functionId is 23. Calling update again refreshes the same object. The
 * sub-item list is built by SecurityPayBlocksSubItem.toList from the "securityPayBlocks" array.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityPayBlocksInfo {
	// 输出状态[true：输出；false：不输出]
	private Boolean showSecurityPayBlock;
	// 提示语
	private String message;
	private String action;
	private String url;
	private Boolean isOpen;
	
	private ArrayList<SecurityPayBlocksSubItem> payBlocksList;


	public SecurityPayBlocksInfo(JSONObjectProxy json, int functionId) {
		update(json, functionId);
	}
	

	/**
	 * Any functionId other than 23 changes nothing, so a new object built that way keeps all
	 * fields null.
	 */
	public void update(JSONObjectProxy json, int functionId) {
		switch (functionId) {

		case 23:

			setShowSecurityPayBlock(json.getBooleanOrNull("showSecurityPayBlock"));
			setMessage(json.getStringOrNull("message"));
			// The action is read from the "functionId" key, not from an "action" key.
			setAction(json.getStringOrNull("functionId"));
			setUrl(json.getStringOrNull("url"));
			
			setIsOpen(json.getBooleanOrNull("isOpen"));			
			
			try {
				// If this throws a JSONException, payBlocksList keeps its previous value while the
				// fields above are already updated.
				setPayBlocksList(SecurityPayBlocksSubItem.toList(json.getJSONArray("securityPayBlocks")));
			} catch (JSONException e) {
			}
			
			break;

		default:
			break;
		}
	}

	public SecurityPayBlocksInfo() {
	}



	public Boolean getShowSecurityPayBlock() {
		return showSecurityPayBlock;
	}



	public void setShowSecurityPayBlock(Boolean showSecurityPayBlock) {
		this.showSecurityPayBlock = showSecurityPayBlock;
	}



	public String getMessage() {
		return message;
	}



	public void setMessage(String message) {
		this.message = message;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public ArrayList<SecurityPayBlocksSubItem> getPayBlocksList() {
		return payBlocksList;
	}



	public void setPayBlocksList(ArrayList<SecurityPayBlocksSubItem> payBlocksList) {
		this.payBlocksList = payBlocksList;
	}



	public Boolean getIsOpen() {
		return isOpen;
	}



	public void setIsOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}



	public String getAction() {
		return action;
	}



	public void setAction(String action) {
		this.action = action;
	}
	
	
	public static class SecurityPayBlocksSubItem {
		
		private String title;
		private String submitKey;

		/**
		 * submitKey对应的submitKeyValue
		 */
		private String submitKeyValue;
		
	
		
		public String getSubmitKey() {
			return submitKey;
		}

		public void setSubmitKey(String submitKey) {
			this.submitKey = submitKey;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Reads only title and submitKey; submitKeyValue stays null until setSubmitKeyValue is
		 * called.
		 */
		public SecurityPayBlocksSubItem(JSONObjectProxy json) {
			setTitle(json.getStringOrNull("title"));
			setSubmitKey(json.getStringOrNull("submitKey"));
		}

		public static ArrayList<SecurityPayBlocksSubItem> toList(JSONArrayPoxy jsonArrayPoxy) {

			// Always returns a list, which is empty when the array has no usable elements.
			ArrayList<SecurityPayBlocksSubItem> list = new ArrayList<SecurityPayBlocksSubItem>();

			int num = jsonArrayPoxy.length();
			
			for (int i = 0; i < num; i++) {
				try {
					// An element that is not a JSONObject fails this cast and, like any other
					// exception, is skipped so the remaining elements still parse.
					JSONObject jsonObject =  (JSONObject) jsonArrayPoxy.get(i);
					SecurityPayBlocksSubItem item = new SecurityPayBlocksSubItem(new JSONObjectProxy(jsonObject));
					list.add(item);
					
					
				} catch (Exception e) {
				}
			}

			return list;
		}


		public String getSubmitKeyValue() {
			return submitKeyValue;
		}


		public void setSubmitKeyValue(String submitKeyValue) {
			this.submitKeyValue = submitKeyValue;
		}
	}

}
