/*
 * Exercises the shop-coupon list screen under Robolectric. Each test builds the activity from an
 * intent with a shop id and name, waits for rows to arrive, and then scrolls, taps, refreshes,
 * restarts, goes offline or feeds raw replies to the activity's CallBack. For shop 1 the counts
 * expect five rows on the first page and two on the second. A further request ends with a toast
 * that starts with the shop name. The tests read the same database the screen writes, so rows and
 * images cached by one open are seen by a later open in the same test.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.image.ViewCache;
import com.alrelix.model.Coupon;
import com.alrelix.model.FavouriteCouponTable;
import com.alrelix.model.TempCoupon;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.util.Util;
import com.alrelix.view.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HotCouponActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// Stores city 286 as the current city before any activity is built, so every screen in
		// this class starts from the same city.
		new CurrentCity(RuntimeEnvironment.getApplication()).setCurrentCity("286", "深圳市");
	}

	private static ActivityController<HotCouponActivity> start(String shop) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotCouponActivity.class);
		// The end-of-list toast text that the paging tests wait for starts with the shop name
		// passed here.
		intent.putExtra("shopid", shop).putExtra("shopname", "老街茶餐厅");
		return Robolectric.buildActivity(HotCouponActivity.class, intent).setup();
	}

	private static HotCouponActivity open(String shop) {
		return start(shop).get();
	}

	private static void scrollToEnd(HotCouponActivity coupons, ListView list) {
		// Reports a scroll in which the first visible position plus the visible count equals the
		// total, so the last item counts as on screen. With 5 rows this is onScroll(list, 1, 5,
		// 6). After the idle state that follows, the tests expect the next page to be requested.
		int rows = Device.rows(list);
		coupons.onScroll(list, 1, rows, rows + 1);
		coupons.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void pagesThroughAShopsCouponsToTheEnd() {
		HotCouponActivity coupons = open("1");
		ListView list = coupons.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		assertEquals("奶茶买一送一", ((TempCoupon) Device.row(list, 0)).getTitle());
		scrollToEnd(coupons, list);
		Device.waitFor(() -> Device.rows(list) == 7);
		// A third request finds nothing more, so the test waits for the end toast and checks that
		// no rows were added.
		scrollToEnd(coupons, list);
		Device.waitFor(() -> "老街茶餐厅没有更多优惠券了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, Device.rows(list));
	}

	@Test
	public void aScreenThatComesBackGoesOnFromThePagesItHolds() {
		ActivityController<HotCouponActivity> screen = start("1");
		HotCouponActivity coupons = screen.get();
		ListView list = coupons.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		scrollToEnd(coupons, list);
		Device.waitFor(() -> Device.rows(list) == 7);
		// The same instance is paused, stopped and brought back, and it must keep the two pages it
		// already loaded. The next scroll then reaches the end toast instead of starting over from
		// page one.
		screen.pause().stop().restart().start().resume();
		scrollToEnd(coupons, list);
		Device.waitFor(() -> "老街茶餐厅没有更多优惠券了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, Device.rows(list));
	}

	@Test
	public void aRefreshAtTheEndPagesAgain() {
		HotCouponActivity coupons = open("1");
		ListView list = coupons.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		scrollToEnd(coupons, list);
		Device.waitFor(() -> Device.rows(list) == 7);
		scrollToEnd(coupons, list);
		Device.waitFor(() -> "老街茶餐厅没有更多优惠券了".equals(ShadowToast.getTextOfLatestToast()));
		// Refresh puts the list back to its first page and resets paging, so a scroll loads the
		// second page again.
		coupons.findViewById(R.id.refresh_btn).performClick();
		Device.waitFor(() -> Device.rows(list) == 5);
		scrollToEnd(coupons, list);
		Device.waitFor(() -> Device.rows(list) == 7);
	}

	@Test
	public void aVisitedPageComesBackFromTheCacheWithItsPictures() {
		ListView first = open("1").getListView();
		Device.waitFor(() -> Device.rows(first) == 5);
		// The second open has no network, so its five rows can only come from what the first open
		// cached.
		Device.offline();
		ListView again = open("1").getListView();
		Device.waitFor(() -> Device.rows(again) == 5);
		assertEquals("c1.png", ((TempCoupon) Device.row(again, 0)).getPic());
		assertEquals("0", ((TempCoupon) Device.row(again, 1)).getPic());
	}

	@Test
	public void aRowsImageIsStoredAndThenOpensFromTheDatabase() {
		HotCouponActivity coupons = open("1");
		ListView list = coupons.getListView();
		// Waits until coupon 101's image is saved as well as the rows, because the tap below
		// expects the picture dialog to show an image.
		Device.waitFor(() -> Device.rows(list) == 5 && !new Database(coupons).isImageNull("101"));
		list.performItemClick(new View(coupons), 0, 0);
		Dialog stored = ShadowDialog.getLatestDialog();
		assertTrue(stored.isShowing());
		assertNotNull(((ImageView) stored.findViewById(R.id.iv_coupon_001)).getDrawable());
	}

	@Test
	public void aRowWhoseCouponIsNoLongerStoredShowsItsImageAgain() {
		HotCouponActivity coupons = open("1");
		ListView list = coupons.getListView();
		Device.waitFor(() -> Device.rows(list) == 5 && !new Database(coupons).isImageNull("101"));
		new Database(coupons).delete(101, DBConfig.FAVOURITE_COUPON_TABLE);
		// Coupon 101 is removed from the table and row 0 is rebuilt with no recycled view. The
		// row's cached ImageView must still hold an image.
		View row = list.getAdapter().getView(0, null, list);
		assertNotNull(Util.drawableToBitmap(((ViewCache) row.getTag()).getImageView().getDrawable()));
	}

	@Test
	public void theImageDialogSharesTheImageItShows() {
		Coupon coupon = new Coupon();
		coupon.setID("101");
		coupon.setShopID("1");
		coupon.setPic("c1.png");
		// Stores coupon 101 for shop 1 directly, so that offline the screen shows this single
		// stored row.
		new Database(RuntimeEnvironment.getApplication())
				.insertData(new FavouriteCouponTable(coupon).getCouponData());
		Device.offline();
		HotCouponActivity coupons = open("1");
		ListView list = coupons.getListView();
		Device.waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog image = ShadowDialog.getLatestDialog();
		// Waits for the collect button to show before pressing share. The share action is then
		// expected to have set the private shareImg field, which is read here by reflection.
		Device.waitFor(() -> image.findViewById(R.id.collect_coupon_btn).getVisibility() == View.VISIBLE);
		image.findViewById(R.id.share_coupon_btn).performClick();
		assertNotNull(ReflectionHelpers.getField(coupons, "shareImg"));
	}

	@Test
	public void offlineWithNoCacheTellsTheUser() {
		Device.offline();
		ListView list = open("1").getListView();
		Device.waitFor(() -> "网络还没有连接哦，亲！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Device.rows(list));
	}

	@Test
	public void aShopWithoutCouponsSaysSo() {
		HotCouponActivity coupons = open("3");
		View none = coupons.findViewById(R.id.tv_null_coupon_001);
		Device.waitFor(() -> none.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aCouponWithoutPictureOpensTheTextDialogWhereItIsCollected() {
		HotCouponActivity coupons = open("1");
		ListView list = coupons.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		// Row 1 has no picture, so the tap opens the text dialog held in ViewUtil.dialog.
		// Collecting there and confirming marks coupon 102 as collected.
		list.performItemClick(new View(coupons), 1, 0);
		assertTrue(ViewUtil.dialog.isShowing());
		ViewUtil.dialog.findViewById(R.id.ib_collect).performClick();
		Device.confirm();
		assertTrue(new Database(coupons).isCollect(102));
	}

	@Test
	public void badRepliesAreRetriedThenReported() {
		HotCouponActivity coupons = open("1");
		ListView list = coupons.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		// Hands the reply handler the text error directly. One bad reply is retried, and the retry
		// brings five more rows (5 to 10). After two more bad replies, the network-error toast is
		// expected and the loading footer is removed.
		coupons.new CallBack().execute("error");
		Device.waitFor(() -> Device.rows(list) == 10);
		coupons.new CallBack().execute("error");
		coupons.new CallBack().execute("error");
		assertEquals(coupons.getString(R.string.network_connection_error),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getFooterViewsCount());
	}
}
