package com.dalnorix.library.player.exo;

/**
 * Pairs a tag with a flag.
 */
public final class TrackKey {

    public final String tag;
    public final boolean enabled;

    /* package */ TrackKey(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

}
