/*
 * setMovieResource decodes a Movie and resets the clock. onDraw picks the frame from the uptime
 * elapsed since start, modulo the duration, draws it centred and scaled to fit, and asks for the
 * next frame while playing and visible. Pausing freezes the frame time in pausedAt, and resuming
 * moves start back by that amount so playback continues from the same frame.
 */
package com.valsarex.kanku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource, centred and scaled to fit; it can be paused.
 */
public class GifView extends View {

	private Movie movie;
	private long start;
	private int pausedAt;
	private boolean paused;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMovieResource(int rawResId) {
		InputStream is = getResources().openRawResource(rawResId);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		// A start of 0 means the clock has not begun; onDraw sets it on the first frame.
		start = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		if (this.paused == paused) {
			return;
		}
		this.paused = paused;
		if (!paused) {
			// Paused at 400 ms and resumed at uptime 10000, start becomes 9600, so the next frame
			// time is again 400.
			start = SystemClock.uptimeMillis() - pausedAt;
		}
		invalidate();
	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize uses the movie's own size as far as the parent's limits allow.
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		// A movie reporting no duration, such as a single frame, uses 1000 ms so the modulo never
		// divides by zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (start == 0) {
				start = now;
			}
			pausedAt = (int) ((now - start) % duration);
		}
		movie.setTime(pausedAt);
		// A 100x50 movie in a 300x300 view gets scale min(3, 6) = 3, is drawn at 300x150 and is
		// moved down by 75.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
