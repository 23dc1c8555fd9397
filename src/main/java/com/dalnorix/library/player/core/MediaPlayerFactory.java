package com.dalnorix.library.player.core;

import android.content.Context;

import com.dalnorix.kork.ad.TextureMediaPlayer;

/**
 * Makes the player the app plays video with.
 */
public final class MediaPlayerFactory {

    private MediaPlayerFactory() {
    }

    public static IMediaPlayer newInstance(Context context) {
        return new TextureMediaPlayer(context);
    }
}
