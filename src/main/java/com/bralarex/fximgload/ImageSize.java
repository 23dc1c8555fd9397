/*
 * Immutable pair of pixel width and height, set once by the constructor and never checked or
 * changed.
 */
package com.bralarex.fximgload;

/**
 * Width and height in pixels.
 */
public class ImageSize {
	private int width;
	private int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
