/*
 * Contract for section headers: the header layout, its title view id and each item's section
 * title.
 */
package com.dalnorix.kork.view.recyclerview;

/**
 * Description：分组标题
 */

public interface SectionSupport<T>
{
	int sectionHeaderLayoutId();

	int sectionTitleTextViewId();

	String getTitle(T item);

}
