/*
 * Plain holder of one gallery picture's id, thumbnail and full paths, name and selection flag;
 * every field is public, so isSelected can be flipped in place without a setter.
 */
package com.bralarex.fximgload.album;

/**
 * One picture of the device's gallery.
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public String name;
	public boolean isSelected;

	public ImageItem(String imageId, String thumbnailPath, String imagePath, String name, boolean isSelected) {
		this.imageId = imageId;
		this.thumbnailPath = thumbnailPath;
		this.imagePath = imagePath;
		this.name = name;
		this.isSelected = isSelected;
	}
}
