package com.dalnorix.library.player.core;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A video player; implementations are Views that draw the picture. Times are in milliseconds.
 */
public interface IMediaPlayer {

    void setVideoURI(Uri uri);

    Uri getCurrentURI();

    /** Frees the player; the listener (may be null) hears when it is done, with args passed back. */
    void release(OnReleaseListener listener, Object args);

    void start();

    void pause();

    void seekTo(long msec);

    boolean isPlaying();

    boolean isBuffering();

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();

    int getVideoWidth();

    int getVideoHeight();

    void reSize(int width, int height);

    void setVideoLayout(int layout, float aspectRatio);

    void setPlayerEventCallBack(IMediaPlayerCallBack callBack);

    Bitmap getCurrentFrame();
}
