/*
 * Robolectric tests of the two favourites screens. Each test first writes rows through Database
 * with FavouriteShopTable or FavouriteCouponTable. It then sets up the activity and checks its
 * list: the row count, what an item click opens, and deletion by long press. Device.setUp runs
 * before each test, so the database sits on a mounted SD card and the static page counters start
 * at 1.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alrelix.db.Database;
import com.alrelix.model.Coupon;
import com.alrelix.model.FavouriteCouponTable;
import com.alrelix.model.FavouriteShopTable;
import com.alrelix.model.Shop;
import com.alrelix.view.ViewUtil;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private Context context;
	private Database db;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		context = RuntimeEnvironment.getApplication();
		db = new Database(context);
	}

	/**
	 * Calls the list's long-click listener directly, with no row view. Device.confirm then clicks
	 * the prompt's positive button and runs the queued main-thread messages, so the list has
	 * refreshed before the caller counts rows.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		Device.confirm();
	}

	@Test
	public void aCollectedShopIsListedOpenedAndDeleted() {
		Shop shop = new Shop();
		shop.setID("5");
		shop.setShopName("东门百货");
		shop.setAddress("深圳市罗湖区东门路5号");
		shop.setTel("0755-82000005");
		// The row is in the database before the activity is set up, so the list finds it when the
		// screen is created.
		db.insertData(new FavouriteShopTable(shop).getShopData());
		FavouriteShopActivity shops = Robolectric.setupActivity(FavouriteShopActivity.class);
		ListView list = shops.getListView();
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5", open.getStringExtra("shopid"));
		assertEquals("东门百货", open.getStringExtra("shopname"));
		// Confirming the delete prompt removes the only row, so the count falls from 1 to 0.
		longPress(list, 0);
		assertEquals(0, list.getCount());
	}

	private Coupon coupon(String id, String pic) {
		Coupon coupon = new Coupon();
		coupon.setID(id);
		coupon.setShopID("1");
		coupon.setTitle("t" + id);
		coupon.setPic(pic);
		return coupon;
	}

	@Test
	public void collectedCouponsOpenTheirDialogAndAreDeleted() {
		// Coupon 102 has pic "0", which is Util.IMAGENULL, so its row stores that marker as its
		// image. Coupon 103 uses the two-argument constructor, which stores the bytes and sets the
		// collect flag itself. Coupons 102 and 104 are flagged through db.collect. The test
		// expects all three rows listed.
		db.insertData(new FavouriteCouponTable(coupon("102", "0")).getCouponData());
		db.collect(102);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		image.write(new byte[] { 1, 2, 3 }, 0, 3);
		db.insertData(new FavouriteCouponTable(coupon("103", "c2.png"), image).getCouponData());
		db.insertData(new FavouriteCouponTable(coupon("104", "c3.png")).getCouponData());
		db.collect(104);
		FavouriteCouponActivity coupons = Robolectric.setupActivity(FavouriteCouponActivity.class);
		ListView list = coupons.getListView();
		assertEquals(3, list.getCount());

		// The first click must show the shared ViewUtil.dialog. The second must open a different
		// dialog in which the collect button is gone.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(ViewUtil.dialog.isShowing());
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertNotSame(ViewUtil.dialog, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.collect_coupon_btn)
				.getVisibility());

		// A confirmed long press deletes one of the three rows, which leaves 2.
		longPress(list, 0);
		assertEquals(2, list.getCount());
	}
}
