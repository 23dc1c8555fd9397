package com.dalnorix.kork.module.offlinecache;

/**
 * 表示这部视频的该集已经下载了
 *
 */
public class EpisodeExistsException extends Exception {
}
