/*
 * Plain holder for one recommended video tile. The fields are strings apart from the int type,
 * with no logic of their own. GridViewAdapter reads only the short title and the preview, and the
 * other fields are carried for the screens that use them.
 */
package com.valsarex.kanku.entity;

/**
 * A video tile of a recommendation list.
 */
public class RecommendVideo {

	private String id;
	/**
	 * This is the text GridViewAdapter puts under the poster.
	 */
	private String shortTitle;
	private String title;
	private int type;
	private String playTime;
	/**
	 * This is the image address GridViewAdapter loads into the poster.
	 */
	private String preview;
	private String subIds;
	private String down;
	private String contid;
	private String recommend;
	private String disc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getSubIds() {
		return subIds;
	}

	public void setSubIds(String subIds) {
		this.subIds = subIds;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public String getContid() {
		return contid;
	}

	public void setContid(String contid) {
		this.contid = contid;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getDisc() {
		return disc;
	}

	public void setDisc(String disc) {
		this.disc = disc;
	}
}
