/*
 * Plain holder for one playback history row: the resource id and name, the stopping position and
 * total length as ints, and the creation time as a string, with no logic of its own.
 */
package com.valsarex.kanku.entity;

/**
 * Where the user stopped in a video, as PlayHistoryDBHelper stores it.
 */
public class PlayHistory {

	private String resourceId;
	private String name;
	private int position;
	private int length;
	private String createTime;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
