/*
 * Shows locally stored videos and starts VideoPlayingActivity for the tapped entry. Each entry is
 * a map with download_name, download_img, download_now and download_path keys. getView builds a
 * fresh row on every call, fills a ViewHolderL, and takes the thumbnail from either a drawable
 * resource id or a video file path. The row body and its delete button both open the player in the
 * same way.
 */
package com.valsarex.kanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsarex.common.StringUtils;
import com.valsarex.common.VideoProvider;
import com.valsarex.kanku.R;
import com.valsarex.kanku.VideoPlayingActivity;

import java.util.HashMap;
import java.util.List;

public class LocalVideoAdapter extends android.widget.BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference, and the click handlers read it by position at click
	 * time.
	 */
	private List<HashMap<String, Object>> data;
	private Context context;
	private static Dialog dialog;

	public LocalVideoAdapter(Context context,
			List<HashMap<String, Object>> historyList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = historyList;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = this.data
				.get(position);

		// convertView is replaced by a new inflation every time, so rows are never recycled and
		// the tag set below is read back straight away.
		View finalConvertView = convertView;
		finalConvertView = mInflater.inflate(R.layout.list_sdcord_item, null);
		ViewHolderL viewHolder = new ViewHolderL();
		viewHolder.title = (TextView) finalConvertView
				.findViewById(R.id.history_name);

		viewHolder.img = (ImageView) finalConvertView
				.findViewById(R.id.history_img);
		viewHolder.detail = (TextView) finalConvertView
				.findViewById(R.id.history_now);
		viewHolder.delete = finalConvertView
				.findViewById(R.id.history_delete_btn);
		viewHolder.layout = finalConvertView.findViewById(R.id.item_layout);
		finalConvertView.setTag(viewHolder);

		final ViewHolderL holder = (ViewHolderL) finalConvertView.getTag();
		holder.title.setText(item.get("download_name").toString());
		// The typeface is loaded from the Fonts/UKIJTuT.ttf asset again for each row.
		holder.title.setTypeface(Typeface.createFromAsset(
				context.getAssets(), "Fonts/UKIJTuT.ttf"));

		// download_img is either an Integer drawable id, used directly, or a String file path from
		// which VideoProvider builds a thumbnail during this call; the thumbnail is shown over a
		// black background.
		if (item.get("download_img") instanceof Integer) {
			holder.img.setImageResource((Integer) item
					.get("download_img"));
		} else {
			String path = (String) item.get("download_img");

			Bitmap bitmap = VideoProvider.getVideoThumbnail(context,
					context.getContentResolver(), path);
			holder.img.setBackgroundColor(Color.parseColor("#000000"));
			holder.img.setImageBitmap(bitmap);
		}

		holder.detail.setText((CharSequence) item.get("download_now"));
		holder.layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The path is built by string concatenation and checked with StringUtils.isBlank.
				// A blank path shows the resource failure toast and starts nothing.
				String path = ""
						+ LocalVideoAdapter.this.data
								.get(position).get("download_path");

				if (StringUtils.isBlank(path)) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.leave_getresoure_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(context, VideoPlayingActivity.class);
				intent.setData(Uri.parse(path));
				intent.putExtra(
						"resourceName",
						""
								+ LocalVideoAdapter.this.data
										.get(position).get("download_name"));
				// isOnly is passed as true for every local playback.
				intent.putExtra("isOnly", true);
				context.startActivity(intent);
			}
		});

		// This listener repeats the row click step for step: the same path check and the same
		// player intent.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String path = ""
						+ LocalVideoAdapter.this.data
								.get(position).get("download_path");

				if (StringUtils.isBlank(path)) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.leave_getresoure_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(context, VideoPlayingActivity.class);
				intent.setData(Uri.parse(path));
				intent.putExtra(
						"resourceName",
						""
								+ LocalVideoAdapter.this.data
										.get(position).get("download_name"));
				intent.putExtra("isOnly", true);
				context.startActivity(intent);
			}

		});

		return finalConvertView;
	}

}
