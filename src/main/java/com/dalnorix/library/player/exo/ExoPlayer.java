package com.dalnorix.library.player.exo;

import android.os.Looper;

/**
 * Interface definition for a high-level media player.
 */
public interface ExoPlayer {

    /**
     * Listener of changes in player state.
     */
    interface EventListener {

        /**
         * Called when the play-when-ready flag or the playback state changes.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /**
         * Called when an error occurs.
         */
        void onPlayerError(PlaybackException exception);

        /**
         * Called when all pending {@link #setPlayWhenReady(boolean)} changes have been processed by
         * the player.
         */
        void onSeekProcessed();

    }

    /**
     * A factory for creating new player instances.
     */
    final class ExoPlayerFactory {

        /**
         * Creates a new player for the given number of renderers.
         *
         * @param rendererCount The number of {@link BaseRenderer}s the returned instance handles.
         * @return The new player.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // Always returns an ExoPlayerImpl; both buffer values are handed to its internal
            // player.
            return new ExoPlayerImpl(rendererCount, minBufferMs, minRebufferMs);
        }

    }

    /**
     * Target of messages sent through the player.
     */
    interface MessageTarget {

        /**
         * Handles a message delivered to the target.
         */
        void handleMessage(int what, Object object) throws PlaybackException;

    }

    /**
     * Returns the playback looper.
     */
    Looper getPlaybackLooper();

    /**
     * Adds a listener to receive changes in the player state.
     */
    void addListener(EventListener listener);

    /**
     * Returns the playback state.
     */
    int getPlaybackState();

    /**
     * Prepares the player with the given renderers.
     *
     * @param renderers The renderers for the player to use.
     */
    void prepare(BaseRenderer... renderers);

    /**
     * Sets whether playback should proceed when ready.
     *
     * @param playWhenReady Whether playback should proceed when ready.
     */
    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Gets whether playback proceeds when ready.
     *
     * @return Whether playback progresses when ready.
     */
    boolean getPlayWhenReady();

    /**
     * Seeks to the given position.
     *
     * @param positionMs The seek position.
     */
    void seekTo(long positionMs);

    /**
     * Stops the player.
     */
    void stop();

    /**
     * Releases the player.
     */
    void release();

    /**
     * Returns the duration, or -1 if it is not known.
     */
    long getDuration();

    /**
     * Gets the current playback position.
     */
    long getCurrentPosition();

    /**
     * Delivered through the player's internal thread; the target's handleMessage may throw
     * PlaybackException.
     */
    void sendRendererMessage(MessageTarget target, int what, Object object);

    void sendMessage(MessageTarget target, int what, Object object);

    /**
     * 0 when either position or duration is unknown.
     */
    int getBufferedPercentage();

    /**
     * Index last selected for that renderer; 0 until set.
     */
    int getSelectedTrack(int rendererIndex);

    void setSelectedTrack(int rendererIndex, int track);

}
