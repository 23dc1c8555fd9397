/*
 * Makes the gallery look endless. getCount reports Integer.MAX_VALUE whenever there is at least
 * one ad, and getItem and getView map any position onto the list with a modulo. Callers fill the
 * shared list and then notify. Images load through the shared Universal Image Loader, with one
 * placeholder for loading, empty and failed images, cached in memory and on disk.
 */
package com.valsarex.kanku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsarex.kanku.R;
import com.valsarex.kanku.entity.RecommendAdv;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless ad gallery of a header: positions run on past the last ad and wrap round, so callers
 * take position % size.
 */
public class IndexAdGalleryAdapter extends android.widget.BaseAdapter {

	private Context context;
	private List<RecommendAdv> list = new ArrayList<RecommendAdv>();
	private DisplayImageOptions options;

	public IndexAdGalleryAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_ad_img)
				.showImageForEmptyUri(R.drawable.default_ad_img).showImageOnFail(R.drawable.default_ad_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * The ads shown; callers change it and then call notifyDataSetChanged.
	 */
	public List<RecommendAdv> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// An empty list reports 0 items, so the modulo below is never reached with a size of 0.
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 ads, position 7 maps to ad 1.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Children of a Gallery take Gallery layout params.
			image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		RecommendAdv adv = list.get(position % list.size());
		// When the shared loader has not been initialised, the placeholder is shown instead.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(adv.getPreview(), image, options);
		} else {
			image.setImageResource(R.drawable.default_ad_img);
		}
		return image;
	}
}
