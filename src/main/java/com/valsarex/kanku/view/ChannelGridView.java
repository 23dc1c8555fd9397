package com.valsarex.kanku.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralarex.android.widget.NSGridView;

/**
 * Grid that shows all its rows inside a scrolling page (see NSGridView).
 */
public class ChannelGridView extends NSGridView {

	public ChannelGridView(Context context) {
		super(context);
	}

	public ChannelGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
