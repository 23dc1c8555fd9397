/*
 * Shows short white-text toasts in a custom shadow-framed layout and keeps only the latest on
 * screen. Each show cancels the toast held in the static field before building and showing a new
 * one.
 */
package com.dalnorix.library.utils;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalnorix.library.font.UygurTextView;
import com.dalnorix.library.uygur.R;

public final class UygurToast {

	/**
	 * Last toast shown, shared by all callers, so a new message replaces an old one instead of
	 * queueing behind it.
	 */
	private static Toast toast = null;
	
	
	private UygurToast() {
		throw new AssertionError("can not create");
	}
	public static void show(Context context, String text){
		if (toast != null) {
			toast.cancel();
			toast = null;
        }
		toast= createToast(context, text);
		toast.show();
	}
	
	public static void show(Context context, int id){
		show(context, context.getResources().getString(id));
	}
	
	private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 4dp at density 2.625 is 10.5,
        // plus 0.5 gives 11.0, cast to 11.
        return (int) (dpValue * scale + 0.5f);
	}
	
	private static Toast createToast(Context context, String text){
		FrameLayout toastlayout = new FrameLayout(context);
		UygurTextView tv=new UygurTextView(context);
		int padding=dip2px(context, 4);
		tv.setTextColor(0xFFFFFFFF);
		tv.setText(text);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The 4dp margins keep the text inset from the edges of the shadow background.
		layoutParams.setMargins(padding, padding, padding,padding);
		toastlayout.setBackgroundResource(R.drawable.bg_shadow);
		toastlayout.addView(tv, layoutParams);
		Toast toast=new Toast(context);
		toast.setView(toastlayout);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
