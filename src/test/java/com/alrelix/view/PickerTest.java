/*
 * Tests the two picker screens on their own. The region picker for city 286 lists its districts
 * and opens a dialog of areas for a district. It returns the chosen area's id and name, while its
 * all-region and nearby rows answer at once. The category picker returns the chosen category's id
 * and name.
 */
package com.alrelix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alrelix.Device;
import com.alrelix.R;
import com.alrelix.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	private static RegionListView regions() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionListView.class);
		// The city id is passed as an int extra.
		return Robolectric.buildActivity(RegionListView.class, intent.putExtra("cityid", 286))
				.setup().get();
	}

	@Test
	public void aDistrictOpensItsAreasAndAnAreaIsPicked() {
		RegionListView picker = regions();
		ListView districts = picker.findViewById(R.id.searchlist);
		assertEquals(3, districts.getCount());
		// Position 2 is a district with two areas. Picking area 1 ends the picker with REGIONOK
		// and that area's id and name.
		districts.performItemClick(null, 2, 0);
		ListView areas = childList();
		assertEquals(2, areas.getCount());
		areas.performItemClick(null, 1, 0);
		assertEquals(RegionListView.REGIONOK, shadowOf(picker).getResultCode());
		assertEquals("28632", shadowOf(picker).getResultIntent().getStringExtra("c_region_id"));
		assertEquals("蛇口", shadowOf(picker).getResultIntent().getStringExtra("c_region"));
	}

	private static ListView childList() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.searchchildlist);
	}

	@Test
	public void theAllRegionAndNearbyRowsAnswerAtOnce() {
		RegionListView picker = regions();
		picker.findViewById(R.id.layout_033).performClick();
		assertEquals(RegionListView.REGIONOK, shadowOf(picker).getResultCode());
		assertEquals("0", shadowOf(picker).getResultIntent().getStringExtra("c_region_id"));
		assertEquals("全部地区", shadowOf(picker).getResultIntent().getStringExtra("c_region"));
		// A fresh picker is built for the nearby row, so its result code is read on its own.
		RegionListView nearby = regions();
		nearby.findViewById(R.id.layout_034).performClick();
		assertEquals(RegionListView.NEARBYOK, shadowOf(nearby).getResultCode());
	}

	@Test
	public void aCategoryIsPicked() {
		CategoryListView picker = Robolectric.setupActivity(CategoryListView.class);
		ListView categories = picker.findViewById(R.id.categorylist);
		assertEquals(6, categories.getCount());
		categories.performItemClick(null, 1, 0);
		// The category picker reports CATEGORY_REQUEST_CODE as its result code. With -1 as the
		// default, a missing sortId would fail the check.
		assertEquals(SearchActivity.CATEGORY_REQUEST_CODE, shadowOf(picker).getResultCode());
		assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("sortId", -1));
		assertEquals("美食", shadowOf(picker).getResultIntent().getStringExtra("categoryName"));
	}
}
