// Replacement for org.pinwheel.agility (unavailable): endless, auto-cycling carousel fed by an adapter.
package org.pinwheel.agility.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one adapter item at a time, full size, and wraps around at both ends. The previous and
 * next items sit beside it and follow a horizontal drag; a drag past the sensibility (a fraction of
 * the width) or a fling switches item. Auto-cycling switches every interval while not touched.
 */
public class SweetCircularView extends ViewGroup {

    public interface OnItemSwitchListener {
        /** @param dataIndex adapter position now shown */
        void onItemSelected(SweetCircularView view, int dataIndex);

        /** @param offset -1..1, positive while moving towards the next item */
        void onItemScrolled(SweetCircularView view, int dataIndex, float offset);
    }

    private static final int DURATION = 350;

    // slots[0] previous item, slots[1] current item, slots[2] next item
    private final View[] slots = new View[3];
    private final List<OnItemSwitchListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;

    private BaseAdapter adapter;
    private int currentIndex;
    private float offset;
    private float sensibility = 0.25f;
    private long interval = 5000;
    private boolean autoCycle;
    private boolean cycleToNext = true;
    private boolean attached;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (autoCycle && !dragging && getCount() > 1 && contentWidth() > 0
                    && (animator == null || !animator.isRunning())) {
                animateTo(cycleToNext ? -contentWidth() : contentWidth());
            }
            scheduleCycle();
        }
    };

    public SweetCircularView(Context context) {
        this(context, null);
    }

    public SweetCircularView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SweetCircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                removeView(slots[i]);
                slots[i] = null;
            }
        }
        currentIndex = 0;
        onDataChanged();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /** @param interval milliseconds between automatic switches; 0 or less is ignored */
    public void setIntervalOnAutoCycle(long interval) {
        if (interval > 0) {
            this.interval = interval;
        }
    }

    /** @param sensibility fraction of the width a drag must pass to switch item */
    public void setSensibility(float sensibility) {
        this.sensibility = Math.max(0.01f, Math.min(1f, sensibility));
    }

    /**
     * @param autoCycle whether to switch by itself
     * @param toNext    true to move to the next item, false to the previous one
     */
    public void setAutoCycle(boolean autoCycle, boolean toNext) {
        this.autoCycle = autoCycle;
        this.cycleToNext = toNext;
        scheduleCycle();
    }

    public int getCurrentDataIndex() {
        return currentIndex;
    }

    /** Shows the item at once (no animation) and reports it as selected. */
    public void setCurrentDataIndex(int index) {
        finishAnimation();
        int count = getCount();
        currentIndex = count > 0 ? wrap(index) : 0;
        offset = 0;
        bindAll();
        if (count > 0) {
            dispatchSelected();
        }
        scheduleCycle();
    }

    public void addOnItemSwitchListener(OnItemSwitchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnItemSwitchListener(OnItemSwitchListener listener) {
        listeners.remove(listener);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int wrap(int index) {
        int count = getCount();
        return ((index % count) + count) % count;
    }

    private int contentWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private void onDataChanged() {
        finishAnimation();
        offset = 0;
        if (currentIndex >= getCount()) {
            currentIndex = 0;
        }
        bindAll();
    }

    private void bindAll() {
        int count = getCount();
        bind(1, count > 0 ? currentIndex : -1);
        bind(0, count > 1 ? wrap(currentIndex - 1) : -1);
        bind(2, count > 1 ? wrap(currentIndex + 1) : -1);
        requestLayout();
        invalidate();
    }

    private void bind(int slot, int dataIndex) {
        View old = slots[slot];
        View view = dataIndex < 0 ? null : adapter.getView(dataIndex, old, this);
        if (view != old) {
            if (old != null) {
                removeView(old);
            }
            slots[slot] = view;
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view);
            }
        }
    }

    /** Moves one item forwards (step 1) or backwards (step -1), reusing the views. */
    private void switchBy(int step) {
        if (step > 0) {
            View recycled = slots[0];
            slots[0] = slots[1];
            slots[1] = slots[2];
            slots[2] = recycled;
            currentIndex = wrap(currentIndex + 1);
            bind(2, wrap(currentIndex + 1));
        } else {
            View recycled = slots[2];
            slots[2] = slots[1];
            slots[1] = slots[0];
            slots[0] = recycled;
            currentIndex = wrap(currentIndex - 1);
            bind(0, wrap(currentIndex - 1));
        }
        offset = 0;
        positionChildren();
        requestLayout();
        dispatchSelected();
    }

    private void dispatchSelected() {
        for (OnItemSwitchListener listener : new ArrayList<>(listeners)) {
            listener.onItemSelected(this, currentIndex);
        }
    }

    private void dispatchScrolled() {
        int width = contentWidth();
        float fraction = width == 0 ? 0 : -offset / width;
        for (OnItemSwitchListener listener : new ArrayList<>(listeners)) {
            listener.onItemScrolled(this, currentIndex, fraction);
        }
    }

    private void scheduleCycle() {
        removeCallbacks(cycleTask);
        if (autoCycle && attached) {
            postDelayed(cycleTask, interval);
        }
    }

    private void animateTo(final float target) {
        finishAnimation();
        int width = Math.max(1, contentWidth());
        long duration = (long) (DURATION * Math.max(0.3f, Math.abs(target - offset) / width));
        final ValueAnimator anim = ValueAnimator.ofFloat(offset, target);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                positionChildren();
                dispatchScrolled();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == anim) {
                    animator = null;
                }
                if (!canceled) {
                    offset = target;
                    if (target != 0) {
                        switchBy(target < 0 ? 1 : -1);
                    } else {
                        positionChildren();
                    }
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void finishAnimation() {
        if (animator != null) {
            ValueAnimator anim = animator;
            animator = null;
            anim.end();
        }
    }

    private void settle(float velocityX) {
        int width = contentWidth();
        float target = 0;
        if (offset < 0 && (-offset >= width * sensibility || velocityX < -minFlingVelocity)) {
            target = -width;
        } else if (offset > 0 && (offset >= width * sensibility || velocityX > minFlingVelocity)) {
            target = width;
        }
        animateTo(target);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getCount() < 2) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset != 0) {
                    // a switch taken over by this touch, which went to a child
                    settle(0);
                }
                endTouch();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCount() < 2) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    int width = contentWidth();
                    offset = Math.max(-width, Math.min(width, offset + ev.getX() - lastX));
                    lastX = ev.getX();
                    positionChildren();
                    dispatchScrolled();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float velocity = 0;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getXVelocity();
                }
                if (dragging || offset != 0) {
                    settle(velocity);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        removeCallbacks(cycleTask);
        if (animator != null) {
            // take over a running switch where it is
            ValueAnimator anim = animator;
            animator = null;
            anim.cancel();
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        scheduleCycle();
    }

    private void positionChildren() {
        int width = contentWidth();
        int left = getPaddingLeft();
        for (int i = 0; i < slots.length; i++) {
            View view = slots[i];
            if (view != null) {
                view.offsetLeftAndRight(left + (i - 1) * width + Math.round(offset) - view.getLeft());
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            int childHeight = 0;
            for (View view : slots) {
                if (view != null) {
                    view.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding,
                            view.getLayoutParams().height));
                    childHeight = Math.max(childHeight, view.getMeasuredHeight());
                }
            }
            height = resolveSize(childHeight + verticalPadding, heightMeasureSpec);
        }
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalPadding), MeasureSpec.EXACTLY);
        for (View view : slots) {
            if (view != null) {
                view.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = contentWidth();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < slots.length; i++) {
            View view = slots[i];
            if (view != null) {
                int x = left + (i - 1) * width + Math.round(offset);
                view.layout(x, top, x + width, bottom);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(cycleTask);
        finishAnimation();
        super.onDetachedFromWindow();
    }
}
