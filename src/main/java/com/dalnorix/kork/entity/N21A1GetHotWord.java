/*
 * Fetches hot search words through API n21_a_1, with N1AMain as its parent API, asking for page 0
 * with 100 entries per page. The reply holds a total count and the list of words, each with a
 * name, its pinyin and a popularity count.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取热词
 */
public final class N21A1GetHotWord extends APIParams<N21A1GetHotWord.Response> {

	private String nns_func = "hot_word_list";// 方法
	/**
	 * Fixed at the first page and 100 items; no constructor or setter changes them.
	 */
	private int nns_page_index = 0;//页码
	private int nns_page_size = 100;//每页数目

	public N21A1GetHotWord() {
		super();
		setTag(N21A1GetHotWord.class.getSimpleName() + "/" + nns_func);
	}

	@Override
	public String getApiName() {
		return "n21_a_1";
	}

	@Override
	protected Class<? extends APIParams> getParentApi() {
		return N1AMain.class;
	}

	/******************************************* defined response data structure *************************************************/

	public static class Response implements Serializable {

		public int count;
		public ArrayList<Item> hot_word_list;

		/******************************************* inner classes *************************************************/

		public static class Item implements Serializable {
			public String name;
			public String pinyin;
			public int count; // 热度
		}
	}
}
