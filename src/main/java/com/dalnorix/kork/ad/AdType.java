/*
 * Names the ad slot kinds: splash, preload, pause, insert, overflow and end.
 */
package com.dalnorix.kork.ad;

/**
 * 广告位枚举对象
 */
public enum  AdType {
	SPLASH,
    PRELOAD,
    PAUSE,
    INSERT,
    OVERFLOW,
	END;
}
