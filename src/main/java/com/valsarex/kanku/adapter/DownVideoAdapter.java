package com.valsarex.kanku.adapter;

import android.app.Activity;

import com.valsarex.common.StringUtils;
import com.valsarex.kanku.entity.PlayVideo;

import java.util.List;

/**
 * Download grid of a video page: one cell per episode, with its quality when known.
 */
public class DownVideoAdapter extends PlayVideoAdapter {

	public DownVideoAdapter(Activity context, List<PlayVideo> list) {
		super(context, list);
	}

	@Override
	protected String label(PlayVideo video, int position) {
		String label = super.label(video, position);
		return StringUtils.isNotBlank(video.getQuality()) ? label + " " + video.getQuality() : label;
	}
}
