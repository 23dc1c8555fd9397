/*
 * Base for menu items with no panel: it answers onCreateContentView with null, leaving subclasses
 * only text, icon and click hooks.
 */
package com.dalnorix.kork.view.playerview.menuitem;

import android.content.Context;
import android.view.View;

/**
 * Description：按钮menuItem，点击右上角即处理响应事件
 */

public abstract class BtnMenuItem extends BaseMenuItem
{

	public BtnMenuItem(String btnText, int iconResId)
	{
		super(btnText, iconResId);
	}

	@Override
	public View onCreateContentView(Context context)
	{
		return null;
	}
}
