package com.weltetia.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.database.DBHelper;
import com.weltetia.common.entity.Product;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地购物车中的商品：编号、数量和序列化后的商品
 */
public class DB_CartTable {

	public static final String TABLE_NAME = "cart";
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

	private static ContentValues toValues(Product product) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, product.getId());
		values.put(COLUMN_NUM, product.getNum());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(product);
			out.close();
			values.put(COLUMN_DATA, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return values;
	}

	public static synchronized List<Product> getCartListForProduct() {
		List<Product> list = new ArrayList<Product>();
		Cursor cursor = getDatabase().query(TABLE_NAME, new String[] { COLUMN_NUM, COLUMN_DATA },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
					Product product = (Product) in.readObject();
					in.close();
					product.setNum(cursor.getInt(0));
					list.add(product);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static synchronized void insertCart(Product product) {
		getDatabase().insertWithOnConflict(TABLE_NAME, null, toValues(product),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static synchronized void updateCart(Product product) {
		getDatabase().update(TABLE_NAME, toValues(product), COLUMN_ID + " = ?",
				new String[] { String.valueOf(product.getId()) });
	}

	public static synchronized void delCart(long id) {
		getDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public static synchronized void delAllCart() {
		getDatabase().delete(TABLE_NAME, null, null);
	}

	/**
	 * 用 products 替换表中的全部商品
	 */
	public static synchronized void insertAllCart(List<Product> products) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (Product product : products) {
				db.insertWithOnConflict(TABLE_NAME, null, toValues(product),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
