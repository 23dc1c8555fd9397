// Stand-in for the Baidu cyberplayer BVideoView: a video view over android.media.MediaPlayer, positions in seconds.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class BVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    /** what 701 and 702 are buffering start and end, as MediaPlayer reports them. */
    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    private enum State { IDLE, PREPARING, PREPARED, COMPLETED, ERROR }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    /** Made on the main thread, so its events never wait on a thread that is blocked giving commands. */
    private MediaPlayer player;
    private SurfaceHolder holder;
    private String path;
    private State state = State.IDLE;
    private boolean playWhenPrepared;
    private int pendingSeekMs = -1;
    private int lastPositionMs;
    private int lastDurationMs;
    private int videoWidth;
    private int videoHeight;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnPlayingBufferCacheListener onPlayingBufferCacheListener;

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player = newPlayer();
    }

    /** The keys are for the vendor's service; MediaPlayer needs none. */
    public static void setAKSK(String ak, String sk) {
    }

    /** MediaPlayer picks its own decoder. */
    public void setDecodeMode(int mode) {
    }

    /** There is no debug overlay to show. */
    public void showCacheInfo(boolean show) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
        onPlayingBufferCacheListener = listener;
    }

    private MediaPlayer newPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnInfoListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnVideoSizeChangedListener(this);
        return mp;
    }

    /** A new source drops the current one without a completion report. */
    public synchronized void setVideoPath(String path) {
        this.path = path;
        if (player != null) {
            player.reset();
        }
        state = State.IDLE;
        playWhenPrepared = false;
        pendingSeekMs = -1;
        lastPositionMs = 0;
        lastDurationMs = 0;
    }

    /** Starts loading the source and plays once it is prepared; a prepared or paused source plays on. */
    public void start() {
        synchronized (this) {
            if (player == null) {
                return;
            }
            if (state == State.PREPARED || state == State.COMPLETED) {
                player.start();
                state = State.PREPARED;
                return;
            }
            playWhenPrepared = true;
            if (state != State.IDLE || path == null) {
                return;
            }
            try {
                player.setDataSource(path);
                player.setDisplay(holder);
                player.prepareAsync();
                state = State.PREPARING;
                return;
            } catch (IOException | RuntimeException e) {
                state = State.ERROR;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
        });
    }

    public synchronized void pause() {
        playWhenPrepared = false;
        if (state == State.PREPARED && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        start();
    }

    /**
     * Ends the source. A source that was loading or playing reports completion at once, on the calling
     * thread, so a caller waiting for the player to go idle is released.
     */
    public void stopPlayback() {
        boolean wasActive;
        synchronized (this) {
            wasActive = state == State.PREPARING || state == State.PREPARED;
            if (state == State.PREPARED || state == State.COMPLETED) {
                lastPositionMs = player.getCurrentPosition();
                lastDurationMs = Math.max(0, player.getDuration());
            }
            if (player != null) {
                player.reset();
            }
            state = State.IDLE;
            playWhenPrepared = false;
            pendingSeekMs = -1;
        }
        OnCompletionListener listener = onCompletionListener;
        if (wasActive && listener != null) {
            listener.onCompletion();
        }
    }

    /** Seconds; before the source is prepared the position is kept until it is. */
    public synchronized void seekTo(int seconds) {
        int ms = Math.max(0, seconds) * 1000;
        if (state == State.PREPARED || state == State.COMPLETED) {
            player.seekTo(ms);
        } else {
            pendingSeekMs = ms;
        }
    }

    /** Seconds; after stopPlayback, where the last source stopped. */
    public synchronized int getCurrentPosition() {
        if (state == State.PREPARED || state == State.COMPLETED) {
            return player.getCurrentPosition() / 1000;
        }
        return lastPositionMs / 1000;
    }

    /** Seconds; 0 while unknown, as for a live stream. */
    public synchronized int getDuration() {
        if (state == State.PREPARED || state == State.COMPLETED) {
            return Math.max(0, player.getDuration()) / 1000;
        }
        return lastDurationMs / 1000;
    }

    public synchronized boolean isPlaying() {
        return state == State.PREPARED && player.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            if (mp != player || state != State.PREPARING) {
                return;
            }
            state = State.PREPARED;
            if (pendingSeekMs > 0) {
                mp.seekTo(pendingSeekMs);
            }
            pendingSeekMs = -1;
            if (playWhenPrepared) {
                mp.start();
            }
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        synchronized (this) {
            if (mp != player || state != State.PREPARED) {
                return;
            }
            state = State.COMPLETED;
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (this) {
            if (mp != player || state == State.IDLE) {
                return true;
            }
            state = State.ERROR;
        }
        if (onErrorListener != null) {
            onErrorListener.onError(what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onPlayingBufferCacheListener != null) {
            onPlayingBufferCacheListener.onPlayingBufferCache(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /** The picture keeps the video's shape, centred in the view. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
            if ((long) videoWidth * h > (long) w * videoHeight) {
                h = (int) ((long) w * videoHeight / videoWidth);
            } else {
                w = (int) ((long) h * videoWidth / videoHeight);
            }
            surfaceView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (player != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (this) {
            if (player == null) {
                player = newPlayer();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (this) {
            if (player != null) {
                player.release();
                player = null;
            }
            state = State.IDLE;
        }
        super.onDetachedFromWindow();
    }
}
