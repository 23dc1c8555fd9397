/*
 * Feeds a list-style widget with one inflated image view per URL in the given array, reusing
 * convertView when offered and handing the loading to the shared image loader.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewAdapter extends BaseAdapter {

	private String[] Url = null;
	private LayoutInflater mInflater;
	Context Context;
	PhotoViewAttacher mAttacher;

	public ImageViewAdapter(Context context, String[] url) {
		this.Url = url;
		this.Context = context;
		mInflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
	}

	@Override
	public int getCount() {
		// The array passed to the constructor fixes the item count; getItem and getItemId both
		// just echo the position.
		return Url.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_layout, null);
		}

		// The view is refilled on every call, so a recycled view shows the URL for the requested
		// position.
		ImageView v = (ImageView) convertView.findViewById(R.id.imageView);

		ImageLoader.getInstance().displayImage(Url[position], v);

		Log.d("Y", "" + position);

		return convertView;
	}
}
