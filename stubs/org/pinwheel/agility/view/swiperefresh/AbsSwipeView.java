// Replacement for org.pinwheel.agility (unavailable): pull-down refresh and pull-up load-more around a scrolling view.
package org.pinwheel.agility.view.swiperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the refreshable view with a header above and a footer below it. Dragging down while the
 * view is at its top reveals the header; released past the header's height it starts a refresh
 * (onPullDownToRefresh). Dragging up at the bottom does the same with the footer
 * (onPullUpToRefresh), while there is more data. The owner ends either with the complete methods.
 */
public abstract class AbsSwipeView<V extends View> extends FrameLayout {

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    private static final float RESISTANCE = 0.5f;

    private final V refreshableView;
    private final Indicator header;
    private final Indicator footer;
    private final int indicatorHeight;
    private final int touchSlop;

    private OnRefreshListener onRefreshListener;
    private boolean hasMoreData = true;
    private int state = STATE_IDLE;
    private float distance;
    private boolean beingDragged;
    private boolean pullingDown;
    private float downY;
    private float lastY;
    private long lastUpdateTime;
    private ValueAnimator animator;

    public AbsSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        header = new Indicator(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.TOP));
        footer = new Indicator(context);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.BOTTOM));
        applyDistance(0);
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    public V getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** With false, pulling up does nothing. */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * Shows the header and starts a pull-down refresh after the delay, as if the user had pulled.
     *
     * @param smooth      animate the header in
     * @param delayMillis wait before starting
     */
    public void doPullRefreshing(final boolean smooth, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_REFRESHING) {
                    startRefreshing(smooth);
                }
            }
        }, delayMillis);
    }

    /** Ends a pull-down refresh and records now as the last update time. */
    public void onPullDownRefreshCompleteAndUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
        if (state == STATE_REFRESHING) {
            state = STATE_IDLE;
            animateTo(0);
        }
        updateTexts();
    }

    /** Ends a pull-up load. */
    public void onPullUpRefreshComplete() {
        if (state == STATE_LOADING) {
            state = STATE_IDLE;
            animateTo(0);
        }
        updateTexts();
    }

    private void startRefreshing(boolean smooth) {
        state = STATE_REFRESHING;
        if (smooth) {
            animateTo(indicatorHeight);
        } else {
            cancelAnimation();
            applyDistance(indicatorHeight);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh();
        }
    }

    private void startLoading() {
        state = STATE_LOADING;
        animateTo(-indicatorHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onPullUpToRefresh();
        }
    }

    private boolean isReadyForPullDown() {
        return !canScroll(-1);
    }

    private boolean isReadyForPullUp() {
        return !canScroll(1);
    }

    private boolean canScroll(int direction) {
        if (refreshableView instanceof AbsListView) {
            return ((AbsListView) refreshableView).canScrollList(direction);
        }
        return refreshableView.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged || state != STATE_IDLE) {
                    break;
                }
                float dy = ev.getY() - downY;
                if (dy > touchSlop && isReadyForPullDown()) {
                    beginDrag(ev, true);
                } else if (dy < -touchSlop && hasMoreData && isReadyForPullUp()) {
                    beginDrag(ev, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    private void beginDrag(MotionEvent ev, boolean down) {
        beingDragged = true;
        pullingDown = down;
        lastY = ev.getY();
        cancelAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!beingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float next = distance + (ev.getY() - lastY) * RESISTANCE;
                lastY = ev.getY();
                applyDistance(pullingDown ? Math.max(0, next) : Math.min(0, next));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (pullingDown && distance >= indicatorHeight) {
                    startRefreshing(true);
                } else if (!pullingDown && distance <= -indicatorHeight) {
                    startLoading();
                } else {
                    animateTo(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void animateTo(float target) {
        cancelAnimation();
        if (distance == target) {
            applyDistance(target);
            return;
        }
        animator = ValueAnimator.ofFloat(distance, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyDistance((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void applyDistance(float value) {
        distance = value;
        refreshableView.setTranslationY(value);
        header.setTranslationY(Math.min(0, value - indicatorHeight));
        footer.setTranslationY(Math.max(0, indicatorHeight + value));
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        updateTexts();
    }

    private void updateTexts() {
        String time = lastUpdateTime == 0 ? null : "Last update: "
                + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(lastUpdateTime));
        if (state == STATE_REFRESHING) {
            header.show(true, "Refreshing...", time);
        } else {
            header.show(false, distance >= indicatorHeight ? "Release to refresh" : "Pull down to refresh", time);
        }
        if (state == STATE_LOADING) {
            footer.show(true, "Loading...", null);
        } else {
            footer.show(false, distance <= -indicatorHeight ? "Release to load more" : "Pull up to load more", null);
        }
    }

    private static final class Indicator extends LinearLayout {
        private final ProgressBar progress;
        private final TextView text;

        Indicator(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            text = new TextView(context);
            text.setTextColor(Color.GRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setGravity(Gravity.CENTER);
            text.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void show(boolean busy, String message, String time) {
            progress.setVisibility(busy ? VISIBLE : GONE);
            text.setText(time == null ? message : message + "\n" + time);
        }
    }
}
