/*
 * Robolectric tests of ViewUtil's coupon dialogs: the text dialog that initCouponDetailDialog
 * builds, and the image dialog that a row click in ShopActivity opens. Each test reaches the shown
 * dialog through the static ViewUtil.dialog, presses collect and calls Device.confirm. It then
 * checks a Database opened on the test activity, or the latest toast.
 */
package com.alrelix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alrelix.Device;
import com.alrelix.R;
import com.alrelix.ShopActivity;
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
		// Coupon 102 is stored before the dialog opens, under the same id "102" that the dialog is
		// given.
		db.insertData(new FavouriteCouponTable(coupon).getCouponData());
		ViewUtil.initCouponDetailDialog(activity, "1", "老街茶餐厅", "102", "菠萝包八折", "凭券菠萝包八折",
				"2026-01-01", "2099-12-31").show();
		ViewUtil.dialog.findViewById(R.id.ib_collect).performClick();
		Device.confirm();
		assertTrue(db.isCollect(102));
		// A second collect of the same coupon must not collect it again and must instead show the
		// tip_add_to_coupon2 toast.
		ViewUtil.dialog.findViewById(R.id.ib_collect).performClick();
		Device.confirm();
		assertEquals(activity.getString(R.string.tip_add_to_coupon2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTextDialogIsAsWideAsTheScreen() {
		ViewUtil.initCouponDetailDialog(activity, "1", "老街茶餐厅", "102", "菠萝包八折", "凭券菠萝包八折",
				"2026-01-01", "2099-12-31").show();
		// Runs pending main-thread work, layout included, so the decor view has a measured width
		// to compare.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(),
				ViewUtil.dialog.getWindow().getDecorView().getWidth());
	}

	@Test
	public void collectFromTheImageDialogOfAListedCouponStoresItsImage() {
		Intent intent = new Intent(activity, ShopActivity.class).putExtra("shopid", "1")
				.putExtra("shopname", "老街茶餐厅");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		ListView list = shop.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		// the row of coupon 103, below the screen: its image is not stored yet
		int position = list.getHeaderViewsCount() + 2;
		// Builds the row through the adapter, because a row below the screen has no child view in
		// the list to click.
		View row = list.getAdapter().getView(position, null, list);
		assertTrue(db.isImageNull("103"));
		list.performItemClick(row, position, 0);
		View collect = ViewUtil.dialog.findViewById(R.id.collect_coupon_btn);
		// The collect button is not visible at once, so the test waits for it before clicking.
		Device.waitFor(() -> collect.getVisibility() == View.VISIBLE);
		collect.performClick();
		Device.confirm();
		assertTrue(db.isCollect(103));
		assertFalse(db.isImageNull("103"));
	}
}
