package com.valsarex.kanku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the bottom is 0 and the top the maximum.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * Redraws the thumb after the progress was set from code.
	 */
	public void resetTheme() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			setPressed(true);
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setProgressFromY(event.getY());
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void setProgressFromY(float y) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		float fraction = 1 - (y - getPaddingTop()) / height;
		fraction = Math.max(0, Math.min(1, fraction));
		setProgress(Math.round(fraction * getMax()));
		resetTheme();
	}
}
