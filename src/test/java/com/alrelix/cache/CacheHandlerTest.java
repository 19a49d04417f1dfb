/*
 * Checks how CacheHandler turns a JSON array of one shop's coupons into a list and stores them.
 * New coupons are cached with their picture names, and coupons already stored keep their values.
 * One bad item or a non-numeric id makes the whole call return null.
 */
package com.alrelix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alrelix.Device;
import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheHandlerTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	private static String coupon(String id, String title, String pic) {
		// Builds one coupon with the field names the handler reads. Its end date lies far ahead,
		// so nothing counts as expired.
		return "{\"Id\":\"" + id + "\",\"lb_title\":\"" + title + "\",\"lb_content\":\"c\","
				+ "\"lb_starttime\":\"2026-01-01\",\"lb_endtime\":\"2099-12-31\",\"lb_pic\":\"" + pic + "\"}";
	}

	@Test
	public void cachesNewCouponsWithTheirPictureAndSkipsStoredOnes() {
		assertEquals(2, CacheHandler.getCouponInfo("[" + coupon("7", "a", "c1.png") + ","
				+ coupon("8", "b", "0") + "]", 3, context).size());
		// Sends coupon 7 again with a new title and picture. The stored row must keep its first
		// values.
		CacheHandler.getCouponInfo("[" + coupon("7", "changed", "c2.png") + "]", 3, context);
		Database db = new Database(context);
		assertEquals("a", db.queryCache("3", 0, 5).get(0).getTitle());
		assertEquals("c1.png", db.queryCache("3", 0, 5).get(0).getPic());
		assertTrue(db.isImageNull("7"));
		assertFalse(db.isImageNull("8"));
	}

	@Test
	public void aBadItemOrIdGivesNull() {
		// The first item has only an Id. The whole result is null, and the valid coupon 10 next to
		// it is not stored either.
		assertNull(CacheHandler.getCouponInfo("[{\"Id\":\"9\"}," + coupon("10", "a", "0") + "]", 3, context));
		assertNull(CacheHandler.getCouponInfo("[" + coupon("x", "a", "0") + "]", 3, context));
		assertTrue(CacheHandler.getCouponInfo("[]", 3, context).isEmpty());
		assertFalse(new Database(context).hasOne(DBConfig.FAVOURITE_COUPON_TABLE, 10));
	}
}
