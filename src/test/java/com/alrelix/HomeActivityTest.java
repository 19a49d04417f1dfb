/*
 * Robolectric tests of HomeActivity. The first checks that the location updates the screen
 * registers while it runs are all removed once it is destroyed. The second checks that the tab
 * host holds five tabs in a fixed order, each starting its activity and labelled with its Chinese
 * name, with the hot tab selected first.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/**
	 * Sums the requests the shadow LocationManager holds across all providers, so the test needn't
	 * know which provider the activity asks.
	 */
	private static int locationRequests(LocationManager manager) {
		int requests = 0;
		for (String provider : manager.getAllProviders()) {
			requests += shadowOf(manager).getLocationRequests(provider).size();
		}
		return requests;
	}

	@Test
	public void theLocationUpdatesItAsksForEndWithTheScreen() {
		// setup runs create, start and resume, so the activity has asked for updates before the
		// first count.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		LocationManager manager = (LocationManager) home.get().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(locationRequests(manager) > 0);
		// A count of 0 after pause, stop and destroy shows the requests are removed somewhere on
		// that path, not which step removes them.
		home.pause().stop().destroy();
		assertEquals(0, locationRequests(manager));
	}

	@Test
	public void fiveTabsInOrderEachNamingItsActivity() {
		TabHost tabs = Robolectric.setupActivity(HomeActivity.class).getTabHost();
		Class<?>[] activities = { HotActivity.class, SearchActivity.class,
				FavouriteShopActivity.class, FavouriteCouponActivity.class, MoreActivity.class };
		String[] labels = { "热门", "搜索", "收藏商家", "收藏优惠券", "更多" };
		assertEquals(0, tabs.getCurrentTab());
		for (int i = 0; i < 5; i++) {
			tabs.setCurrentTab(i);
			// The shadow of the current tab spec exposes its content intent and its indicator
			// view, which the test compares with the expected activity and label.
			ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
			assertEquals(activities[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
			assertEquals(labels[i], ((TextView) tab.getIndicatorAsView()).getText().toString());
		}
	}
}
