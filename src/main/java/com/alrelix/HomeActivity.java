/*
 * Builds the five-tab home screen, with each tab hosting one activity, then starts a location
 * lookup whose updates are removed when the screen is destroyed.
 */
package com.alrelix;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.alrelix.location.LocateHelper;
import com.alrelix.view.ShopListView;
import com.alrelix.view.ViewUtil;
import com.mobclick.android.MobclickAgent;

public class HomeActivity extends TabActivity {

	ShopListView listview;

	public int city;

	private TabHost tabHost;
	LocateHelper loca;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTab();
		// Runs after initTab, so the tabs exist before the location work is queued.
		startLocation();
	}

	private void startLocation() {
		// A zero delay still queues the work on this thread's message loop, so it runs after
		// onCreate returns. Any exception is swallowed, which leaves loca null if the LocateHelper
		// constructor threw.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					loca = new LocateHelper(HomeActivity.this);
					loca.getLaL();
				} catch (Exception e) {

				}
			}
		}, 0);
	}


	@SuppressWarnings("unchecked")
	private void initTab() {
		setContentView(R.layout.home);

		LayoutInflater inflater = LayoutInflater.from(this);
		View viewHot = inflater.inflate(R.layout.button_hot, null);
		View viewSearch = inflater.inflate(R.layout.button_search, null);
		View viewFavouriteShop = inflater.inflate(
				R.layout.button_favourite_shop, null);
		View viewFavouriteCoupon = inflater.inflate(
				R.layout.button_favourite_coupon, null);
		View viewMore = inflater.inflate(R.layout.button_more, null);

		tabHost = getTabHost();
		// setup is called before any tab is added; each tab gets a distinct tag and a custom
		// indicator view.
		tabHost.setup();

		tabHost.addTab(ViewUtil.getTabSpec(this, HotActivity.class, tabHost,
				"tabhot", viewHot));
		tabHost.addTab(ViewUtil.getTabSpec(this, SearchActivity.class, tabHost,
				"tabsearch", viewSearch));
		tabHost.addTab(ViewUtil.getTabSpec(this, FavouriteShopActivity.class,
				tabHost, "tabfavshop", viewFavouriteShop));
		tabHost.addTab(ViewUtil.getTabSpec(this, FavouriteCouponActivity.class,
				tabHost, "tabfavcoupon", viewFavouriteCoupon));
		tabHost.addTab(ViewUtil.getTabSpec(this, MoreActivity.class, tabHost,
				"tabmore", viewMore));
		// Opens on the first tab, HotActivity.
		tabHost.setCurrentTab(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// the location updates that startLocation asked for end with this screen
		if (loca != null) {
			// Skipped when the posted lookup never ran or the LocateHelper constructor threw.
			loca.removeUpdates();
		}
		super.onDestroy();
	}
}
