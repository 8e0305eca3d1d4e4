/*
 * Holds one image URL, set once, that the grid adapter loads.
 */
package com.ralrinor;

public class ImageViewEntity {
	private String imageView;

	public ImageViewEntity(String imageView) {
		this.imageView = imageView;
	}

	public String getImageView() {
		return imageView;
	}

}
