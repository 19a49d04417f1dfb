package com.alrelix.model;

/**
 * One coupon of a shop's coupon list, as the server or the cache gives it.
 */
public class TempCoupon {
	/**
	 * Every field is text, as the server sends it, ids included.
	 */
	private String id;
	private String title;
	private String content;
	/**
	 * Validity dates as text; Util.getTime joins them for the lists.
	 */
	private String starttime;
	private String endtime;
	private String pic;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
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
