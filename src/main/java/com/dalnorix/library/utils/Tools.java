package com.dalnorix.library.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Font helper for views that draw Uyghur text outside the font package.
 */
public final class Tools {

	private static final String FONT_ASSET = "Fonts/UKIJTuT.ttf";

	private static Typeface typeface = null;

	private Tools() {
	}

	/**
	 * The font is read from the assets once and shared by every caller.
	 */
	public static synchronized Typeface getTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
		}
		return typeface;
	}
}
