/*
 * Draws one outlined grey dot per item of a ViewFlow, plus a filled white dot whose place follows
 * the flow's horizontal scroll. setViewFlow links the flow and asks for a new measure, because the
 * width depends on the item count. onScrolled stores the flow's scroll offset and redraws, and
 * onSwitched only redraws. With no flow linked the count is 0, and no dots are drawn.
 */
package com.valsarex.kanku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per item of a ViewFlow; the filled dot moves with the scrolling.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Four density-independent pixels. Dots are placed four radii apart, which leaves one diameter
	 * of gap between neighbours.
	 */
	private float radius;
	private ViewFlow viewFlow;
	private int scrollX;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		radius = 4 * getResources().getDisplayMetrics().density;
		inactive.setStyle(Paint.Style.STROKE);
		inactive.setColor(Color.LTGRAY);
		active.setStyle(Paint.Style.FILL);
		active.setColor(Color.WHITE);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		scrollX = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Four radii per dot plus one spare radius. Example: 3 dots of radius 4 give 3*16 + 4 = 52
		// px, plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count() * 4 * radius + radius);
		// One diameter plus a pixel, plus padding.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		float step = 4 * radius;
		float left = getPaddingLeft() + radius;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step + radius, y, radius, inactive);
		}
		int flowWidth = viewFlow == null ? 0 : viewFlow.getWidth();
		// Scroll as a fraction of one flow page, mapped to one dot step. Example: scrollX 720 on a
		// 480 px flow is 1.5 pages, so the filled dot sits 1.5 steps right. A zero flow width,
		// before layout, keeps the dot on the first place.
		float offset = flowWidth == 0 ? 0 : (float) scrollX / flowWidth * step;
		if (count > 0) {
			canvas.drawCircle(left + offset + radius, y, radius, active);
		}
	}
}
