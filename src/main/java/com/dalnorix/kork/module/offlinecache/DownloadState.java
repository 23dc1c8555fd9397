/*
 * Integer codes for the states of an offline download (waiting, downloading, paused, finished,
 * error, network error).
 */
package com.dalnorix.kork.module.offlinecache;

public class DownloadState {
    public static final int DOWNLOAD_STATE_WAIT = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATE_PAUSE = 2;
    public static final int DOWNLOAD_STATE_FINISH = 3;
    public static final int DOWNLOAD_STATE_ERROR = 4;
    public static final int DOWNLOAD_STATE_NET_ERROR = 5;
}
