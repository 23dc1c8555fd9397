/*
 * Supplies recycled pager pages of images, each loaded by URL into an inflated image view and made
 * clickable when it has a title. When the infinite-loop flag is set, getCount reports
 * Integer.MAX_VALUE and getPosition folds every page index back onto the list, so the pager can be
 * swiped without end.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsarex.kanku.salvage.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<ImageData> imageIdList;
	/**
	 * Captured once in the constructor and used only by the looping modulo; the non-looping count
	 * reads the list directly.
	 */
	private int size;
	private boolean isInfiniteLoop;
	LayoutInflater mInflater;

	public ImagePagerAdapter(Context context, List<ImageData> imageIdList) {
		this.context = context;
		this.imageIdList = imageIdList;
		this.size = imageIdList.size();
		isInfiniteLoop = false;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With 3 images, page 7 maps to 7 % 3 = 1, the second image.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			view = mInflater.inflate(R.layout.image_layout, null);
		}

		final ImageData data = imageIdList.get(getPosition(position));

		ImageView v = (ImageView) view.findViewById(R.id.imageView);
		ImageLoader.getInstance().displayImage(data.ImageUrl, v);

		// A tap on a titled page opens a target. An empty AppId sends the jump URL and title to
		// the web activity; any other AppId goes to the detail activity.
		if (data.Title != null) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (data.AppId.equals("")) {
						Intent intent = new Intent(context, GotoWeb.class);
						intent.putExtra("url", data.JumpToUrl);
						intent.putExtra("title", data.Title);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, DetailActivity.class);
						intent.putExtra("AppId", data.AppId);
						context.startActivity(intent);
					}

				}
			});
		} else {
			// Views are recycled, so clearing the listener stops a reused view for an untitled
			// image from keeping the previous image's click target.
			v.setOnClickListener(null);
		}

		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the flag can be chained onto the constructor call.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

}
