/*
 * Static holder: one initially empty list shared by all callers.
 */
package com.bralarex.common;

import com.valsarex.kanku.entity.FXJson;

import java.util.ArrayList;
import java.util.List;

public class Session {
	//栏目分类列表
	public static List<FXJson> channelCategoryList = new ArrayList<FXJson>();

}
