/*
 * Keeps a local record of viewed products: one row per product id, holding the time of the latest
 * view. Writes upsert on the id primary key. Reads page through ids newest-first and return bare
 * Product objects with only the id set. Every data method is synchronized on the class and uses
 * DBHelper.getDatabase(), while create runs on the database passed in.
 */
package com.weltetia.common.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.database.DBHelper;
import com.weltetia.common.entity.Product;

import java.util.ArrayList;

/**
 * 商品浏览历史：商品编号和最后浏览时间
 */
public class HistoryTable {

	public static final String TABLE_NAME = "browse_history";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TIME = "time";

	/**
	 * id is the INTEGER PRIMARY KEY, so viewing the same product again replaces its row instead of
	 * adding a second one.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_TIME + " INTEGER)";

	public static void create(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	/**
	 * 已浏览过的商品只更新浏览时间
	 */
	public static synchronized void insertOrUpdateBrowseHistory(long id) {
		// The time is wall-clock milliseconds, so the newest-first order follows the device clock.
		DBHelper.getDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_ID + ", "
				+ COLUMN_TIME + ") VALUES (?, ?)", new Object[] { id, System.currentTimeMillis() });
	}

	public static synchronized void delAllHistory() {
		DBHelper.getDatabase().delete(TABLE_NAME, null, null);
	}

	/**
	 * 第 page 页（从1开始），最近浏览的在前；商品只带编号
	 */
	public static synchronized ArrayList<Product> getHistoryByPage(int page, int pageSize) {
		ArrayList<Product> list = new ArrayList<Product>();
		// The offset is (page - 1) * pageSize. For example, page 3 with pageSize 10 skips 20 rows
		// and returns at most 10.
		Cursor cursor = DBHelper.getDatabase().rawQuery("SELECT " + COLUMN_ID + " FROM " + TABLE_NAME
				+ " ORDER BY " + COLUMN_TIME + " DESC LIMIT ? OFFSET ?",
				new String[] { String.valueOf(pageSize), String.valueOf((page - 1) * pageSize) });
		try {
			while (cursor.moveToNext()) {
				Product product = new Product();
				product.setId(cursor.getLong(0));
				list.add(product);
			}
		} finally {
			// Closed in finally so that an exception while reading does not leave the cursor open.
			cursor.close();
		}
		return list;
	}
}
