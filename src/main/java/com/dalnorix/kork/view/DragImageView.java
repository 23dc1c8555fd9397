/*
 * Image view that follows a finger using raw screen coordinates. On release it snaps to the left
 * or right edge of a move range and pulls itself back inside the range vertically. A release
 * counts as a click only if the finger never moved farther than MAX_CLICK_DISTANCE from where it
 * went down.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DragImageView extends android.support.v7.widget.AppCompatImageView {

    private float dX;
    private float dY;
    private int moveWidth, moveHeight;
    private float downX, downY;

    /**
     * Static, so every instance shares it and each init() rewrites it; the pixel value depends on
     * screen density.
     */
    private static int MAX_CLICK_DISTANCE; //单位px

    private boolean canPerformClick;

    private static final String TAG = "DragImageView";


    public DragImageView(Context context) {
        super(context);
        init();
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragImageView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        init();
    }

    private void init() {
        MAX_CLICK_DISTANCE = dip2px(getContext(), 15f);
        // The range defaults to the full display in pixels until setMoveRange is called.
        moveWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        moveHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public void setMoveRange(int moveWidth, int moveHeight) {
        this.moveWidth = moveWidth;
        this.moveHeight = moveHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The offset between the view position and the finger keeps the same grab point
                // under the finger while dragging.
                dX = getX() - event.getRawX();
                dY = getY() - event.getRawY();
                downX = event.getRawX();
                downY = event.getRawY();
                canPerformClick = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // A duration of 0 moves the view to the finger at once.
                animate().x(event.getRawX() + dX)
                        .y(event.getRawY() + dY)
                        .setDuration(0)
                        .start();
                // Once the limit is passed, the gesture cannot become a click again, even if the
                // finger returns.
                if (canPerformClick) {
                    if (distance(event.getRawX(), event.getRawY(), downX, downY) > MAX_CLICK_DISTANCE) {
                        canPerformClick = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                float targetX = getX();
                float targetY = getY();
                boolean needTraslate = false;
                if (targetX != 0 || targetX != (moveWidth - getWidth())) {
                    needTraslate = true;
                    // Snaps to the nearer side by comparing the view centre with half the range;
                    // for example, range 1080, width 100 and x 400 give 450 < 540, so x becomes 0.
                    if (getWidth() / 2 + targetX < moveWidth / 2) {
                        targetX = 0;
                    } else {
                        targetX = (moveWidth - getWidth());
                    }
                }
                // Vertical position is corrected only when the view lies above the top or below
                // the bottom of the range.
                if (targetY < 0) {
                    targetY = 0;
                    needTraslate = true;
                } else if (getHeight() + targetY > moveHeight) {
                    needTraslate = true;
                    targetY = moveHeight - getHeight();
                }

                if (needTraslate) {
                    animate().x(targetX)
                            .y(targetY)
                            .setDuration(200)
                            .start();
                }

                if (canPerformClick) performClick();
                break;

            default:
                // Other actions are not consumed.
                return false;
        }

        return true;
    }

    private double distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        double distanceSquared = dx * dx + dy * dy;
        return Math.sqrt(distanceSquared);
    }

    private static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example, 15 dp at density 2.75 gives 41.75,
        // which becomes 41.
        return (int) (dipValue * scale + 0.5f);
    }

}
