/*
 * Robolectric tests of how ShopListView loads its rows. load builds a new view on a bare Activity,
 * sets up its views, asks for one list type and returns the inner ListView. Each test then waits
 * in Device.waitFor until the rows arrive before checking them. Device.setUp runs before each
 * test, ahead of creating the activity.
 */
package com.alrelix.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alrelix.Device;
import com.alrelix.R;
import com.alrelix.model.TempShop;
import com.alrelix.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopListViewTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		activity = Robolectric.setupActivity(Activity.class);
	}

	private ListView load(int type) {
		ShopListView view = new ShopListView(activity, null);
		view.initView(activity);
		view.initData(type);
		return view.findViewById(R.id.list);
	}

	@Test
	public void loadsTheRecommendedShops() {
		ListView list = load(Util.HOT_BAR);
		Device.waitFor(() -> Device.rows(list) == 2);
		assertEquals("三里屯烤鸭店", ((TempShop) Device.row(list, 0)).getShopName());
	}

	@Test
	public void aNewListStartsFromTheFirstPage() {
		ListView list = load(Util.SEARCH_BAR);
		Device.waitFor(() -> Device.rows(list) == 3);
		ShopListView paging = (ShopListView) list.getParent();
		// Feeds the scroll callbacks straight to the view, as a list scrolled to its end would
		// report them: from the top, 4 of 4 items visible, then idle.
		paging.onScroll(list, 0, 4, 4);
		paging.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ListView again = load(Util.SEARCH_BAR);
		Device.waitFor(() -> Device.rows(again) == 3);
	}

	@Test
	public void loadsAPageOfShops() {
		ListView list = load(Util.SEARCH_BAR);
		Device.waitFor(() -> Device.rows(list) == 3);
		assertEquals("中关村数码城", ((TempShop) Device.row(list, 2)).getShopName());
	}
}
