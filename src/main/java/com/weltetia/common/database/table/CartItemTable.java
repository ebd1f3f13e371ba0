/*
 * Base for one cart table whose rows hold an item's id, its quantity and the item itself as Java
 * serialized bytes. Subclasses say how to read the id and count and how to set the count. Each
 * method gets the shared database from DBHelper and locks on this table object. On reading, the
 * quantity column is written back onto each restored item.
 */
package com.weltetia.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.database.DBHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地购物车的一张表：编号、数量和序列化后的商品或套装
 */
abstract class CartItemTable<T> {

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_NUM = "num";
	private static final String COLUMN_DATA = "data";

	private final String tableName;

	CartItemTable(String tableName) {
		this.tableName = tableName;
	}

	abstract Long getId(T item);

	abstract Integer getNum(T item);

	abstract void setNum(T item, int num);

	void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
				+ COLUMN_NUM + " INTEGER, " + COLUMN_DATA + " BLOB)");
	}

	private ContentValues toValues(T item) {
		ContentValues values = new ContentValues();
		// The id is the primary key, so inserting an item whose id is already stored replaces that
		// row.
		values.put(COLUMN_ID, getId(item));
		values.put(COLUMN_NUM, getNum(item));
		// If serializing fails, the data column is left out and the row is saved without it;
		// getAll then skips that row.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(item);
			out.close();
			values.put(COLUMN_DATA, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	synchronized List<T> getAll() {
		List<T> list = new ArrayList<T>();
		Cursor cursor = DBHelper.getDatabase().query(tableName, new String[] { COLUMN_NUM, COLUMN_DATA },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
					// Any row that fails to deserialize is printed and skipped, so the list may be
					// shorter than the table.
					T item = (T) in.readObject();
					in.close();
					// The num column wins over the quantity stored in the bytes.
					setNum(item, cursor.getInt(0));
					list.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	synchronized void insert(T item) {
		DBHelper.getDatabase().insertWithOnConflict(tableName, null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Matches on the item's id and changes nothing when no such row exists.
	 */
	synchronized void update(T item) {
		DBHelper.getDatabase().update(tableName, toValues(item), COLUMN_ID + " = ?",
				new String[] { String.valueOf(getId(item)) });
	}

	synchronized void delete(long id) {
		DBHelper.getDatabase().delete(tableName, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	synchronized void deleteAll() {
		DBHelper.getDatabase().delete(tableName, null, null);
	}

	/**
	 * 用 items 替换表中的全部内容
	 */
	synchronized void replaceAll(List<T> items) {
		SQLiteDatabase db = DBHelper.getDatabase();
		// The delete and the inserts commit together; if any step throws, the transaction ends
		// without success and the old rows stay.
		db.beginTransaction();
		try {
			db.delete(tableName, null, null);
			for (T item : items) {
				db.insertWithOnConflict(tableName, null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
