/*
 * Plain holder for one media-store video row; the setters store values without checks and the
 * getters return them.
 */
package com.valsarex.common;

/**
 * One local video as VideoProvider reads it from the media store.
 */
public class VideoEntity {

	/**
	 * The media-store row id, read with getInt.
	 */
	private int id;
	private String title;
	private String album;
	private String displayName;
	private String path;
	/**
	 * Duration in milliseconds and size in bytes, as the media store gives them.
	 */
	private long duration;
	private long size;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
