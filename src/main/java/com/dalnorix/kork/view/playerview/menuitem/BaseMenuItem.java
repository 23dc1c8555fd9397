/*
 * Holds what a top bar needs to draw and run one menu button: text, icon, show flag,
 * landscape-only flag and content description. It also offers hooks for clicks, an optional panel
 * view and dismissal. A new item starts hidden and landscape-only, so callers must call
 * setShow(true) and, for portrait, setOnlyShowLandscape(false). Setters only store values; the
 * owning bar re-reads them when refreshed.
 */
package com.dalnorix.kork.view.playerview.menuitem;

import android.content.Context;
import android.view.View;

import com.orhanobut.dialogplus.OnClickListener;
import com.dalnorix.kork.utils.action.Action0;

/**
 * Description：基础的MenuItem，定义公共的操作
 */

public abstract class BaseMenuItem
{
	private String btnText;
	private int iconResId;
	private boolean isShow;
	private boolean onlyShowLandscape = true;

	/**
	 * Width of the item's popup panel in pixels; 0 leaves the panel at its content's width.
	 */
	private int popupWindowWidth;

	public BaseMenuItem(String btnText, int iconResId)
	{
		this.btnText = btnText;
		this.iconResId = iconResId;
	}

	public BaseMenuItem(String btnText, int iconResId, int popupWindowWidth)
	{
		this(btnText, iconResId);
		this.popupWindowWidth = popupWindowWidth;
	}

	public int getPopupWindowWidth()
	{
		return popupWindowWidth;
	}

	/**
	 * Set through setDismissFunc; dismiss() calls it without a null check, so calling dismiss()
	 * before that throws NullPointerException.
	 */
	private Action0 dismissFunc;

	public void dismiss()
	{
		dismissFunc.call();
	}

	private String contentDesc;

	public void setContentDesc(String contentDesc)
	{
		this.contentDesc = contentDesc;
	}

	public String getContentDesc()
	{
		return contentDesc;
	}

	public OnClickListener getOnViewClickListener()
	{
		//默认返回null
		return null;
	}


	/**
	 * Returns false by default, after telling onMenuClicked().
	 */
	public boolean onMenuClicked(Context context)
	{
		onMenuClicked();
		return false;
	}

	/**
	 * Called when the item is clicked and shows its panel.
	 */
	public void onMenuClicked()
	{
	}


	/**
	 * Ends with btnText equal to the argument in every case; the check only skips writing an equal
	 * value, and a null argument clears the text.
	 */
	public void setBtnText(String btnText)
	{
		if (this.btnText == null || !this.btnText.equals(btnText))
		{
			this.btnText = btnText;
		}
	}

	public String getBtnText()
	{
		return btnText;
	}

	public void setIconResId(int iconResId)
	{
		if (this.iconResId != iconResId)
		{
			this.iconResId = iconResId;
		}
	}

	public int getIconResId()
	{
		return iconResId;
	}

	public void setShow(boolean show)
	{
		if (show != isShow)
			isShow = show;
	}

	public boolean isShow()
	{
		return isShow;
	}

	//默认只在横屏的时候显示
	public void setOnlyShowLandscape(boolean onlyShowLandscape)
	{
		this.onlyShowLandscape = onlyShowLandscape;
	}

	public boolean isOnlyShowLandscape()
	{
		return onlyShowLandscape;
	}

	//隐藏的时候调用
	public void onDismiss()
	{

	}

	//如果当前MenuItem 需要出现一个面板，则在此返回一个View
	public abstract View onCreateContentView(Context context);

	//隐藏dismiss，由内部方法持有，不用使用者调用
	public void setDismissFunc(Action0 dismissFunc)
	{
		this.dismissFunc = dismissFunc;
	}
}
