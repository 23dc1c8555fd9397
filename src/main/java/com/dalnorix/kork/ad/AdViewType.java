/*
 * Names the kinds of view that can display ad content, with NONE as a value of its own.
 */
package com.dalnorix.kork.ad;

/**
 *  负责展示数据的view类型
 */
public enum AdViewType {
	Text,
	Image,
	Gif,
	Video,
	NONE
}
