/*
 * Plain holder for a titled channel row with a path and the list of its video tiles.
 */
package com.valsarex.kanku.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel row of a recommendation list with its videos.
 */
public class RecommendChannelCategory {

	private String channelTitle;
	private String path;
	/**
	 * Starts as an empty list rather than null, so getVideos can be iterated before any set call;
	 * setVideos replaces the list itself.
	 */
	private List<RecommendVideo> videos = new ArrayList<RecommendVideo>();

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<RecommendVideo> getVideos() {
		return videos;
	}

	public void setVideos(List<RecommendVideo> videos) {
		this.videos = videos;
	}
}
