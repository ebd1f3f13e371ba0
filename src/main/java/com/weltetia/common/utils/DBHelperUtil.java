/*
 * Reads pages of local browsing history.
 */
package com.weltetia.common.utils;

import android.content.Context;

import com.weltetia.common.database.DBHelper;
import com.weltetia.common.database.table.HistoryTable;
import com.weltetia.common.entity.Product;

import java.util.ArrayList;

/**
 * 本地数据库的读取
 */
public class DBHelperUtil {

	/**
	 * 打开共用的数据库
	 */
	public DBHelperUtil(Context context) {
		// Neither the returned database nor the context is kept.
		DBHelper.getDatabase();
	}

	/**
	 * 浏览历史的一页，最近浏览的在前
	 *
	 * @param pageNum 从1开始
	 */
	public ArrayList<Product> getHistoryByPage(int pageNum, int pageSize) {
		// Delegates to HistoryTable on each call, with no caching.
		return HistoryTable.getHistoryByPage(pageNum, pageSize);
	}

}
