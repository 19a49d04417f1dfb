package com.alrelix.model;

/**
 * A shop to be stored in the favourite shop table: a listed shop, whose phone is its tel.
 */
public class Shop extends TempShop {

	/**
	 * Tel and phone are one field: setting either changes both.
	 */
	public String getTel() {
		return getPhone();
	}

	public void setTel(String tel) {
		setPhone(tel);
	}
}
