package com.dalnorix.library.player.exo;

import android.os.Handler;

import com.dalnorix.library.player.exo.upstream.Allocator;
import com.dalnorix.library.player.exo.upstream.stats.BufferStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * {@link LoadControl} that decides whether to keep loading from the buffered duration of each
 * registered track and from the allocator usage.
 */
public final class BufferingLoadControl implements LoadControl {

    /**
     * Listener for notifications of buffering activity.
     */
    public interface BufferingListener {

        /**
         * Called when buffering activity starts or stops.
         */
        void onBufferingChanged(boolean buffering);

    }

    /*package*/ static final int BUFFERING_LOW = 2;
    /*package*/ static final int BUFFERING_MEDIUM = 1;
    /*package*/ static final int BUFFERING_HIGH = 0;

    private final Allocator allocator;
    private final Handler handler;
    private final BufferingListener listener;

    /**
     * Kept in microseconds to compare directly with the read and load positions passed to
     * update().
     */
    private final long minBufferUs;
    private final long maxBufferUs;
    private final float lowWatermark;
    private final float highWatermark;

    /**
     * trackIds keeps registration order for iteration in updateState(); trackStates holds each
     * track's latest state.
     */
    private final List<Object> trackIds;
    private final HashMap<Object, SampleState> trackStates;

    /**
     * Sum of all registered buffer sizes; this is the byte budget shared by every track.
     */
    private int totalSize;
    private int bufferingLevel;
    /**
     * Feeds into its own next value in updateState(), giving hysteresis between starting and
     * continuing a load.
     */
    private boolean isLoading;
    private boolean started;
    private long nextLoadDeadline;

    /**
     * Constructs a new instance without a listener, using a 15000 ms minimum buffer, a 30000 ms
     * maximum buffer and watermarks of 0.2 and 0.8.
     *
     * @param allocator Used to obtain allocations for the loader.
     */
    public BufferingLoadControl(Allocator allocator) {
        this(allocator, null, null);
    }

    /**
     * Constructs a new instance, using a 15000 ms minimum buffer, a 30000 ms maximum buffer and
     * watermarks of 0.2 and 0.8.
     *
     * @param allocator Used to obtain allocations for the loader.
     * @param handler A handler for events that are posted to the listener.
     * @param listener A listener for events that are posted to the handler.
     */
    public BufferingLoadControl(Allocator allocator, Handler handler, BufferingListener listener) {
        this(allocator, handler, listener, 15000, 30000,
                0.2F, 0.8F);
    }

    /**
     * @param allocator Used to obtain allocations for the loader.
     * @param minBufferMs Minimum duration of media that must be buffered to continue playback.
     * @param maxBufferMs Maximum duration of media that should be buffered.
     * @param lowWatermark Low watermark of the buffer as a fraction of the total buffer size.
     * @param highWatermark High watermark of the buffer as a fraction of the total buffer size.
     */
    public BufferingLoadControl(Allocator allocator, Handler handler,
                                BufferingListener listener, int minBufferMs, int maxBufferMs,
                                float lowWatermark, float highWatermark) {
        this.allocator = allocator;
        this.handler = handler;
        this.listener = listener;
        this.trackIds = new ArrayList<>();
        this.trackStates = new HashMap<>();
        // 1000L widens to long before multiplying, so 15000 ms becomes 15,000,000 us without int
        // overflow.
        this.minBufferUs = minBufferMs * 1000L;
        this.maxBufferUs = maxBufferMs * 1000L;
        this.lowWatermark = lowWatermark;
        this.highWatermark = highWatermark;
    }

    @Override
    public void register(Object trackId, int bufferSize) {
        trackIds.add(trackId);
        trackStates.put(trackId, new SampleState(bufferSize));
        totalSize += bufferSize;
    }

