/*
 * Plays video into a TextureView with an Android MediaPlayer and forwards the player's events to
 * one IMediaPlayerCallBack. setVideoURI creates and asynchronously prepares a player only when
 * none exists; otherwise it releases the current player and then retries. release detaches the
 * player at once and resets and frees it on a background thread, reporting completion on the main
 * thread. A single main-looper handler carries the once-a-second progress loop, the release
 * callbacks and the retries, and clearing it stops all of them together.
 */
package com.dalnorix.kork.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;
import com.dalnorix.library.player.core.OnReleaseListener;

public class TextureMediaPlayer extends TextureView implements IMediaPlayer,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        TextureView.SurfaceTextureListener {
    /**
     * Shared by LoopRunnable, release completions and delayed retries;
     * removeCallbacksAndMessages(null) on it cancels all three kinds.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    /**
     * Created in onSurfaceTextureAvailable and released in onSurfaceTextureDestroyed; null outside
     * that window.
     */
    private Surface surface;

    private Uri mUri;

    public TextureMediaPlayer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setVideoURI(final Uri uri) {
        // The creation branch runs only without a current player; any existing player goes through
        // the release-and-retry branch below.
        if (mPlayer == null && !isPlaying()) {
            try {
                mUri = uri;
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Takes whatever Surface exists right now, which may be null;
                // onSurfaceTextureAvailable does not attach a later surface to this player.
                mPlayer.setSurface(surface);
                mPlayer.setOnPreparedListener(this);
                mPlayer.setOnErrorListener(this);
                mPlayer.setOnBufferingUpdateListener(this);
                mPlayer.setOnSeekCompleteListener(this);
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnInfoListener(this);
                mPlayer.reset();
                mPlayer.setDataSource(getContext(), mUri);
                // prepareAsync returns at once; readiness arrives through onPrepared, which is
                // forwarded to the callback.
                mPlayer.prepareAsync();
            } catch (Exception ex) {
                // On any setup failure the player is discarded and the callback gets onError with
                // fixed codes; its player argument is null because mPlayer was cleared first.
                if (mPlayer != null) {
                    mPlayer.reset();
                    mPlayer.release();
                }
                mPlayer = null;
                if (mPlayerEventCallBack != null) {
                    mPlayerEventCallBack.onError(mPlayer, 1057, 257);
                }
            }
        }
        //否则先释放, 如果还在播放中, 要等1秒后再重新设一次.
        else {
            // isPlaying() reads mPlayer, which release clears synchronously, so the retry normally
            // runs at once; the one-second delay applies only if another player is playing by
            // then.
            release(new OnReleaseListener() {
                @Override
                public void onReleaseComplete(boolean success, Object args) {
                    if (!isPlaying()) {
                        setVideoURI(uri);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVideoURI(uri);
                            }
                        }, 1000);
                    }
                }
            }, null);
        }
    }

    @Override
    public Uri getCurrentURI() {
        return mUri;
    }

    @Override
    public void release(final OnReleaseListener listener, final Object args) {
        // Clearing first stops the progress loop and cancels any pending retry before the player
        // is let go.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer == null) {
            if (listener != null) {
                // Even with no player, completion is posted rather than called directly, so
                // callers see the same asynchronous order in both cases.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReleaseComplete(true, args);

                    }
                });
            }
            return;
        }
        final MediaPlayer player = mPlayer;
        // The field is cleared before the worker starts, so other methods immediately see no
        // player and setVideoURI can create a fresh one.
        mPlayer = null;

        new Thread() {
            @Override
            public void run() {
                try {
                    // A failing pause is ignored on its own so reset and release are still
                    // attempted; the finally block reports true to the listener even if those
                    // throw.
                    try {
                        player.pause();
                    } catch (Exception ignored) {
                    }
                    player.reset();
                    player.release();
                } catch (Exception ex) {
                } finally {
                    if (listener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReleaseComplete(true, args);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    @Override
    public void start() {
        if (mPlayer == null) {
            return;
        }
        // Starting an already playing player does nothing, and clearing the handler first keeps
        // exactly one LoopRunnable running.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new LoopRunnable());
        }
    }

    @Override
    public void pause() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            // Pausing stops the progress loop; start() restarts it.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void seekTo(long msec) {
        if (mPlayer == null) {
            return;
        }
        // Negative targets are clamped to 0, and a seek exactly to the end is moved ten seconds
        // earlier, e.g. duration 60000 gives 50000.
        if (msec < 0) {
            msec = 0;
        }

        long duration = mPlayer.getDuration();
        if (msec == duration) {
            msec -= 1000 * 10;    //倒数第十秒
        }

        mPlayer.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer != null) {
            try {
                return mPlayer.isPlaying();
            } catch (Exception ex) {
                // 有可能出现异常
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isBuffering() {
        // Buffering state and percentage are not tracked here; onBufferingUpdate forwards the
        // player's own updates instead.
        return false;
    }

    @Override
    public long getDuration() {
        // Returns 0 both without a player and when the player throws on the query.
        if (mPlayer != null) {
            try {
                return mPlayer.getDuration();
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }


    @Override
    public long getCurrentPosition() {
        if (mPlayer != null) {
            try {
                return mPlayer.getCurrentPosition();
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    /**
     * Sizing and layout calls do nothing, so the view keeps the size its layout gives it.
     */
    @Override
    public void reSize(int width, int height) {

    }

    @Override
    public void setVideoLayout(int layout, float aspectRatio) {

    }

    @Override
    public void setPlayerEventCallBack(IMediaPlayerCallBack callBack) {
        mPlayerEventCallBack = callBack;
    }

    @Override
    public Bitmap getCurrentFrame() {
        return null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mPlayerEventCallBack != null) {
            mPlayerEventCallBack.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion and errors stop the progress loop, before the callback posts its own tasks
        // (a release's completion).
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayerEventCallBack != null) {
            mPlayerEventCallBack.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayerEventCallBack != null) {
            // Without a callback this returns false, which per MediaPlayer makes the player go on
            // to call onCompletion.
            return mPlayerEventCallBack.onError(mp, what, extra);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mPlayerEventCallBack != null) {
            return mPlayerEventCallBack.onInfo(mp, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mPlayerEventCallBack != null) {
            mPlayerEventCallBack.onPrepared(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mPlayerEventCallBack != null) {
            mPlayerEventCallBack.onSeekComplete(mp);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only stores the new Surface and notifies the callback; a player created earlier keeps
        // the surface it was given.
        this.surface = new Surface(surface);
        if (mPlayerEventCallBack != null) {
            mPlayerEventCallBack.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The callback is told before the Surface is released, while the surface object is still
        // valid.
        if (mPlayerEventCallBack != null) {
            mPlayerEventCallBack.onSurfaceDestroyed();
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Runs immediately on start and then reposts itself every second until a pause, release,
     * completion or error clears the handler.
     */
    private class LoopRunnable implements Runnable {

        @Override
        public void run() {
            if (mPlayerEventCallBack != null) {
                mPlayerEventCallBack.onProgressInSecond();
            }
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * May be null; every forwarding method checks it before calling.
     */
    private IMediaPlayerCallBack mPlayerEventCallBack;
}
