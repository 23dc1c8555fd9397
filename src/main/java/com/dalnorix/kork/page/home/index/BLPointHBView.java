/*
 * Draws a toggle that is a single circle when unchecked and, when checked, a bar with rounded ends
 * spanning the content width. The float state runs from 0 to 1, and onDraw scales the distance of
 * both ends from the center by it. setChecked jumps straight to the other end value, while
 * setCheckedAnim runs a ValueAnimator that writes each frame's value into state and redraws.
 * Layout callbacks recompute the center and radius from the current size through initBounds. The
 * listener is told the final checked value either at once or when the animation ends.
 */
package com.dalnorix.kork.page.home.index;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.pinwheel.agility.util2.UIUtils;

public class BLPointHBView extends View {

    private int centerX;
    private int centerY;

    /**
     * Only the exact values 0 and 1 are rest states. Anything in between is animation progress and
     * sets how far the bar has stretched.
     */
    private float state = State.STATE_UNCHECK;
    private int colorUnCheck = 0xFFFFFFFF;

    private int colorChecked = 0xFFFF0000;
    /**
     * The left circle, center bar and right circle can each take their own checked color. All
     * three start out as colorChecked.
     */
    private int colorCheckedLeft = colorChecked;
    private int colorCheckedCenter = colorChecked;
    private int colorCheckedRight = colorChecked;

    /**
     * init sets this to 5dp and onMeasure uses it for the wrap-content size. initBounds then
     * overwrites it with half the smaller content side, so a value from setRadius only lasts until
     * the next size change.
     */
    private int radius = 0;
    /**
     * Insets the top and bottom of the checked bar from the padded edges, so the bar can be
     * thinner than the end circles.
     */
    private int rectMarginTopBottom = 1;

    private Paint paint = null;

    private ValueAnimator valueAnimator = null;
    private int animDuration = 300;

    private OnCheckedListener onCheckedListener = null;

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setRectMarginTopBottom(int rectMarginTopBottom) {
        this.rectMarginTopBottom = rectMarginTopBottom;
        invalidate();
    }

    /**
     * Resets all three checked parts to the one checked color, undoing any earlier
     * setCheckedColors call.
     */
    public void setColors(int colorUnCheck, int colorChecked) {
        this.colorUnCheck = colorUnCheck;
        this.colorChecked = colorChecked;
        colorCheckedLeft = colorChecked;
        colorCheckedCenter = colorChecked;
        colorCheckedRight = colorChecked;
        invalidate();
    }

    public void setCheckedColors(int colorCheckedLeft, int colorCheckedCenter, int colorCheckedRight) {
        this.colorCheckedLeft = colorCheckedLeft;
        this.colorCheckedCenter = colorCheckedCenter;
        this.colorCheckedRight = colorCheckedRight;
        invalidate();
    }

    public BLPointHBView(Context context) {
        super(context);
        init(context, null);
    }

    public BLPointHBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BLPointHBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        radius = UIUtils.dp2px(context, 5);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w;
        int h;

        // When a side is not EXACTLY, the content size is four radii wide and two radii high, and
        // padding is added afterwards. With radius 10 and 2px padding on each side, the view
        // measures 44 by 24.
        float canvasWi = radius * 2;
        float canvasHi = radius * 2;

        int measureWi = MeasureSpec.getSize(widthMeasureSpec);
        int measureHi = MeasureSpec.getSize(heightMeasureSpec);

        int modeWi = MeasureSpec.getMode(widthMeasureSpec);
        int modeHi = MeasureSpec.getMode(heightMeasureSpec);

        if (modeWi != MeasureSpec.EXACTLY) {
            w = (int) canvasWi * 2;
        } else {
            w = measureWi;
        }

        if (modeHi != MeasureSpec.EXACTLY) {
            h = (int) canvasHi;
        } else {
            h = measureHi;
        }

        setMeasuredDimension(
                getPaddingLeft() + w + getPaddingRight(),
                getPaddingTop() + h + getPaddingBottom()
        );

        // getWidth/getHeight still hold the previous layout here, and are 0 before the first one,
        // so bounds are only recomputed here once a layout exists.
        // onSizeChanged recomputes once the real size is known.
        if (getWidth() > 0 && getHeight() > 0) {
            // Padding or radius changes that keep the same width and height don't trigger
            // onSizeChanged, so the bounds are refreshed here as well.
            initBounds();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initBounds();
    }

