/*
 * Callback for the end of IMediaPlayer.release, reporting success and the passed-back args.
 */
package com.dalnorix.library.player.core;

public interface OnReleaseListener {

    void onReleaseComplete(boolean success, Object args);
}
