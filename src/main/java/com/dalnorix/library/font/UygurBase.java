/*
 * Static, process-wide holders for a shared typeface, a font size, two integer states and a
 * JSONArray.
 */
package com.dalnorix.library.font;

import android.graphics.Typeface;

import org.json.JSONArray;

class UygurBase {
	public static Typeface fontFace = null;
	public static int fontSize = 12;
	public static int VesionType;
	public static int ReturnState;
	public static JSONArray newsRecommend;
}
