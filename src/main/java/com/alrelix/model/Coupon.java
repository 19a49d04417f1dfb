package com.alrelix.model;

/**
 * A coupon to be stored in the favourite coupon table.
 */
public class Coupon {
	private String id;
	private String shopID;
	private String title;
	private String content;
	private String starttime;
	private String endtime;
	private String pic;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/** The image name on the server, or Util.IMAGENULL for a coupon without picture. */
	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
