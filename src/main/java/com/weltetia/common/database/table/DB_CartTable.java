/*
 * Static front for the local cart's products. Each public method forwards to one shared
 * CartItemTable bound to the table "cart". The anonymous subclass below tells that table how to
 * read a Product's id and quantity and how to set its quantity. create is the only method here
 * that takes the database explicitly.
 */
package com.weltetia.common.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.weltetia.common.entity.Product;

import java.util.List;

/**
 * 本地购物车中的商品：编号、数量和序列化后的商品
 */
public class DB_CartTable {

	/**
	 * The table name is fixed here. DB_PacksTable follows the same pattern with "cart_packs", so
	 * products and packs are kept in separate tables.
	 */
	private static final CartItemTable<Product> TABLE = new CartItemTable<Product>("cart") {

		@Override
		Long getId(Product product) {
			return product.getId();
		}

		@Override
		Integer getNum(Product product) {
			return product.getNum();
		}

		@Override
		void setNum(Product product, int num) {
			product.setNum(num);
		}
	};

	public static void create(SQLiteDatabase db) {
		TABLE.create(db);
	}

	public static List<Product> getCartListForProduct() {
		return TABLE.getAll();
	}

	public static void insertCart(Product product) {
		TABLE.insert(product);
	}

	public static void updateCart(Product product) {
		TABLE.update(product);
	}

	public static void delCart(long id) {
		TABLE.delete(id);
	}

	public static void delAllCart() {
		TABLE.deleteAll();
	}

	/**
	 * 用 products 替换表中的全部商品
	 */
	public static void insertAllCart(List<Product> products) {
		TABLE.replaceAll(products);
	}
}
