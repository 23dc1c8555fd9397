package com.valsarex.kanku.view;

import android.content.Context;
import android.util.AttributeSet;

import org.pinwheel.agility.view.SeekBarVertical;

/**
 * SeekBar standing upright: the bottom is 0 and the top the maximum.
 */
public class VerticalSeekBar extends SeekBarVertical {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Redraws the thumb after the progress was set from code.
	 */
	public void resetTheme() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}
}
