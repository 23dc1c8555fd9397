/*
 * Contract for any source that supplies a list of VideoEntity items.
 */
package com.valsarex.common;

import java.util.List;

public interface AbstructProvider{

	/** 获得列表数据
	 */
	public abstract List<VideoEntity> getList();


}
