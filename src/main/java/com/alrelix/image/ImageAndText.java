/*
 * Immutable holder pairing an image URL with two text strings; all three are set once by the
 * constructor and read only through getters.
 */
package com.alrelix.image;

public class ImageAndText {

	// image url
	private String imageUrl;

	// text
	private String text_01;
	private String text_02;

	public ImageAndText(String imageUrl, String text_01, String text_02) {

		this.imageUrl = imageUrl;

		this.text_01 = text_01;
		this.text_02 = text_02;

	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText_01() {
		return text_01;
	}

	public String getText_02() {
		return text_02;
	}

}
