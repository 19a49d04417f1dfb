/*
 * Tests the shop search screen, which lists the current city's shops ten to a page. Answers from
 * the region, category and keyword pickers narrow, re-sort or replace that list. The pick helper
 * clicks the button that starts a picker and hands a chosen result code and intent straight back.
 * This way each filter is tested without running the picker, and PickerTest covers the pickers
 * themselves.
 */
package com.alrelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.model.TempShop;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.view.RegionListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity search;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		new CurrentCity(RuntimeEnvironment.getApplication()).setCurrentCity("286", "深圳市");
	}

	private void open() {
		search = Robolectric.setupActivity(SearchActivity.class);
		list = search.getListView();
	}

	private String shop(int position) {
		return ((TempShop) Device.row(list, position)).getShopName();
	}

	/** Opens the picker behind the view and hands its answer back. */
	private void pick(int view, int resultCode, Intent answer) {
		search.findViewById(view).performClick();
		// The answer is delivered with the request code of the intent the click started, as if the
		// picker had returned.
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), resultCode, answer);
	}

	@Test
	public void browsesTheCitysShopsPageByPage() {
		open();
		Device.waitFor(() -> Device.rows(list) == 10);
		// First position 1 plus ten visible rows equals the total of 11, so the last item counts
		// as visible. The idle state then brings the two shops of page two.
		search.onScroll(list, 1, 10, 11);
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Device.waitFor(() -> Device.rows(list) == 12);
	}

	@Test
	public void aRegionAndACategoryNarrowTheList() {
		open();
		Device.waitFor(() -> Device.rows(list) == 10);
		// District 2863 cuts the city's list to four shops. Adding category 1 then leaves two, in
		// the order asserted below.
		pick(R.id.btn_region, RegionListView.REGIONOK, new Intent().putExtra("c_region_id", "2863").putExtra("c_region", "南山区"));
		Device.waitFor(() -> Device.rows(list) == 4);
		// The category picker answers with CATEGORY_REQUEST_CODE as its result code, so that value
		// is passed here as the result code.
		pick(R.id.btn_sort, SearchActivity.CATEGORY_REQUEST_CODE,
				new Intent().putExtra("sortId", 1).putExtra("categoryName", "美食"));
		Device.waitFor(() -> Device.rows(list) == 2);
		assertEquals("科技园咖啡", shop(0));
		assertEquals("蛇口海鲜酒家", shop(1));
	}

	@Test
	public void searchesTheKeywordAndRefreshesTheSameSearch() {
		// Runs the keyword screen itself to get the exact result intent it returns for the typed
		// keyword.
		SearchActivity2 input = Robolectric.setupActivity(SearchActivity2.class);
		((EditText) input.findViewById(R.id.keyword)).setText("酒店");
		input.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity2.SEARCHOK, shadowOf(input).getResultCode());
		open();
		Device.waitFor(() -> Device.rows(list) == 10);
		pick(R.id.search_btn_002, SearchActivity2.SEARCHOK, shadowOf(input).getResultIntent());
		Device.waitFor(() -> Device.rows(list) == 2);
		assertEquals("国贸大酒店", shop(0));
		// Refresh repeats the same keyword search instead of going back to the full list, so the
		// count stays at two.
		search.findViewById(R.id.refresh_btn_002).performClick();
		Device.waitFor(() -> Device.rows(list) == 2);
		assertEquals("蛇口海景酒店", shop(1));
	}

	@Test
	public void aCategoryNarrowsTheKeywordSearch() {
		open();
		Device.waitFor(() -> Device.rows(list) == 10);
		// A keyword answer needs only the enter_text extra. Three shops match this one, and the
		// category then leaves one.
		pick(R.id.search_btn_002, SearchActivity2.SEARCHOK, new Intent().putExtra("enter_text", "酒"));
		Device.waitFor(() -> Device.rows(list) == 3);
		pick(R.id.btn_sort, SearchActivity.CATEGORY_REQUEST_CODE,
				new Intent().putExtra("sortId", 1).putExtra("categoryName", "美食"));
		Device.waitFor(() -> Device.rows(list) == 1);
		assertEquals("蛇口海鲜酒家", shop(0));
	}

	@Test
	public void aKeywordSearchTheServerRefusesIsTriedAgainAsItselfThenEnds() {
		open();
		Device.waitFor(() -> Device.rows(list) == 10);
		// The server refuses this keyword. The screen retries the same keyword, then stops,
		// removing its loading footer and leaving no rows.
		pick(R.id.search_btn_002, SearchActivity2.SEARCHOK, new Intent().putExtra("enter_text", "a?"));
		Device.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(0, Device.rows(list));
	}

	@Test
	public void nearbyListsTheNearestShopFirst() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.481);
		here.setLongitude(113.9111);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The nearby search sorts by this simulated position. The closest shop must come first,
		// and the region button must show the nearby label.
		shadowOf(manager).simulateLocation(here);
		open();
		Device.waitFor(() -> Device.rows(list) == 10);
		pick(R.id.btn_region, RegionListView.NEARBYOK, new Intent());
		Device.waitFor(() -> Device.rows(list) == 10 && shop(0).equals("蛇口海景酒店"));
		assertEquals("蛇口海鲜酒家", shop(1));
		assertEquals("附近", ((TextView) search.findViewById(R.id.btn_region)).getText());
	}

	@Test
	public void aTapOpensTheShop() {
		open();
		Device.waitFor(() -> Device.rows(list) == 10);
		// Tapping row 0 starts the shop screen with that row's id, name, phone and latitude as
		// string extras.
		list.performItemClick(new View(search), 0, 0);
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopid"));
		assertEquals("老街茶餐厅", shop.getStringExtra("shopname"));
		assertEquals("0755-83000001", shop.getStringExtra("phone"));
		assertEquals("22.5440", shop.getStringExtra("lat"));
	}

	@Test
	public void offlineTellsTheUser() {
		Device.offline();
		open();
		// The toast is checked right after setup without waiting, so it has to be shown while the
		// screen starts.
		assertEquals("网络还没有连接哦，亲！", ShadowToast.getTextOfLatestToast());
	}
}
