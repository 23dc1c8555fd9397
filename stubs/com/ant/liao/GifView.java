// Replacement for the GifView widget (com.ant.liao): plays a GIF resource in a loop with android.graphics.Movie.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /** How a GIF is shown while it is still being decoded. */
    public enum GifImageType {
        /** Nothing is drawn until the whole GIF is decoded. */
        WAIT_FINISH
    }

    private static final int REDRAW_MILLIS = 30;

    private GifImageType imageType = GifImageType.WAIT_FINISH;
    private volatile Movie movie;
    private long startTime;
    private int decodeGeneration;

    public GifView(Context context) {
        super(context);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImageType(GifImageType type) {
        this.imageType = type;
    }

    /** Decodes the GIF resource off the main thread and starts playing it once decoded. */
    public void setGifImage(final int resId) {
        final int generation = ++decodeGeneration;
        movie = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Movie decoded = decode(resId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != decodeGeneration) {
                            return;
                        }
                        movie = decoded;
                        startTime = SystemClock.uptimeMillis();
                        requestLayout();
                        invalidate();
                    }
                });
            }
        }, "GifView-decode").start();
    }

    private Movie decode(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Movie m = movie;
        int w = (m == null ? 0 : m.width()) + getPaddingLeft() + getPaddingRight();
        int h = (m == null ? 0 : m.height()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            return;
        }
        int duration = m.duration();
        m.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
        float availableW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableH = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availableW / m.width(), availableH / m.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (availableW - m.width() * scale) / 2,
                getPaddingTop() + (availableH - m.height() * scale) / 2);
        canvas.scale(scale, scale);
        m.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            postInvalidateDelayed(REDRAW_MILLIS);
        }
    }
}
