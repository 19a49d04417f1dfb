package com.alrelix.model;

/**
 * The shop search's current criteria. Until set, the keyword is "_" (no keyword search), the
 * region "0" (all regions) and the sort 0 (all categories).
 */
public class TempSearch {
	private String keyword = "_";
	private String region = "0";
	/**
	 * Category id as Util.getSort gives it, an index into its categories.
	 */
	private int sort = 0;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
