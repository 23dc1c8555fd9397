/*
 * Drives a player's top bar: a back button, a two-language title and a right-hand row of menu
 * buttons built from BaseMenuItem objects. Items arrive through setMenuItems or addMenuItem. After
 * an item's fields change, notifyMenuItemChanged must be called; each of these paths ends in
 * refreshBtnItem, which filters the items and makes the row's children match them one for one.
 * Clicks are forwarded to a single OnTopEventListener, and a row child's index picks its item.
 */
package com.dalnorix.kork.view.playerview;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.kork.view.BilingualTextView;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.util2.UIUtils;

/**
 * Description：播放器的头部控制
 */
class TopBarController implements IPlayerController
{
	/**
	 * Starts as an empty list so addMenuItem works before setMenuItems. setMenuItems stores the
	 * caller's list itself, so later adds also change that list.
	 */
	private List<BaseMenuItem> menuItems = new ArrayList<>();

	private BilingualTextView nameBTV;
	private LinearLayout rightLayout;

	private OnTopEventListener onTopEventListener;

	private View rootView;
	private View backBtnView;

	TopBarController(final View topContainerNode)
	{
		this.rootView = topContainerNode;
		nameBTV = (BilingualTextView) topContainerNode.findViewById(R.id.btv_name);

		rightLayout = (LinearLayout) topContainerNode.findViewById(R.id.player_title_right_layout);

		// Returning true consumes every touch on the bar, so touches on its empty space never
		// reach the views beneath it.
		rootView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		backBtnView = topContainerNode.findViewById(R.id.iv_back_btn);
		backBtnView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onTopEventListener != null)
				{
					onTopEventListener.onBackClicked();
				}
			}
		});
	}

	void setMenuItems(List<BaseMenuItem> menuItems)
	{
		this.menuItems = menuItems;
		refreshBtnItem();
	}

	void addMenuItem(BaseMenuItem menuItem)
	{
		this.menuItems.add(menuItem);
		refreshBtnItem();
	}

	/**
	 * index must lie in 0..size, or List.add throws IndexOutOfBoundsException before any refresh.
	 */
	void addMenuItem(int index, BaseMenuItem menuItem)
	{
		this.menuItems.add(index, menuItem);
		refreshBtnItem();
	}

	/**
	 * BaseMenuItem setters refresh nothing, so call this after changing an item's show flag, icon
	 * or text.
	 */
	void notifyMenuItemChanged()
	{
		refreshBtnItem();
	}

	/**
	 * Rebuilt on each refresh; entry i belongs to rightLayout child i, which the click listener
	 * relies on.
	 */
	private List<BaseMenuItem> shownMenuItems;

	/**
	 * Builds the visible items: isShow must be true, an icon id or button text must be set, and
	 * landscape-only items count only while the
	 * current configuration is landscape. Existing child views are reused when their count and
	 * kinds still match; otherwise all are rebuilt.
	 */
	private void refreshBtnItem()
	{
		shownMenuItems = new ArrayList<>();
		for (BaseMenuItem menuItem : menuItems)
		{
			// An item with both an icon and text is shown as an icon, since every later branch
			// checks the icon first.
			if (menuItem.isShow() && (menuItem.getIconResId() != 0 || !TextUtils.isEmpty(menuItem.getBtnText())))
			{
				if (menuItem.isOnlyShowLandscape())
				{
					// Reads the resources' current configuration rather than any argument, so the
					// filter follows the configuration even if onOrientationChanged was passed
					// another value.
					if (rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						shownMenuItems.add(menuItem);
					}
				}
				else
				{
					shownMenuItems.add(menuItem);
				}
			}
		}

		boolean needReCreateView = false;
		if (rightLayout.getChildCount() != shownMenuItems.size())
		{
			needReCreateView = true;
		}
		else
		{
			for (int i = 0, l = rightLayout.getChildCount(); i < l; i++)
			{
				View itemView = rightLayout.getChildAt(i);
				BaseMenuItem menuItem = shownMenuItems.get(i);
				if (menuItem.getIconResId() != 0)
				{
					if (!(itemView instanceof ImageView))
					{
						needReCreateView = true;
						break;
					}
				}
				else if (!TextUtils.isEmpty(menuItem.getBtnText()))
				{
					if (!(itemView instanceof TextView))
					{
						needReCreateView = true;
						break;
					}
				}
			}
		}

		if (needReCreateView || rightLayout.getChildCount() != shownMenuItems.size())
		{
			rightLayout.removeAllViews();
			for (int i = 0; i < shownMenuItems.size(); i++)
			{
				BaseMenuItem menuItem = shownMenuItems.get(i);
				if (menuItem.getIconResId() != 0)
				{
					ImageView imageView = new ImageView(rightLayout.getContext());

					int p = UIUtils.dp2px(rightLayout.getContext(), 8);
					int pl = UIUtils.dp2px(rightLayout.getContext(), 16);
					imageView.setPadding(pl, p, pl, p);

					rightLayout.addView(imageView);
				}
				else if (!TextUtils.isEmpty(menuItem.getBtnText()))
				{
					// Passing rightLayout as root attaches the inflated view to it; the layout's
					// root must be a TextView for the cast in the binding loop.
					LayoutInflater.from(rightLayout.getContext()).inflate(R.layout.textview_player_top, rightLayout);
				}
			}
		}

		// Example: shown items [icon A, text B] yield an ImageView then a TextView, and a later
		// tap on child 1 reports B.
		for (int i = 0; i < shownMenuItems.size(); i++)
		{
			BaseMenuItem menuItem = shownMenuItems.get(i);
			View itemView = rightLayout.getChildAt(i);

			if (menuItem.getIconResId() != 0)
			{
				ImageView imageView = (ImageView) itemView;
				imageView.setImageResource(menuItem.getIconResId());
			}
			else if (!TextUtils.isEmpty(menuItem.getBtnText()))
			{
				TextView textView = (TextView) itemView;
				textView.setText(menuItem.getBtnText());
			}
			itemView.setContentDescription(menuItem.getContentDesc());

			itemView.setOnClickListener(rightBtnClickListener);
		}
	}

	private View.OnClickListener rightBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int index = rightLayout.indexOfChild(v);
			if (onTopEventListener != null)
			{
				onTopEventListener.onItemClicked(v, shownMenuItems.get(index));
			}
		}
	};

	void setOnTopEventListener(OnTopEventListener onTopEventListener)
	{
		this.onTopEventListener = onTopEventListener;
	}

	@Override
	public void show()
	{
		rootView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide()
	{
		rootView.setVisibility(View.GONE);
	}

	@Override
	public boolean isShown()
	{
		return rootView.getVisibility() == View.VISIBLE;
	}

	public void setTitle(String title, String titleCh)
	{
		nameBTV.setText(title, titleCh);
	}

	void onOrientationChanged(int orientation)
	{
		// INVISIBLE keeps the title's and back button's space in the layout, unlike GONE.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			nameBTV.setVisibility(View.INVISIBLE);
			backBtnView.setVisibility(View.INVISIBLE);
		}
		else
		{
			nameBTV.setVisibility(View.VISIBLE);
			backBtnView.setVisibility(View.VISIBLE);
		}

		// Landscape-only items depend on orientation, so the row is filtered again.
		refreshBtnItem();
	}

	interface OnTopEventListener
	{
		void onItemClicked(View v, BaseMenuItem menuItem);

		void onBackClicked();
	}
}
