/*
 * Robolectric test of HotActivity against the coupon server replacement that Device.setUp starts
 * on a loopback port. It seeds an expired favourite coupon, opens the screen and waits for loading
 * to end. It then checks several things: the expired row is gone, the city is set to Shenzhen with
 * id "286", and the grid holds four shops. It also checks that a grid click opens that shop's
 * coupons and that back asks for confirmation instead of closing.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.sharedpreferences.CurrentCity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void showsTheHotShopsOfShenzhenAndOpensAShopsCoupons() {
		Database db = new Database(RuntimeEnvironment.getApplication());
		// A row with only an id and an end date long past; the assertion after loading expects the
		// screen to have deleted it.
		ContentValues expired = new ContentValues();
		expired.put(DBConfig.FIELD_ID, 1);
		expired.put(DBConfig.FIELD_ENDTIME_COUPON, "2001-01-01");
		HashMap<String, ContentValues> row = new HashMap<String, ContentValues>();
		row.put(DBConfig.FAVOURITE_COUPON_TABLE, expired);
		db.insertData(row);

		HotActivity hot = Robolectric.setupActivity(HotActivity.class);
		// The latest dialog right after setup is the loading progress. waitFor keeps running
		// main-thread messages, with 20 ms pauses, until it closes or 10 s pass.
		Dialog progress = ShadowDialog.getLatestDialog();
		Device.waitFor(() -> !progress.isShowing());
		assertFalse(db.hasOne(DBConfig.FAVOURITE_COUPON_TABLE, 1));
		assertEquals("286", CurrentCity.CityID(hot));
		assertEquals("深圳市", ((TextView) hot.findViewById(R.id.title_region_text)).getText());
		GridView grid = hot.findViewById(R.id.gv_ele);
		assertEquals(4, grid.getAdapter().getCount());

		// Position 1 is the grid's second shop. Its id "2" and name, passed as extras, come from
		// the replacement server's data.
		grid.performItemClick(null, 1, 0);
		Intent coupons = shadowOf(hot).getNextStartedActivity();
		assertEquals(HotCouponActivity.class.getName(), coupons.getComponent().getClassName());
		assertEquals("2", coupons.getStringExtra("shopid"));
		assertEquals("华强电子世界", coupons.getStringExtra("shopname"));

		// Back is consumed (onKeyDown returns true) and an alert is shown, while the activity is
		// not finishing.
		assertTrue(hot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(hot.isFinishing());
	}
}
