/*
 * Static, app-wide values that any class can read or overwrite; each starts at the default shown.
 */
package com.valsarex.kanku.uygur;

import android.graphics.Typeface;

import org.json.JSONArray;

public class UygurBase {
	public static int ReturnState = 0;
	
	public static int VesionType = 0;
	
	public static JSONArray newsRecommend = null;
	
	public static int fontSize = 12;				//字体大小
	public static Typeface fontFace = null;			//字体
	
}
