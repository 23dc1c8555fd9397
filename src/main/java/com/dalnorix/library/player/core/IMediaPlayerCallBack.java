package com.dalnorix.library.player.core;

import android.media.TimedText;

/**
 * Player events; mp is the underlying player object. onProgressInSecond comes once a second while
 * playing.
 */
public interface IMediaPlayerCallBack {

    void onPrepared(Object mp);

    boolean onInfo(Object mp, int what, int extra);

    boolean onError(Object mp, int what, int extra);

    void onBufferingUpdate(Object mp, int percent);

    void onCompletion(Object mp);

    void onSeekComplete(Object mp);

    void onTimedText(Object mp, TimedText text);

    void onProgressInSecond();

    void onSurfaceCreated();

    void onSurfaceChanged(int format, int width, int height);

    void onSurfaceDestroyed();
}
