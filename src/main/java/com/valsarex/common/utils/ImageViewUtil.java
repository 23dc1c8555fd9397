package com.valsarex.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap scaling.
 */
public class ImageViewUtil {

	/**
	 * Scales the bitmap to the given height, keeping its proportions.
	 */
	public static Bitmap zoomImgH(Bitmap bm, int newHeight) {
		float scale = ((float) newHeight) / bm.getHeight();
		return zoom(bm, scale, scale);
	}

	/**
	 * Scales the bitmap to exactly the given width and height.
	 */
	public static Bitmap zoomImgWH(Bitmap bm, int newWidth, int newHeight) {
		return zoom(bm, ((float) newWidth) / bm.getWidth(), ((float) newHeight) / bm.getHeight());
	}

	private static Bitmap zoom(Bitmap bm, float scaleWidth, float scaleHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}
}
