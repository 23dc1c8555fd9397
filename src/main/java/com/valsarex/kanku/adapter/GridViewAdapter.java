/*
 * Builds each grid cell in code as a vertical LinearLayout, with a poster of fixed height above a
 * single-line title, and reuses the recycled cell when the grid passes one in. getView relies on
 * the child order set when the cell is made: image first, title second. Posters load through an
 * ImageDownloader that uses default_img as its placeholder.
 */
package com.valsarex.kanku.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarex.fximgload.ImageDownloader;
import com.valsarex.kanku.R;
import com.valsarex.kanku.entity.RecommendVideo;

import java.util.List;

/**
 * Grid of recommended videos: poster and short title.
 */
public class GridViewAdapter extends android.widget.BaseAdapter {

	private Activity context;
	private List<RecommendVideo> list;
	private GridView gridView;
	private ImageDownloader imageDownloader;

	public GridViewAdapter(Activity context, List<RecommendVideo> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		imageDownloader = new ImageDownloader(context, R.drawable.default_img);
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
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			// Density turns 120 dp into pixels, so at density 1.5 the poster is 180 px high.
			float density = context.getResources().getDisplayMetrics().density;
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (120 * density)));
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.BLACK);
			title.setSingleLine(true);
			cell.addView(title);
			// Grid children need AbsListView layout params: full column width and the height of
			// their content.
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		RecommendVideo video = list.get(position);
		// The recycled ImageView is handed the new preview address, so a reused cell shows this
		// position's poster.
		imageDownloader.cleanDownload(video.getPreview(), (ImageView) cell.getChildAt(0));
		((TextView) cell.getChildAt(1)).setText(video.getShortTitle());
		return cell;
	}
}
