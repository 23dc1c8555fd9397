/*
 * Holds one shared Typeface loaded from the app's assets and applies it to text views, either a
 * single view or every TextView under a view tree.
 */
package com.valsarex.kanku.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {

	
	private static FontManager fontManager ;
	private static  Typeface tf ;

	
	/**
	 * Only the first call creates the instance and loads the font; later calls ignore their
	 * context, and getTf returns null before any call.
	 */
	public static FontManager infoApplicationFont(Context activity){
		if(fontManager == null){
			fontManager = new FontManager();
			tf =Typeface.createFromAsset(activity.getAssets(), "Fonts/UKIJTuT.ttf");
		}
		return fontManager;
	}
	
	
	public static Typeface getTf() {
		return tf;
	}


	public static void setTf(Typeface tf) {
		FontManager.tf = tf;
	}


	/**
	 * The view must be a ViewGroup, otherwise the cast throws ClassCastException.
	 */
	public static void changeFonts(View viewParent){
		changeFonts((ViewGroup)viewParent);
	}
	/**
	 *  递归改变所有View
	 */
	public static void changeFonts(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(tf);
			} else if (v instanceof ViewGroup)
				changeFonts((ViewGroup) v);
		}
	}
	
	
		
	public static void setViewFonts(View _v){
		if(_v instanceof TextView) ((TextView)_v).setTypeface(tf);
	}
}
