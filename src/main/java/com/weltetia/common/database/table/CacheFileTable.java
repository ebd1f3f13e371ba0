/*
 * Records, for each cache file, the time after which it counts as expired, keyed by absolute path
 * in table cache_file. insertOrUpdate stores or overwrites a file's time and isExpired compares it
 * with the clock; both lock on the class.
 */
package com.weltetia.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.database.DBHelper;
import com.weltetia.common.entity.CacheFile;

import java.io.File;

/**
 * 缓存文件的过期时间，以文件的完整路径为键
 */
public class CacheFileTable {

	public static final String TB_NAME = "cache_file";

	public static final String TB_COLUMN_PATH = "path";

	public static final String TB_COLUMN_CLEAN_TIME = "clean_time";

	public static void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + " (" + TB_COLUMN_PATH + " TEXT PRIMARY KEY, "
				+ TB_COLUMN_CLEAN_TIME + " INTEGER)");
	}

	public static synchronized void insertOrUpdate(CacheFile cacheFile) {
		ContentValues values = new ContentValues();
		values.put(TB_COLUMN_PATH, cacheFile.getFile().getAbsolutePath());
		values.put(TB_COLUMN_CLEAN_TIME, cacheFile.getCleanTime());
		// replace removes any row with the same path key first, so each path keeps one time.
		DBHelper.getDatabase().replace(TB_NAME, null, values);
	}

	/**
	 * 没有记录的文件也当作过期
	 */
	public static synchronized boolean isExpired(File file) {
		Cursor cursor = DBHelper.getDatabase().query(TB_NAME, new String[] { TB_COLUMN_CLEAN_TIME },
				TB_COLUMN_PATH + " = ?", new String[] { file.getAbsolutePath() }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// Example: a clean time of 1000 ms checked at 1500 ms counts as expired, while a
				// time equal to now does not.
				return cursor.getLong(0) < System.currentTimeMillis();
			}
			return true;
		} finally {
			cursor.close();
		}
	}

}
