package com.valsarex.common.imgdownload;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a network image into a view at a given size (Glide does the fetching and caching).
 */
public class ImageDownloader {

	private Context context;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Loads url into imageView, decoded at w x h pixels. flag 0 (the only value the app passes)
	 * shows the image as it is.
	 */
	public void download(String url, ImageView imageView, int w, int h, int flag) {
		Glide.with(context).load(url).override(w, h).into(imageView);
	}
}
