package com.alrelix.model;

import android.content.ContentValues;

import com.alrelix.db.DBConfig;

import java.util.HashMap;

/**
 * A shop as a row of the favourite shop table, keyed by the shop's id, in the form
 * Database.insertData takes: table name -> column values.
 */
public class FavouriteShopTable {
	private final ContentValues values = new ContentValues();

	/**
	 * Stores only id, name, address and tel; amount, content and coordinates aren't kept.
	 */
	public FavouriteShopTable(Shop shop) {
		values.put(DBConfig.FIELD_ID, shop.getID());
		values.put(DBConfig.FIELD_SHOP_NAME, shop.getShopName());
		values.put(DBConfig.FIELD_ADDRESS, shop.getAddress());
		values.put(DBConfig.FIELD_TEL, shop.getTel());
	}

	/**
	 * A new map per call, each wrapping the same column values.
	 */
	public HashMap<String, ContentValues> getShopData() {
		HashMap<String, ContentValues> data = new HashMap<String, ContentValues>();
		data.put(DBConfig.FAVOURITE_SHOP_TABLE, values);
		return data;
	}
}
