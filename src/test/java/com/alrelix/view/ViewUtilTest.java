package com.alrelix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alrelix.Device;
import com.alrelix.R;
import com.alrelix.db.Database;
import com.alrelix.model.Coupon;
import com.alrelix.model.FavouriteCouponTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

	private Activity activity;
	private Database db;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		activity = Robolectric.setupActivity(Activity.class);
		db = new Database(activity);
	}

	@Test
	public void collectFromTheTextDialogMarksTheCouponCollectedOnce() {
		Coupon coupon = new Coupon();
		coupon.setID("102");
		coupon.setPic("0");
		db.insertData(new FavouriteCouponTable(coupon).getCouponData());
		ViewUtil.initCouponDialog2(activity, "1", "老街茶餐厅", "102", "菠萝包八折", "凭券菠萝包八折",
				"2026-01-01", "2099-12-31").show();
		ViewUtil.dialog.findViewById(R.id.ib_collect).performClick();
		Device.confirm();
		assertTrue(db.isCollect(102));
		ViewUtil.dialog.findViewById(R.id.ib_collect).performClick();
		Device.confirm();
		assertEquals(activity.getString(R.string.tip_add_to_coupon2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectFromTheImageDialogSavesTheCouponWithItsImage() {
		ViewUtil.initCouponDialog(activity, "c1.png", "101", "奶茶买一送一", "2026-01-01",
				"2099-12-31").show();
		View collect = ViewUtil.dialog.findViewById(R.id.collect_coupon_btn);
		Device.waitFor(() -> collect.getVisibility() == View.VISIBLE);
		collect.performClick();
		Device.confirm();
		assertTrue(db.isCollect(101));
		assertFalse(db.isImageNull("101"));
	}
}