    @Override
    public void unregister(Object trackId) {
        // The id must be registered, or state is null and reading its size throws
        // NullPointerException. The state is recomputed because the removed track no longer holds
        // loading back.
        trackIds.remove(trackId);
        SampleState state = trackStates.remove(trackId);
        totalSize -= state.size;
        updateState();
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public void trim() {
        // Passes the combined registered size to the allocator as its trim target.
        allocator.trim(totalSize);
    }

    /**
     * Records one track's progress and returns whether it may load now. Memory must be below
     * totalSize, and the load position must be known and not past nextLoadDeadline. That deadline
     * is -1 while not loading, so any non-negative position is refused then.
     */
    @Override
    public boolean update(Object trackId, long readPositionUs, long loadPositionUs,
                          boolean isBuffering) {
        int currentLevel = computeTimeLevel(readPositionUs, loadPositionUs);

        boolean stateChanged = false;
        SampleState state = trackStates.get(trackId);
        // updateState() runs only when something changed, so repeated identical updates cost
        // nothing extra.
        if (state.level != currentLevel || state.endTime != loadPositionUs
                || state.loading != isBuffering) {
            state.level = currentLevel;
            state.endTime = loadPositionUs;
            state.loading = isBuffering;
            stateChanged = true;
        }

        // The memory level is global, taken from the allocator, not from this track.
        int currentSize = allocator.getTotalBytesAllocated();
        int currentBufferingLevel = computeLoadLevel(currentSize);
        boolean bufferingChanged = bufferingLevel != currentBufferingLevel;
        if (bufferingChanged) {
            bufferingLevel = currentBufferingLevel;
        }

        if (stateChanged || bufferingChanged) {
            updateState();
        }

        return currentSize < totalSize && loadPositionUs != -1
                && loadPositionUs <= nextLoadDeadline;
    }

    /**
     * Fraction of the budget in use. For example, 3 MB of 10 MB is 0.3, which lies between the 0.2
     * and 0.8 watermarks and gives MEDIUM.
     */
    private int computeLoadLevel(int currentSize) {
        float bufferedData = (float) currentSize / totalSize;
        return bufferedData > highWatermark ? BUFFERING_HIGH : (bufferedData < lowWatermark
                ? BUFFERING_LOW : BUFFERING_MEDIUM);
    }

    /**
     * A load position of -1 counts as HIGH, so that track never asks for more. With defaults, 10 s
     * buffered is LOW, 20 s is MEDIUM and 35 s is HIGH.
     */
    private int computeTimeLevel(long readPositionUs, long loadPositionUs) {
        if (loadPositionUs == -1) {
            return BUFFERING_HIGH;
        }
        long bufferedUs = loadPositionUs - readPositionUs;
        return bufferedUs > maxBufferUs ? BUFFERING_HIGH
                : bufferedUs < minBufferUs ? BUFFERING_LOW : BUFFERING_MEDIUM;
    }

    /**
     * The listener runs on the handler's thread; nothing is posted unless both are set.
     */
    private void notifyBuffering(final boolean isBuffering) {
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBufferingChanged(isBuffering);
                }
            });
        }
    }

    /**
     * Levels are numbered so that Math.max picks the most starved one (LOW = 2) across the memory
     * level and all tracks.
     */
    private void updateState() {
        int maxLevel = bufferingLevel;
        boolean isSourceBuffering = false;
        boolean hasLocalSource = false;
        for (int i = 0; i < trackIds.size(); i++) {
            SampleState state = trackStates.get(trackIds.get(i));
            isSourceBuffering |= state.loading;
            hasLocalSource |= state.endTime != -1;
            maxLevel = Math.max(maxLevel, state.level);
        }

        // LOW starts loading, MEDIUM only continues a load already under way, and HIGH stops it.
        // At least one track must be buffering or have a known end time.
        isLoading = !trackIds.isEmpty() && ((isSourceBuffering || hasLocalSource)
                && (maxLevel == BUFFERING_LOW || (maxLevel == BUFFERING_MEDIUM && isLoading)));

        if (isLoading && !started) {
            BufferStats.onBufferingStarted(0);
            started = true;
            notifyBuffering(true);
        } else if (!isLoading && started && !isSourceBuffering) {
            BufferStats.onBufferingStopped(0);
            started = false;
            notifyBuffering(false);
        }

        // The deadline is the smallest known endTime, so the track furthest behind loads first.
        // For example, end times of 4 s and 6 s give 4 s.
        nextLoadDeadline = -1;
        if (isLoading) {
            for (int i = 0; i < trackIds.size(); i++) {
                long endTime = trackStates.get(trackIds.get(i)).endTime;
                if (endTime != -1 && (nextLoadDeadline == -1 || endTime < nextLoadDeadline)) {
                    nextLoadDeadline = endTime;
                }
            }
        }
    }

    private static class SampleState {

        public final int size;

        public int level;
        public boolean loading;
        public long endTime;

        public SampleState(int size) {
            this.size = size;
            // A new track starts at HIGH with no end time, so it holds nothing back until its
            // first update.
            this.level = BUFFERING_HIGH;
            this.loading = false;
            this.endTime = -1;
        }

    }

}
