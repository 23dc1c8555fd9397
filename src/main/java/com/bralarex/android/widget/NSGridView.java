/*
 * GridView meant to sit inside another scrolling container: it swallows drag moves so it never
 * scrolls itself, and it measures its full content height.
 */
package com.bralarex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

//防冲突的GridView，若本GridView嵌入其它容器（如ListView等），且二者方向一致并能相互滚动，则不能触发内部的onMeasure事件
public class NSGridView extends GridView {

	public NSGridView(Context context) {
		super(context);
	}

	public NSGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NSGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 536870911 is Integer.MAX_VALUE >> 2; an AT_MOST spec this large lets every row be
		// measured, so the grid is as tall as its content.
		int height = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, height);
	}
}
