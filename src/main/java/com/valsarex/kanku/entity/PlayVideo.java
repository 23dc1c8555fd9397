/*
 * Plain holder for one playable item, with its numeric id, play address, length, quality text,
 * quality id and two further string ids.
 */
package com.valsarex.kanku.entity;

/**
 * One playable episode or quality of a video: its play address and ids.
 */
public class PlayVideo {

	/**
	 * PlayVideoAdapter shows this as the episode number when it is above 0, and the 1-based
	 * position otherwise.
	 */
	private int id;
	private String playUrl;
	private int length;
	/**
	 * DownVideoAdapter appends this text to the cell label when it is not blank.
	 */
	private String quality;
	private String qualityid;
	private String vid;
	private String objectId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getQualityid() {
		return qualityid;
	}

	public void setQualityid(String qualityid) {
		this.qualityid = qualityid;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
