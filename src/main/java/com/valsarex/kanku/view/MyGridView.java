package com.valsarex.kanku.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralarex.android.widget.NSGridView;

/**
 * Grid that shows all its rows inside a scrolling page (see NSGridView).
 */
public class MyGridView extends NSGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
