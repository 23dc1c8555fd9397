/*
 * Wraps one EpisodeList passed to the constructor, and getResponse returns that same reference
 * with no copy.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.player.mvp.bean.EpisodeList;

public class VodIndexListEvent {

    public VodIndexListEvent (EpisodeList response) {
        this.response = response;
    }

    private EpisodeList response;
    public EpisodeList getResponse () {
        return response;
    }
}
