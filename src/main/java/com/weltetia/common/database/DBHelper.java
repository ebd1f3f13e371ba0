/*
 * Opens one SQLite file at version 1 through a single shared helper and creates each local table
 * when the file is first created. getDatabase builds the helper lazily from the current
 * application object and rebuilds it when that object changes.
 */
package com.weltetia.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.common.MyApplication;
import com.weltetia.common.database.table.CacheFileTable;
import com.weltetia.common.database.table.DB_CartTable;
import com.weltetia.common.database.table.DB_PacksTable;
import com.weltetia.common.database.table.HistoryTable;
import com.weltetia.common.database.table.PushMessageTable;
import com.weltetia.common.database.table.SearchHistoryTable;

/**
 * 所有本地表共用的数据库，建库时建好各表。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "client.db";

	private static final int DB_VERSION = 1;

	private static DBHelper dbHelper;

	private static Context helperContext;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 取得可写的数据库。应用对象换了（重新创建）时重新打开。
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		Context context = MyApplication.getInstance();
		// Compares by identity, so a new application object in the same process gets a new helper
		// instead of one tied to the old context.
		if (dbHelper == null || helperContext != context) {
			dbHelper = new DBHelper(context);
			helperContext = context;
		}
		// Opening runs onCreate when the file does not exist yet.
		return dbHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CacheFileTable.create(db);
		DB_CartTable.create(db);
		DB_PacksTable.create(db);
		HistoryTable.create(db);
		PushMessageTable.create(db);
		SearchHistoryTable.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
