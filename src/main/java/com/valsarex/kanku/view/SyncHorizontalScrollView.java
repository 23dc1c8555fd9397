/*
 * Shows or hides two arrow images beside a horizontally scrolling bar, depending on the scroll
 * position. setSomeParam stores the content view, the arrows and the activity, then posts a first
 * check. Each later scroll runs the same check from onScrollChanged. Before setSomeParam, or once
 * the activity is finishing, the check does nothing.
 */
package com.valsarex.kanku.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Scrolling tab bar: the left and right arrows show only while there is more of the bar to that
 * side.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Null until setSomeParam is called. Its width minus this view's width is how far the bar can
	 * scroll.
	 */
	private View rl_nav;
	private ImageView leftImage;
	private ImageView rightImage;
	/**
	 * Held only so arrow updates are skipped while it is finishing.
	 */
	private Activity activity;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * rl_nav is the bar's content, left and right the arrows.
	 */
	public void setSomeParam(View rl_nav, ImageView leftImage, ImageView rightImage, Activity activity) {
		this.rl_nav = rl_nav;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.activity = activity;
		// Posted rather than run at once, so that the widths read in showArrows have been
		// measured; before layout both are 0.
		post(new Runnable() {
			@Override
			public void run() {
				showArrows(getScrollX());
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows(l);
	}

	private void showArrows(int scrollX) {
		if (rl_nav == null || activity == null || activity.isFinishing()) {
			return;
		}
		// Example: 900 px of content in a 600 px view gives 300, so the right arrow hides at
		// scrollX 300 and the left one at 0. Narrower content makes this negative, which keeps the
		// right arrow gone.
		int hidden = rl_nav.getWidth() - getWidth();
		if (leftImage != null) {
			leftImage.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		}
		if (rightImage != null) {
			rightImage.setVisibility(scrollX < hidden ? View.VISIBLE : View.GONE);
		}
	}
}
