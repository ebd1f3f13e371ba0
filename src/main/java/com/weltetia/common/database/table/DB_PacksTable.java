/*
 * Same front as DB_CartTable, but for Pack items in the table "cart_packs". Every public method
 * forwards to one shared CartItemTable, whose anonymous subclass supplies a Pack's id and quantity
 * and sets the quantity.
 */
package com.weltetia.common.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.entity.Pack;

import java.util.List;

/**
 * 本地购物车中的套装：编号、数量和序列化后的套装
 */
public class DB_PacksTable {

	private static final CartItemTable<Pack> TABLE = new CartItemTable<Pack>("cart_packs") {

		@Override
		Long getId(Pack pack) {
			return pack.getId();
		}

		@Override
		Integer getNum(Pack pack) {
			return pack.getNum();
		}

		@Override
		void setNum(Pack pack, int num) {
			pack.setNum(num);
		}
	};

	public static void create(SQLiteDatabase db) {
		TABLE.create(db);
	}

	public static List<Pack> getPacksListForPack() {
		return TABLE.getAll();
	}

	public static void insertPacksCart(Pack pack) {
		TABLE.insert(pack);
	}

	public static void updatePacksCart(Pack pack) {
		TABLE.update(pack);
	}

	public static void delPacksCart(long id) {
		TABLE.delete(id);
	}

	public static void delAllPacksCart() {
		TABLE.deleteAll();
	}

	/**
	 * 用 packs 替换表中的全部套装
	 */
	public static void insertAllPacksCart(List<Pack> packs) {
		// Forwards to replaceAll, as DB_CartTable.insertAllCart does, so despite the insert-style
		// name the table's whole contents are replaced.
		TABLE.replaceAll(packs);
	}
}
