package com.dalnorix.mobile.libhlscache.bean;

/**
 * Download choices for one video. With the defaults, the first stream of a master playlist is
 * kept.
 */
public class CacheVideoConfig {
}
