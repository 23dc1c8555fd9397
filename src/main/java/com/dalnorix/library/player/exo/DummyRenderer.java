/*
 * A renderer that declares zero tracks and always reports ready. Every other hook throws
 * IllegalStateException, so the player must reach only getTrackCount and isReady for this
 * renderer.
 */
package com.dalnorix.library.player.exo;

/**
 * A dummy renderer that just reports itself as being ready.
 */
public final class DummyRenderer extends BaseRenderer {

    @Override
    protected int getTrackCount() {
        // With zero tracks, the per-track methods below must not be called, which is why they
        // throw.
        return 0;
    }

    @Override
    protected RendererTrack getTrack(int track) {
        throw new IllegalStateException();
    }

    @Override
    protected boolean isSourceReady() {
        throw new IllegalStateException();
    }

    @Override
    protected boolean isEnded() {
        throw new IllegalStateException();
    }

    @Override
    protected boolean isReady(long positionUs) {
        return true;
    }

    @Override
    protected void maybeThrowError() {
        throw new IllegalStateException();
    }

    @Override
    protected void seekTo(long timeUs) {
        throw new IllegalStateException();
    }

    @Override
    protected void render(long positionUs, long elapsedRealtimeUs) {
        throw new IllegalStateException();
    }

    @Override
    protected long getDurationUs() {
        throw new IllegalStateException();
    }

    @Override
    protected long getBufferedPositionUs() {
        throw new IllegalStateException();
    }

}
