package com.valsarex.kanku.widget;

/**
 * 接口:标题提供者
 *
 */

public interface TitleProvider {
	/**
	 * 获取标识位置的标题
	 *
	 */
	String getTitle(int position);
}
