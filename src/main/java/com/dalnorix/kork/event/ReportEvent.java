/*
 * Wraps one MediaParams object passed to the constructor and exposes it unchanged through
 * getMediaParams.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.player.mvp.bean.MediaParams;

public class ReportEvent {

    private MediaParams mediaParams;

    public ReportEvent (MediaParams mediaParams) {
        this.mediaParams = mediaParams;
    }

    public MediaParams getMediaParams (){
        return mediaParams;
    }
}
