/*
 * Pairs an isRetry flag with one N39A24GetVideoInfo.Response.Info. Both are set together in the
 * constructor and read back through isRetry and getResponse, and neither has a setter.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N39A24GetVideoInfo;

public class VideoInfoEvent {
    private boolean isRetry;

    public VideoInfoEvent (boolean isRetry, N39A24GetVideoInfo.Response.Info response) {
        this.isRetry = isRetry;
        this.response = response;
    }

    private N39A24GetVideoInfo.Response.Info response;

    public boolean isRetry () {
        return isRetry;
    }

    public N39A24GetVideoInfo.Response.Info getResponse () {
        return response;
    }
}
