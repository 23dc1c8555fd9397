/*
 * Turns a Gallery into an auto-advancing carousel. A Handler-posted task steps one item right
 * every 3000 ms and wraps to the first item after the last. Every manual move (toLeft, toRight, a
 * fling) first reschedules that task, so the 3000 ms restart from the user's action. A fling moves
 * exactly one item. The task reposts itself until destroy() removes it.
 */
package com.bralarex.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告组建
 * 
 *
 */
public class AdGallery extends Gallery {
	private static final int timerAnimation = 1;
	Runnable autoLeftRun;
	Handler timeAutoLeft;

	private void initAutoLeft(){
		autoLeftRun = new Runnable() {
			@Override
			public void run() {
				// At the last index, e.g. position 4 of 5 items, it jumps back to 0; otherwise a
				// simulated right key advances one item.
				int position = AdGallery.this.getSelectedItemPosition();
				if(position >= AdGallery.this.getCount() - 1){
					AdGallery.this.setSelection(0);
				}else{
					AdGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
				resetAutoLeft();
			}
		};
		timeAutoLeft = new Handler();
	}
	private void resetAutoLeft() {
		timeAutoLeft.removeCallbacks(autoLeftRun);
		timeAutoLeft.postDelayed(autoLeftRun, 3000);
	}
	public void toLeft() {
		resetAutoLeft();
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}
	public void toRight() {
		resetAutoLeft();
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}


	public AdGallery(Context context) {
		super(context);
		initAutoLeft();
		resetAutoLeft();
	}
	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoLeft();
		resetAutoLeft();
	}
	public AdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAutoLeft();
		resetAutoLeft();
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		resetAutoLeft();
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

	public void destroy() {
		timeAutoLeft.removeCallbacks(autoLeftRun);
	}
}
