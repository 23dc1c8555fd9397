package com.valsarex.kanku.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.valsarex.kanku.entity.PlayVideo;

import java.util.List;

/**
 * Episode list beside the player in landscape: one cell per episode, light text on dark.
 */
public class PlayVideoRightAdapter extends PlayVideoAdapter {

	public PlayVideoRightAdapter(Activity context, List<PlayVideo> list) {
		super(context, list);
	}

	@Override
	protected TextView newCell() {
		TextView cell = super.newCell();
		cell.setTextColor(Color.WHITE);
		cell.setBackgroundColor(Color.DKGRAY);
		return cell;
	}
}
