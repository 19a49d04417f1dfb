/*
 * Tests the shop detail screen, opened for shop 1 with its name, address and phone in the intent.
 * It checks the header texts, the coupon list and its paging, the dial button, collecting the shop
 * once, and recovery when a page request keeps failing.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.util.Util;
import com.alrelix.view.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	private ShopActivity shop;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		new CurrentCity(RuntimeEnvironment.getApplication()).setCurrentCity("286", "深圳市");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
				.putExtra("shopid", "1").putExtra("shopname", "老街茶餐厅")
				.putExtra("address", "深圳市福田区华强北路1号").putExtra("phone", "0755-83000001");
		shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) shop.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheShopAndItsCoupons() {
		assertEquals("老街茶餐厅", text(R.id.tv_name));
		assertEquals("深圳市福田区华强北路1号", text(R.id.tv_address));
		assertEquals("0755-83000001", text(R.id.tv_tel));
		ListView list = shop.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		list.performItemClick(new View(shop), 3, 0);
		assertTrue(ViewUtil.dialog.isShowing());
		shop.findViewById(R.id.ib_tel).performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		// The dial button only opens the dialer, passing the shop's phone as a tel: URI.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-83000001", dial.getDataString());
	}

	private void scrollToEnd(ListView list) {
		// Counts header views as well as rows, since both take list positions. First position 0
		// with a visible count equal to the total (one more than headers plus rows) puts the last
		// position on screen. For example, one header and five rows give onScroll(list, 0, 7, 7).
		int rows = list.getHeaderViewsCount() + Device.rows(list);
		shop.onScroll(list, 0, rows + 1, rows + 1);
		shop.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void aPageTheServerKeepsRefusingEndsItsLoadingRowAndIsAskedForAgain() {
		ListView list = shop.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		String server = Util.url;
		// Points the static Util.url at a path the server refuses, so the page-two request fails.
		// Once the loading footer is gone, the url is restored, and the same page is asked for
		// again and arrives.
		Util.url = server + "/down";
		scrollToEnd(list);
		Device.waitFor(() -> list.getFooterViewsCount() == 0);
		Util.url = server;
		scrollToEnd(list);
		Device.waitFor(() -> Device.rows(list) == 7);
	}

	@Test
	public void aShopLeftByTheReturnButtonOnItsSecondPageLetsTheNextShopListItsCoupons() {
		ListView list = shop.getListView();
		Device.waitFor(() -> Device.rows(list) == 5);
		scrollToEnd(list);
		Device.waitFor(() -> Device.rows(list) == 7);
		// Leaving by the return button while on page two must not leave paging state behind that
		// stops shop 2 from listing its two coupons.
		shop.findViewById(R.id.return_btn).performClick();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
				.putExtra("shopid", "2").putExtra("shopname", "华强电子世界");
		ListView next = Robolectric.buildActivity(ShopActivity.class, intent).setup().get()
				.getListView();
		Device.waitFor(() -> Device.rows(next) == 2);
	}

	@Test
	public void collectsTheShopOnce() {
		shop.findViewById(R.id.ib_collect).performClick();
		Device.confirm();
		assertTrue(new Database(shop).hasOne(DBConfig.FAVOURITE_SHOP_TABLE, 1));
		// A second collect of the same shop shows the tip_add_to_shop2 toast.
		shop.findViewById(R.id.ib_collect).performClick();
		Device.confirm();
		assertEquals(shop.getString(R.string.tip_add_to_shop2), ShadowToast.getTextOfLatestToast());
	}
}
