package com.alrelix.model;

/**
 * A coupon to be stored in the favourite coupon table: a listed coupon with its shop's id.
 */
public class Coupon extends TempCoupon {
	/**
	 * The id of the shop the coupon belongs to, stored as the row's shop id.
	 */
	private String shopID;

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
}
