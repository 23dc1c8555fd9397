/*
 * Base adapter for episode cells. getView reuses a TextView when the grid offers one, otherwise it
 * asks newCell, then sets the text from label. Subclasses change only these two hooks:
 * DownVideoAdapter appends the quality, and PlayVideoRightAdapter recolours the cell.
 */
package com.valsarex.kanku.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsarex.kanku.entity.PlayVideo;

import java.util.List;

/**
 * Episode grid of a video page: one numbered cell per episode.
 */
public class PlayVideoAdapter extends android.widget.BaseAdapter {

	protected Activity context;
	protected List<PlayVideo> list;

	public PlayVideoAdapter(Activity context, List<PlayVideo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The instanceof test also turns a null convertView into a new cell.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : newCell();
		cell.setText(label(list.get(position), position));
		return cell;
	}

	/**
	 * The cell text: the episode number.
	 */
	protected String label(PlayVideo video, int position) {
		// A positive id is shown as is, and otherwise the 1-based position is used, so id 0 at
		// position 2 shows "3".
		return String.valueOf(video.getId() > 0 ? video.getId() : position + 1);
	}

	protected TextView newCell() {
		TextView cell = new TextView(context);
		// 8 dp of padding, converted to pixels with the screen density.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		cell.setPadding(pad, pad, pad, pad);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.BLACK);
		cell.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		return cell;
	}
}
