package com.valsarex.common.network;

/**
 * Progress of a FileDownloader: bytes downloaded so far and the current speed in bytes per second.
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size, int speed);
}
