package com.dalnorix.mobile.libhlscache.bean;

/**
 * Hears how a video's download ends. Called on the download thread.
 */
public interface OnResultListener {

    void onDownloadError(String mediaId, Exception e);

    void onDownloadFinish(String mediaId);
}
