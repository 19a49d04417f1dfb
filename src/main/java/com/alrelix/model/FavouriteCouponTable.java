package com.alrelix.model;

import android.content.ContentValues;

import com.alrelix.db.DBConfig;
import com.alrelix.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * A coupon as a row of the favourite coupon table, in the form Database.insertData and
 * Database.updateImage take: table name -> column values.
 */
public class FavouriteCouponTable {
	/**
	 * The one set of column values; getCouponData wraps this same object each time.
	 */
	private final ContentValues values = new ContentValues();

	/**
	 * The coupon as the cache stores it: not collected, and with no image yet, except that a
	 * coupon without picture stores the Util.IMAGENULL marker as its image.
	 */
	public FavouriteCouponTable(Coupon coupon) {
		values.put(DBConfig.FIELD_ID, coupon.getID());
		values.put(DBConfig.FIELD_SHOP_ID, coupon.getShopID());
		values.put(DBConfig.FIELD_IMAGE_NAME, coupon.getPic());
		values.put(DBConfig.FIELD_TITLE_COUPON, coupon.getTitle());
		values.put(DBConfig.FIELD_CONTENT_COUPON, coupon.getContent());
		values.put(DBConfig.FIELD_STARTTIME_COUPON, coupon.getStarttime());
		values.put(DBConfig.FIELD_ENDTIME_COUPON, coupon.getEndtime());
		// Testing on the constant's side lets a null picture through, leaving the image column
		// out.
		if (Util.IMAGENULL.equals(coupon.getPic())) {
			values.put(DBConfig.FIELD_IMAGE, Util.IMAGENULL.getBytes());
		}
	}

	/** The coupon saved with its image: a collected favourite. */
	public FavouriteCouponTable(Coupon coupon, ByteArrayOutputStream image) {
		// Fills the shared columns first, so the image put next replaces any marker the
		// one-argument form set.
		this(coupon);
		values.put(DBConfig.FIELD_IMAGE, image.toByteArray());
		// Only this constructor sets the collected flag; the other leaves that column out.
		values.put(DBConfig.FIELD_ISCOLLECT, 1);
	}

	public HashMap<String, ContentValues> getCouponData() {
		HashMap<String, ContentValues> data = new HashMap<String, ContentValues>();
		data.put(DBConfig.FAVOURITE_COUPON_TABLE, values);
		return data;
	}
}
