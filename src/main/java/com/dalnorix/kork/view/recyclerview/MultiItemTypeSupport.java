/*
 * Contract that gives each list item a view type and each type a layout.
 */
package com.dalnorix.kork.view.recyclerview;

public interface MultiItemTypeSupport<T>
{
	int getLayoutId(int itemType);

	int getItemViewType(int position, T item);
}
