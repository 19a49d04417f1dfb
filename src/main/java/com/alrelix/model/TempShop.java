/*
 * One shop of a server shop list, held as text. Util.getShopInfo fills each field from the reply's
 * keys (Id, shopname, address, amount, content, tel, lat, lng) by taking each value's string form.
 * Shop extends this class and FavouriteShopTable copies id, name, address and phone into a
 * favourite row.
 */
package com.alrelix.model;

/**
 * One shop of a shop list, as the server gives it.
 */
public class TempShop {
	/**
	 * The shop's id, from the reply's "Id" key; FavouriteShopTable stores it as the row's
	 * FIELD_ID.
	 */
	private String id;
	private String shopName;
	private String address;
	private String amount;
	private String content;
	/**
	 * Filled from the reply's "tel" key; Shop.getTel and Shop.setTel read and write this same
	 * field.
	 */
	private String phone;
	/**
	 * The coordinates stay the text of the reply's values, so a JSON number arrives here in its
	 * string form.
	 */
	private String lat;
	private String lng;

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

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
