package com.dalnorix.mobile.libhlscache.bean;

/**
 * Bytes of a video on disk, and the size the whole video is expected to reach (estimated from
 * the segments done so far until all are in).
 */
public class Progress {

    private final long totalBytes;
    private final long downloadedBytes;

    public Progress(long totalBytes, long downloadedBytes) {
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }
}
