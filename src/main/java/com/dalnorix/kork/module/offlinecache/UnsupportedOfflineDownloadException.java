package com.dalnorix.kork.module.offlinecache;

/**
 * 表示这是一个无法离线下载的视频
 *
 */
public class UnsupportedOfflineDownloadException extends Exception {
}
