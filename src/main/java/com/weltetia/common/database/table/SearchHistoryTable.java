/*
 * Keeps recent search words, one row per word with the time it was last searched.
 * saveSearchHistory upserts the word and then trims the table to the MAX_COUNT newest rows, so
 * after any save at most MAX_COUNT words remain. getAllSearchHistory reads the words newest-first.
 * Every method except create is synchronized and uses DBHelper.getDatabase().
 */
package com.weltetia.common.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.database.DBHelper;
import com.weltetia.common.entity.SearchHistory;

import java.util.ArrayList;

/**
 * 搜索历史：最近的词在前，重复的词只留一条，最多保留 MAX_COUNT 条
 */
public class SearchHistoryTable {

	public static final String TABLE_NAME = "search_history";
	public static final String COLUMN_WORD = "word";
	public static final String COLUMN_TIME = "time";
	private static final int MAX_COUNT = 20;

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_WORD + " TEXT PRIMARY KEY, " + COLUMN_TIME + " INTEGER)";

	public static void create(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	public static synchronized void saveSearchHistory(String word) {
		SQLiteDatabase db = DBHelper.getDatabase();
		// The word is the primary key, so searching an existing word again replaces its row with a
		// new time, which moves it to the front.
		db.execSQL("INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_WORD + ", " + COLUMN_TIME
				+ ") VALUES (?, ?)", new Object[] { word, System.currentTimeMillis() });
		// The trim runs after the insert, so the new word is among those kept. For example, with
		// 20 rows already stored, a new word makes 21, and the oldest row is deleted.
		db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_WORD + " NOT IN (SELECT "
				+ COLUMN_WORD + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_TIME
				+ " DESC LIMIT ?)", new Object[] { MAX_COUNT });
	}

	/**
	 * 从不返回null
	 */
	public static synchronized ArrayList<SearchHistory> getAllSearchHistory() {
		ArrayList<SearchHistory> list = new ArrayList<SearchHistory>();
		Cursor cursor = DBHelper.getDatabase().query(TABLE_NAME, new String[] { COLUMN_WORD }, null, null,
				null, null, COLUMN_TIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(new SearchHistory(cursor.getString(0)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static synchronized void deleteAllHistory() {
		DBHelper.getDatabase().delete(TABLE_NAME, null, null);
	}
}
