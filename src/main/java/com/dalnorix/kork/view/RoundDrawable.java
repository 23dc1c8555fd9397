/*
 * Draws a thin ring that changes with the pressed state. The outer StateListDrawable maps the
 * pressed state to PressedDrawable, a translucent disc under the ring, and every other state to
 * NormalDrawable, the ring with an optional faint fill. Both inner drawables read the outer rectF,
 * which setBounds keeps current. They draw at its size from the canvas origin rather than at its
 * left and top.
 */
package com.dalnorix.kork.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RoundDrawable extends StateListDrawable {
    private static final int PRESSED = android.R.attr.state_pressed;

    /**
     * Ring stroke width in pixels.
     */
    private static final int STROKE_WIDTH = 2;
    private int color;
    private RectF rectF = new RectF();
    private boolean fillInnerColor = false;
    private int innerAlpha = 0;

    public RoundDrawable(int color) {
        // The pressed entry is added first because a StateListDrawable uses the first matching
        // entry, and the empty set matches every state.
        addState(new int[]{PRESSED}, new PressedDrawable(color));
        addState(new int[0], new NormalDrawable(color));
    }

    public RoundDrawable(int color, boolean fillInnerColor, int alpha) {
        // These fields are set before addState because the NormalDrawable constructor reads
        // innerAlpha.
        this.fillInnerColor = fillInnerColor;
        this.innerAlpha = alpha;
        addState(new int[]{PRESSED}, new PressedDrawable(color));
        addState(new int[0], new NormalDrawable(color));
    }

    public RoundDrawable(int color, boolean fillInnerColor) {
        // Without an explicit alpha, the inner fill uses 40 out of 255.
        this(color, fillInnerColor, 40);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        rectF.set(left, top, right, bottom);
    }

    private class NormalDrawable extends Drawable {
        private Paint mPaint = new Paint();
        private Paint innerPaint;

        private NormalDrawable(int color) {
            mPaint.setColor(color);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(STROKE_WIDTH);
            innerPaint = new Paint();
            innerPaint.setColor(color);
            innerPaint.setAntiAlias(true);
            innerPaint.setDither(true);
            // The alpha is set after the color because setColor replaces it with the color's own
            // alpha.
            innerPaint.setAlpha(innerAlpha);
            innerPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The radius is half the shorter side minus 4 px, which leaves room for the 2 px
            // stroke. Example: 100 × 80 bounds give a circle of radius 36 centered at (50, 40).
            canvas.drawCircle(  rectF.width() / 2f, rectF.height() / 2f, Math.min(rectF.width(), rectF.height()) / 2f - 4f, mPaint);

            if (fillInnerColor) {
                canvas.drawCircle(  rectF.width() / 2f, rectF.height() / 2f, Math.min(rectF.width(), rectF.height()) / 2f - 4f, innerPaint);
            }
        }

        @Override
        public void setAlpha(int i) {
            mPaint.setAlpha(i);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Has its own fill paint, which hides the ring paint of the same name in NormalDrawable; the
     * ring is still drawn with the parent's paint through super.draw.
     */
    private class PressedDrawable extends NormalDrawable {
        private Paint mPaint = new Paint();
        private PressedDrawable(int color) {
            super(color);
            mPaint.setColor(color);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            // Applied after setColor for the same reason as in NormalDrawable; 80 out of 255 gives
            // a light fill.
            mPaint.setAlpha(80);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The fill is drawn before super.draw so the ring lies on top of it.
            canvas.drawCircle(rectF.width() / 2f, rectF.height() / 2f, Math.min(rectF.width(), rectF.height()) / 2f - 4f, mPaint);
            super.draw(canvas);
        }

        @Override
        public void setAlpha(int i) {
            // Scales only the fill alpha, so 255 becomes 204, and leaves the ring paint alone
            // because super is not called.
            mPaint.setAlpha((int) (i * 0.8));
        }
    }


}
