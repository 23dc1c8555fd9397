/*
 * Lays every adapter item side by side, each at the pager's full size, and scrolls this view so
 * that one item shows at a time. Touches drag the scroll directly. On release, a target page is
 * picked from the fling speed or the nearest page, and a Scroller animates there, advanced frame
 * by frame in computeScroll. current is the shared selected index: reload clamps it, setSelection
 * and snapTo set it, and switched reports it to the indicator and the listener. Every scroll
 * change is also passed on to the indicator.
 */
package com.valsarex.kanku.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an Adapter: one item fills the view, a swipe or fling moves to the next
 * or previous one, and a FlowIndicator follows the scrolling.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Told which view and position is shown after each switch.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * Pixels per second, the unit given by computeCurrentVelocity(1000). A faster release moves
	 * exactly one page, however far the finger went.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Adapter adapter;
	/**
	 * Kept within 0 to count - 1, and 0 when there are no items.
	 */
	private int current;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX;
	private float downX;
	/**
	 * True once a gesture belongs to this pager rather than to a child.
	 */
	private boolean dragging;
	private int touchSlop;
	private FlowIndicator indicator;
	private ViewSwitchListener switchListener;
	/**
	 * Any adapter change, or an invalidation, rebuilds all children.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered so that its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		current = 0;
		reload();
	}

	private void reload() {
		// Children are created anew on each reload; getView always gets null as its convertView.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout does not request a layout per child; the single requestLayout after
			// the loop covers them all.
			addViewInLayout(child, -1, params, true);
		}
		// Example: current 4 with 3 items becomes 2, and with 0 items it becomes 0.
		if (current >= count) {
			current = Math.max(0, count - 1);
		}
		requestLayout();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.switchListener = listener;
	}

	/**
	 * Number of items, for indicators.
	 */
	public int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public View getSelectedView() {
		return current < getChildCount() ? getChildAt(current) : null;
	}

	/**
	 * Shows the item at position at once; a position out of range is brought into it.
	 */
	@Override
	public void setSelection(int position) {
		int count = getViewsCount();
		if (count == 0) {
			return;
		}
		// Example: -2 gives 0, and 10 with 4 items gives 3.
		current = Math.max(0, Math.min(position, count - 1));
		// Stops a running snap, so computeScroll cannot move the view away from the new page.
		scroller.forceFinished(true);
		// Before layout the width is 0 and this scrolls to 0; onLayout later realigns to current *
		// width.
		scrollTo(current * getWidth(), 0);
		switched();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width, so page i shows when scrollX equals
			// i*width.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// While a snap is running the Scroller owns the position. Otherwise layout realigns the
		// scroll to current, for example after a size change.
		if (scroller.isFinished()) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch-down during a running animation is taken at once, so the user can catch the
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		// True sends the rest of the gesture to onTouchEvent instead of the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getViewsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx, which scrolls right. The result is clamped
			// to 0..(count - 1)*width, so there is no overscroll.
			int dx = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int max = (getViewsCount() - 1) * getWidth();
			int x = Math.max(0, Math.min(getScrollX() + dx, max));
			scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int target;
			// Positive velocity is a rightward fling, which brings back the previous page.
			if (velocity > SNAP_VELOCITY && current > 0) {
				target = current - 1;
			} else if (velocity < -SNAP_VELOCITY && current < getViewsCount() - 1) {
				target = current + 1;
			} else {
				// Otherwise the nearest page is chosen. Example: width 480 and scrollX 700 give
				// (700 + 240) / 480 = 1.
				target = getWidth() == 0 ? current : (getScrollX() + getWidth() / 2) / getWidth();
			}
			snapTo(target);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void snapTo(int position) {
		position = Math.max(0, Math.min(position, getViewsCount() - 1));
		int dx = position * getWidth() - getScrollX();
		// Two milliseconds per pixel, capped at 600 ms. Example: 100 px takes 200 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		boolean changed = position != current;
		// current changes when the animation starts, not when it ends.
		current = position;
		invalidate();
		if (changed) {
			switched();
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset turns false once the animation is done, which ends the redraw loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void switched() {
		View view = getSelectedView();
		if (indicator != null) {
			indicator.onSwitched(view, current);
		}
		if (switchListener != null) {
			switchListener.onSwitched(view, current);
		}
	}
}
