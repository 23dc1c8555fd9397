package com.valsarex.kanku.entity;

/**
 * One channel or category tile of the category and live grids. isOther marks special tiles without a path ("1" games, "2" vote list).
 */
public class ChannelCategory {

	private String channelId;
	private String title;
	private String ico;
	private String path;
	private String isOther;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIsOther() {
		return isOther;
	}

	public void setIsOther(String isOther) {
		this.isOther = isOther;
	}
}
