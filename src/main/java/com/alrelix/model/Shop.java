package com.alrelix.model;

/**
 * A shop to be stored in the favourite shop table.
 */
public class Shop {
	private String id;
	private String shopName;
	private String address;
	private String tel;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
