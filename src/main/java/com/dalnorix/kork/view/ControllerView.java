/*
 * A round direction pad: a touch-down is sorted into the centre "OK" disc or one of four direction
 * zones (left, top, right, bottom). The view then swaps its background to the matching highlighted
 * image and passes the region code to an optional OnTouchRegionListener. Up, cancel and outside
 * events restore the neutral background. The radii start as dp defaults, become pixels in the
 * constructor, and are replaced on every measure pass.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valsarex.kanku.R;

import org.pinwheel.agility.util.UIUtils;

public final class ControllerView extends View {
    private final int focusTopRes = R.mipmap.multi_bg_focus_top;
    private final int focusDownRes = R.mipmap.multi_bg_focus_down;
    private final int focusRightRes = R.mipmap.multi_bg_focus_right;
    private final int focusLeftRes = R.mipmap.multi_bg_focus_left;
    private final int focusNullRes = R.mipmap.multi_bg_focus_null;
    private final int focusOkRes = R.mipmap.multi_bg_focus_ok;

    public ControllerView(Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Field initializers run right after super(), so these turn the 48 and 158 dp defaults
        // into pixels. onMeasure later replaces both values with sizes taken from the view.
        this.radiusCenter = UIUtils.dip2px(context, this.radiusCenter);
        this.radius = UIUtils.dip2px(context, this.radius);

        // Shows the neutral background before any touch arrives.
        this.resetEvent(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Radius is half the shorter measured side and the centre disc is a third of it; for
        // example, 300x240 gives radius 120 and centre radius 40.
        this.radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
        this.radiusCenter = this.radius / 3;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Down, up, cancel and outside are consumed by returning true, so the view keeps getting
        // the rest of the gesture; other actions go to the superclass.
        boolean rlt = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                this.resetEvent(event);
                break;
            default:
                rlt = super.onTouchEvent(event);
                break;
        }
        return rlt;
    }

    private void downEvent(final MotionEvent event) {

        // The centre test runs first, so a point inside the inner disc always reports REGION_OK
        // and never a direction.
        if (this.toucheCenter(event)) {
            setBackgroundResource(this.focusOkRes);

            if (this.listener != null) {
                this.listener.onTouch(this, REGION_OK);
            }
        } else {
            int oustside_region = this.toucheOutSide(event);
            switch (oustside_region) {
                case REGION_TOP:
                    setBackgroundResource(this.focusTopRes);

                    if (this.listener != null) {
                        this.listener.onTouch(this, oustside_region);
                    }

                    break;
                case REGION_RIGHT:
                    setBackgroundResource(this.focusRightRes);

                    if (this.listener != null) {
                        this.listener.onTouch(this, oustside_region);
                    }

                    break;
                case REGION_BOTTOM:
                    setBackgroundResource(this.focusDownRes);

                    if (this.listener != null) {
                        this.listener.onTouch(this, oustside_region);
                    }

                    break;
                case REGION_LEFT:
                    setBackgroundResource(this.focusLeftRes);

                    if (this.listener != null) {
                        this.listener.onTouch(this, oustside_region);
                    }

                    break;
                // A code of 0 means the point lies outside the outer circle, so the neutral
                // background is shown and no callback fires.
                default:
                    this.resetEvent(event);
                    break;
            }
        }
    }

    private void resetEvent(final MotionEvent event) {
        setBackgroundResource(this.focusNullRes);
    }

    private int radiusCenter = 48;
    private int radius = 158;

    /*
     * 触摸点在中心区域
     * @param event
     * @return
     */
    private boolean toucheCenter(final MotionEvent event) {
        // The pad is treated as the circle inscribed in a 2*radius square at the top-left corner,
        // so its centre is (radius, radius).
        final Rect rect = new Rect();
        rect.set(0, 0, this.radius
                * 2, this.radius * 2);
        // center of the circle dx, dy represent the distance between the
        // touch point and the center of the circle
        final int dx = Math.abs(rect.centerX() - (int) event.getX());
        final int dy = Math.abs(rect.centerY() - (int) event.getY());
        // The integer square root truncates; for example, dx 30 and dy 40 give 50.
        final int l = (int) Math.sqrt(dx * dx + dy * dy);

        return l < this.radiusCenter;
    }

    /**
     * Codes handed to the listener; 0 from toucheOutSide stands for no region.
     */
    public final static int REGION_LEFT = 1;
    public final static int REGION_TOP = 2;
    public final static int REGION_RIGHT = 3;
    public final static int REGION_BOTTOM = 4;
    public final static int REGION_OK = 5;

    /*
     * 触摸点在4个区域之一
     * 1.DPAD_LEFT; 2.DPAD_TOP; 3.DPAD_RIGHT; 4.DPAD_BOTTOM
     * @param event
     * @return
     */
    private int toucheOutSide(final MotionEvent event) {
        // Stays 0 when the touch is farther from the centre than the outer radius.
        int rlt = 0;

        final Rect rect = new Rect();
        rect.set(0, 0, this.radius * 2, this.radius * 2);

        // radius of the outer circle
        final int d = Math.abs(rect.right - rect.left) / 2;

        // center of the circle dx, dy represent the distance between the
        // touch point and the center of the circle
        final int dx = Math.abs((int) event.getX() - rect.centerX());
        final int dy = Math.abs((int) event.getY() - rect.centerY());
        final int l = (int) Math.sqrt(dx * dx + dy * dy);

        if (l <= d) {// 在外圈内
            // tg is the slope from the centre to the touch point. When its absolute value is below
            // 1 the horizontal offset is larger, so the side is chosen by x; otherwise it is
            // chosen by y, which includes exact diagonals. For example, centre (100,100) and touch
            // (150,120) give tg 0.4 and x 50, so the result is REGION_RIGHT.
            final float tg = (rect.centerY() - event.getY())
                    / (rect.centerX() - event.getX());
            if (tg > -1 && tg < 1) {
                final int x = (int) event.getX() - rect.centerX();
                if (x > 0) {
                    rlt = REGION_RIGHT;
                } else {
                    rlt = REGION_LEFT;
                }
            } else {
                final int y = (int) event.getY() - rect.centerY();
                if (y > 0) {
                    rlt = REGION_BOTTOM;
                } else {
                    rlt = REGION_TOP;
                }
            }
        }

        return rlt;
    }

    /**
     * May be null; every callback site checks it first.
     */
    private OnTouchRegionListener listener;

    public final void setOnTouchRegionListener(
            final OnTouchRegionListener listener) {
        this.listener = listener;
    }

    public interface OnTouchRegionListener {
        void onTouch(View view, int region);
    }
}
