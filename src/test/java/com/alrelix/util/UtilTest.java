/*
 * Checks Util's static helpers: comparing a date with today, mapping button text to a category id,
 * telling JSON objects from arrays, and reading shops from a reply.
 */
package com.alrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void dateCompareTellsPassedTodayAndComingDates() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(Util.dateCompare("2001-01-01") < 0);
		assertEquals(0, Util.dateCompare(today));
		assertTrue(Util.dateCompare("2099-12-31") > 0);
		// Text that is not a date compares as 0, the same as today.
		assertEquals(0, Util.dateCompare("not a date"));
	}

	@Test
	public void getSortGivesTheCategoryIdOfTheButtonText() {
		assertEquals(1, Util.getSort("美食"));
		assertEquals(5, Util.getSort("酒店"));
		// Both the all-categories text and the nearby text map to category 0.
		assertEquals(0, Util.getSort("全部分类"));
		assertEquals(0, Util.getSort("附近"));
	}

	@Test
	public void jsonChecksTellObjectsFromArraysAndText() {
		assertTrue(Util.isJSONObject("{\"Content\":[]}"));
		assertFalse(Util.isJSONObject("[]"));
		assertTrue(Util.isJSONArray("[{\"Id\":\"1\"}]"));
		assertFalse(Util.isJSONArray("null"));
		assertFalse(Util.isJSONObject("error"));
	}

	@Test
	public void getShopInfoSkipsAnIncompleteShopAndReadsNoDocumentAsEmpty() {
		String json = "{\"Content\":[{\"Id\":\"1\",\"shopname\":\"a\",\"address\":\"b\",\"amount\":\"2\","
				+ "\"content\":\"c\",\"tel\":\"d\",\"lat\":\"1\",\"lng\":\"2\"},{\"Id\":\"2\"}]}";
		// The second shop has only an Id, so it is skipped and only the complete shop is read. The
		// literal null reads as an empty list.
		assertEquals(1, Util.getShopInfo(json).size());
		assertEquals("a", Util.getShopInfo(json).get(0).getShopName());
		assertTrue(Util.getShopInfo("null").isEmpty());
	}
}
