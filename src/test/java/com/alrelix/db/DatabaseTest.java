/*
 * Tests the local database helper: cache paging on the favourite coupon table, collect flags,
 * expiry and delete. It also checks the cities and hot shops bundled with the database.
 */
package com.alrelix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.alrelix.Device;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private Database db;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		db = new Database(RuntimeEnvironment.getApplication());
	}

	/**
	 * Inserts one coupon row. insertData takes a map from a table name to the values for that
	 * table.
	 */
	private void coupon(int id, String shop, String end) {
		ContentValues values = new ContentValues();
		values.put(DBConfig.FIELD_ID, id);
		values.put(DBConfig.FIELD_SHOP_ID, shop);
		values.put(DBConfig.FIELD_TITLE_COUPON, "t" + id);
		values.put(DBConfig.FIELD_IMAGE_NAME, "p" + id);
		values.put(DBConfig.FIELD_ENDTIME_COUPON, end);
		HashMap<String, ContentValues> row = new HashMap<String, ContentValues>();
		row.put(DBConfig.FAVOURITE_COUPON_TABLE, values);
		db.insertData(row);
	}

	@Test
	public void cachePagesCountFromZero() {
		for (int id = 1; id <= 7; id++) {
			coupon(id, "9", "2099-12-31");
		}
		// Pages count from zero at five per page. Seven coupons fill page 0 with ids 1 to 5 and
		// page 1 with ids 6 and 7. So page 1 exists, page 2 does not, and page 1 starts with
		// picture p6.
		assertTrue(db.haveCache("9", 1, 5));
		assertFalse(db.haveCache("9", 2, 5));
		assertFalse(db.haveCache("8", 0, 5));
		assertEquals(2, db.queryCache("9", 1, 5).size());
		assertEquals("p6", db.queryCache("9", 1, 5).get(0).getPic());
	}

	@Test
	public void collectMarksOnlyThatCoupon() {
		coupon(1, "9", "2099-12-31");
		coupon(2, "9", "2099-12-31");
		assertFalse(db.isCollect(1));
		db.collect(1);
		assertTrue(db.isCollect(1));
		assertFalse(db.isCollect(2));
		// An id with no row reads as not collected.
		assertFalse(db.isCollect(3));
	}

	@Test
	public void deleteExpireDataRemovesOnlyPassedCoupons() {
		// Coupon 1 has an end date in the past and is removed, while coupon 2 stays.
		coupon(1, "9", "2001-01-01");
		coupon(2, "9", "2099-12-31");
		assertTrue(db.deleteExpireData());
		assertFalse(db.hasOne(DBConfig.FAVOURITE_COUPON_TABLE, 1));
		assertTrue(db.hasOne(DBConfig.FAVOURITE_COUPON_TABLE, 2));
	}

	@Test
	public void deleteRemovesTheRow() {
		coupon(1, "9", "2099-12-31");
		db.delete(1, DBConfig.FAVOURITE_COUPON_TABLE);
		assertFalse(db.hasOne(DBConfig.FAVOURITE_COUPON_TABLE, 1));
	}

	@Test
	public void aDatabaseThatCantBeOpenedSaysWhy() {
		// With external storage reported as removed, open() is expected to log its failure
		// together with the exception under the tag Database.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new Database(RuntimeEnvironment.getApplication()).open();
		assertTrue(ShadowLog.getLogsForTag("Database").stream().anyMatch(log -> log.throwable != null));
	}

	@Test
	public void bundledDatabaseHoldsTheCitiesAndHotShops() {
		// Parent id 0 selects the top-level regions, which are the two cities. The bundled hot
		// shop table holds four rows.
		Cursor cities = db.queryData(DBConfig.REGION_TABLE, DBConfig.FIELD_PARENT_ID, 0);
		assertEquals(2, cities.getCount());
		cities.close();
		Cursor hot = db.queryAll(DBConfig.HOTSHOP_TABLE);
		assertEquals(4, hot.getCount());
		hot.close();
		db.close();
	}
}
