/*
 * The application-facing player. It forwards commands to ExoPlayerInternal, which reports back
 * through Message objects posted to eventHandler. Those messages update the cached playbackState
 * and track groups and notify the listeners. The rendererIndices array is shared with the internal
 * player. playWhenReady is cached here, and pendingOperations counts changes that the internal
 * player has not yet acknowledged.
 */
package com.dalnorix.library.player.exo;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An <code>ExoPlayer</code> implementation.
 */
/* package */ final class ExoPlayerImpl implements ExoPlayer {

    private final ExoPlayerInternal internalPlayer;
    private final Handler eventHandler;

    private final CopyOnWriteArraySet<EventListener> listeners;
    /**
     * Cleared by prepare() and filled when message 1 (tracks prepared) arrives.
     */
    private final RendererTrack[][] rendererTrackGroups;

    /**
     * The same array instance is passed to ExoPlayerInternal, so selected-track writes made here
     * are visible there.
     */
    private final int[] rendererIndices;

    private boolean playWhenReady;
    private int playbackState;
    /**
     * Incremented on each real setPlayWhenReady change and decremented per message 3. For example,
     * two toggles raise it to 2. The first acknowledgement brings it to 1 with no event. The
     * second brings it to 0 and fires onSeekProcessed.
     */
    private int pendingOperations;

    /**
     * @param rendererCount The number of {@link BaseRenderer}s the player handles.
     * @param minBufferMs Passed on to the internal player.
     * @param minRebufferMs Passed on to the internal player.
     */
    @SuppressLint("HandlerLeak")
    public ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs) {
        Log.i("ExoPlayerImpl", "Init 1.5.2");
        this.playWhenReady = false;
        this.playbackState = 1;
        listeners = new CopyOnWriteArraySet<>();
        rendererTrackGroups = new RendererTrack[rendererCount][];
        rendererIndices = new int[rendererCount];

        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one. All listener callbacks run on that thread.
        eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleInternalMessage(msg);
            }
        };
        // Receives the initial playWhenReady, which is false, and the shared rendererIndices
        // array.
        internalPlayer = new ExoPlayerInternal(eventHandler, playWhenReady, rendererIndices,
                minBufferMs, minRebufferMs);
    }

    @Override
    public int getSelectedTrack(int index) {
        return rendererIndices[index];
    }

    @Override
    public Looper getPlaybackLooper() {
        return internalPlayer.getPlaybackLooper();
    }

    @Override
    public void setSelectedTrack(int index, int track) {
        // Skips unchanged selections, so the internal player is told only about real changes.
        if (rendererIndices[index] != track) {
            rendererIndices[index] = track;
            internalPlayer.setSelectedTrack(index, track);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        internalPlayer.seekTo(positionMs);
    }

    /* package */ void handleInternalMessage(Message msg) {
        switch (msg.what) {
            // tracks prepared
            case 1: {
                // msg.obj must be an array at least rendererTrackGroups.length long. Otherwise
                // arraycopy throws.
                System.arraycopy(msg.obj, 0, rendererTrackGroups, 0, rendererTrackGroups.length);
                playbackState = msg.arg1;
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
                break;
            }
            // playback state changed
            case 2: {
                playbackState = msg.arg1;
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
                break;
            }
            // a setPlayWhenReady change was processed
            case 3: {
                pendingOperations--;
                if (pendingOperations == 0) {
                    for (EventListener listener : listeners) {
                        listener.onSeekProcessed();
                    }
                }
                break;
            }
            // error
            case 4: {
                PlaybackException cause = (PlaybackException) msg.obj;
                for (EventListener listener : listeners) {
                    listener.onPlayerError(cause);
                }
                break;
            }
        }
    }

    @Override
    public void sendMessage(MessageTarget target, int messageType, Object message) {
        internalPlayer.sendMessage(target, messageType, message);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Returning early on an unchanged value keeps pendingOperations from counting changes that
        // will never be acknowledged.
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        pendingOperations++;
        internalPlayer.setPlayWhenReady(playWhenReady);
        // Listeners are told right away, with the last known playbackState, before the internal
        // player acts on the change.
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void prepare(BaseRenderer... renderers) {
        // Clears the stale track groups so old tracks stay hidden until message 1 reports the new
        // ones.
        Arrays.fill(rendererTrackGroups, null);
        internalPlayer.prepare(renderers);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void sendRendererMessage(MessageTarget target, int messageType, Object message) {
        internalPlayer.sendRendererMessage(target, messageType, message);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void stop() {
        internalPlayer.stop();
    }

    @Override
    public void release() {
        internalPlayer.release();
        // Drops queued messages after release so no listener is called afterwards.
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getDuration() {
        return internalPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return internalPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        long position = getBufferedPosition();
        long duration = getDuration();
        // An unknown position or duration (-1) gives 0, and a zero duration gives 100. Otherwise
        // the result is position*100/duration, so position 30000 with duration 120000 gives 25.
        return position == -1 || duration == -1 ? 0
                : (int) (duration == 0 ? 100 : (position * 100) / duration);
    }

    public long getBufferedPosition() {
        return internalPlayer.getBufferedPosition();
    }

}
