/*
 * Records locally which broadcast notifications have been read, keyed by message id.
 * insertNotifyMessages marks a batch as read inside one transaction. isBroadcastMessageUnread
 * reports a message as unread exactly when no row with its id exists. Both methods are
 * synchronized on the class and use DBHelper.getDatabase().
 */
package com.weltetia.common.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.database.DBHelper;
import com.weltetia.common.entity.BaseMessage;

import java.util.ArrayList;

/**
 * 已读的广播通知。广播通知的已读状态只记在本地，按消息id查。
 */
public class PushMessageTable {

	public static final String TABLE_NAME = "push_message";
	public static final String COLUMN_MSG_ID = "msg_id";
	public static final String COLUMN_TIME = "time";

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_MSG_ID + " TEXT PRIMARY KEY, " + COLUMN_TIME + " INTEGER)";

	public static void create(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	/**
	 * 把这些通知记为已读
	 */
	public static synchronized void insertNotifyMessages(ArrayList<BaseMessage> messages) {
		SQLiteDatabase db = DBHelper.getDatabase();
		// One transaction covers the whole batch. If any insert throws, setTransactionSuccessful
		// is skipped and none of the batch is kept.
		db.beginTransaction();
		try {
			for (BaseMessage message : messages) {
				// INSERT OR REPLACE makes marking an already-read id again harmless; it only
				// refreshes the stored time.
				db.execSQL("INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_MSG_ID + ", "
						+ COLUMN_TIME + ") VALUES (?, ?)",
						new Object[] { message.getMsgId(), System.currentTimeMillis() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized boolean isBroadcastMessageUnread(String msgId) {
		Cursor cursor = DBHelper.getDatabase().rawQuery("SELECT 1 FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_MSG_ID + " = ?", new String[] { String.valueOf(msgId) });
		try {
			// moveToFirst is false on an empty result, so "no matching row" is what makes a
			// message unread.
			return !cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
