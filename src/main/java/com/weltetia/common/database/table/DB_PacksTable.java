package com.weltetia.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.database.DBHelper;
import com.weltetia.common.entity.Pack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地购物车中的套装：编号、数量和序列化后的套装
 */
public class DB_PacksTable {

	public static final String TABLE_NAME = "cart_packs";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NUM = "num";
	public static final String COLUMN_DATA = "data";

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_NUM + " INTEGER, " + COLUMN_DATA
			+ " BLOB)";

	public static void create(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	private static SQLiteDatabase getDatabase() {
		SQLiteDatabase db = DBHelper.getDatabase();
		create(db);
		return db;
	}

	private static ContentValues toValues(Pack pack) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, pack.getId());
		values.put(COLUMN_NUM, pack.getNum());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(pack);
			out.close();
			values.put(COLUMN_DATA, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return values;
	}

	public static synchronized List<Pack> getPacksListForPack() {
		List<Pack> list = new ArrayList<Pack>();
		Cursor cursor = getDatabase().query(TABLE_NAME, new String[] { COLUMN_NUM, COLUMN_DATA },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
					Pack pack = (Pack) in.readObject();
					in.close();
					pack.setNum(cursor.getInt(0));
					list.add(pack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static synchronized void insertPacksCart(Pack pack) {
		getDatabase().insertWithOnConflict(TABLE_NAME, null, toValues(pack),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static synchronized void updatePacksCart(Pack pack) {
		getDatabase().update(TABLE_NAME, toValues(pack), COLUMN_ID + " = ?",
				new String[] { String.valueOf(pack.getId()) });
	}

	public static synchronized void delPacksCart(long id) {
		getDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public static synchronized void delAllPacksCart() {
		getDatabase().delete(TABLE_NAME, null, null);
	}

	/**
	 * 用 packs 替换表中的全部套装
	 */
	public static synchronized void insertAllPacksCart(List<Pack> packs) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (Pack pack : packs) {
				db.insertWithOnConflict(TABLE_NAME, null, toValues(pack),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