    private void initBounds() {

        int w = getWidth();
        int h = getHeight();

        // This is the midpoint of the content area, offset by the left padding. A 38px-wide view
        // with no padding gets centerX 19.
        this.centerX = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        this.centerY = (h - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();

        int diff = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());

        // Half of the smaller content side, so the circle fills the short dimension. A 38 by 16
        // content area gives radius 8.
        radius = diff / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        // Only an exact 0 draws the plain unchecked circle. Any other value, including one partway
        // through an uncheck animation, draws the bar in the checked colors.
        if (this.state == State.STATE_UNCHECK) {
            paint.setColor(colorUnCheck);
            canvas.drawCircle(this.centerX, this.centerY, this.radius, paint);
        } else {
            paint.setColor(colorCheckedCenter);
            // The ends move from centerX toward the point where an end circle touches the padded
            // edge. With width 38, no padding and radius 8, state 0.5 puts the ends at 13.5 and
            // 24.5, and state 1 puts them at 8 and 30.
            canvas.drawRect(
                    centerX - (centerX - getPaddingLeft() - radius) * state,
                    getPaddingTop() + rectMarginTopBottom,
                    centerX + (w - getPaddingRight() - centerX - radius) * state,
                    h - getPaddingBottom() - rectMarginTopBottom,
                    paint
            );

            // The circles are drawn after the bar and centered on its ends, so each one rounds off
            // a bar edge.
            paint.setColor(colorCheckedLeft);
            canvas.drawCircle(
                    centerX - (centerX - getPaddingLeft() - radius) * state,
                    this.centerY,
                    this.radius,
                    paint
            );

            paint.setColor(colorCheckedRight);
            canvas.drawCircle(
                    centerX + (w - getPaddingRight() - centerX - radius) * state,
                    this.centerY,
                    this.radius,
                    paint
            );

        }
    }

    /**
     * These are the two rest values of state. Intermediate animation values fall between them.
     */
    private static class State {

        public static final float STATE_CHECKED = 1.0f;
        public static final float STATE_UNCHECK = 0.0f;

    }

    public boolean isChecked() {
        // The comparison is exact, so this is false while an animation is still running.
        return this.state == State.STATE_CHECKED;
    }

    public void setChecked(boolean isCheck) {

        // Cancelling an Android animator also runs its onAnimationEnd, which snaps state to that
        // animation's target and notifies the listener. The checks below therefore see a rest
        // value.
        if (valueAnimator != null && valueAnimator.isRunning())
            valueAnimator.cancel();

        // Asking for the state the view is already in changes nothing and does not call the
        // listener.
        if (state == State.STATE_UNCHECK && !isCheck) {
            return;
        } else if (state == State.STATE_CHECKED && isCheck) {
            return;
        }

        if (state == State.STATE_UNCHECK) {
            state = State.STATE_CHECKED;
        } else if (state == State.STATE_CHECKED) {
            state = State.STATE_UNCHECK;
        }

        // Unlike setCheckedAnim, this notifies the listener right away with the new value.
        if (onCheckedListener != null)
            onCheckedListener.onChecked(state == State.STATE_CHECKED);

        invalidate();
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    public void setCheckedAnim(boolean isCheck) {

        if (valueAnimator != null && valueAnimator.isRunning())
            valueAnimator.cancel();

        if (state == State.STATE_UNCHECK && !isCheck) {
            return;
        } else if (state == State.STATE_CHECKED && isCheck) {
            return;
        }

        if (state == State.STATE_UNCHECK) {

            animChange(state, State.STATE_CHECKED);

        } else if (state == State.STATE_CHECKED) {

            animChange(state, State.STATE_UNCHECK);
        }

        invalidate();
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Each call creates a new animator running from the current state to the target. valueAnimator
     * keeps the latest one so the next toggle can cancel it.
     */
    private void animChange(final float... values) {

        valueAnimator = ValueAnimator.ofFloat(
                values
        );

        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                state = (float) animation.getAnimatedValue();
                // postInvalidate is used rather than invalidate, so each frame's value is drawn on
                // the UI thread's next pass.
                postInvalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting state to the last value removes any float drift, so isChecked and onDraw
                // see an exact rest value. This is the only place the animated path notifies the
                // listener.
                state = values[values.length - 1];
                if (onCheckedListener != null)
                    onCheckedListener.onChecked(state == State.STATE_CHECKED);
            }
        });
        valueAnimator.start();
    }

    public interface OnCheckedListener {
        public void onChecked(boolean isChecked);
    }

}
