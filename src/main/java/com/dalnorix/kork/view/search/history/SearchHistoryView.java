/*
 * Shows search history strings in a RecyclerView under a flexbox layout manager, each row with a
 * delete icon that appears only in delete mode. setData swaps in a new list through a DiffUtil
 * diff, so only changed rows get update notifications. setEnableDelete rebinds every row when the
 * mode flips. A tap reports the row's position, its string and the current mode, leaving the
 * listener to decide between searching and deleting.
 */
package com.dalnorix.kork.view.search.history;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.valsarex.kanku.R;

import java.util.List;

public class SearchHistoryView extends RecyclerView
{

	private BaseQuickAdapter<String, BaseViewHolder> adapter;

	private OnItemClickListener onItemClickListener;

	private boolean isEnableDelete = false;

	public SearchHistoryView(Context context)
	{
		super(context);

		init();
	}

	public SearchHistoryView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public SearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Every constructor ends here, so the view is set up however it is created.
	 */
	private void init()
	{
		setLayoutManager(new FlexboxLayoutManager(getContext(), 1));
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history_view)
		{
			@Override
			protected void convert(BaseViewHolder helper, String item)
			{
				TextView tv = helper.getView(R.id.tv);
				ImageView deleteIV = helper.getView(R.id.iv_delete);

				tv.setText(item);
				// Read at bind time, so a mode change shows only once rows are rebound.
				deleteIV.setVisibility(isEnableDelete ? View.VISIBLE : View.GONE);
			}
		};
		setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position)
			{
				if (onItemClickListener != null)
				{
					onItemClickListener.onItemClicked(position, (String) adapter.getItem(position), isEnableDelete);
				}
			}
		});
	}

	public void setData(final List<String> strings)
	{
		// Refers to the adapter's own data list; the diff below runs synchronously while it still
		// holds the old rows, before the clear further down.
		final List<String> oldL = adapter.getData();

		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback()
		{
			@Override
			public int getOldListSize()
			{
				return oldL.size();
			}

			@Override
			public int getNewListSize()
			{
				return strings.size();
			}

			@Override
			public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
			{
				// Equal strings count as the same row, so old entries must be non-null. For
				// example, old [a, b, c] to new [b, c, d] gives one removal at 0 and one insertion
				// at the end.
				return oldL.get(oldItemPosition).equals(strings.get(newItemPosition));
			}

			@Override
			public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
			{
				return oldL.get(oldItemPosition).equals(strings.get(newItemPosition));
			}
		}, false);
		adapter.getData().clear();
		adapter.getData().addAll(strings);
		diffResult.dispatchUpdatesTo(adapter);
	}

	public void setEnableDelete(boolean enableDelete)
	{
		if (this.isEnableDelete != enableDelete)
		{
			this.isEnableDelete = enableDelete;
			// Rebinds every row so convert re-reads the flag.
			adapter.notifyItemRangeChanged(0, adapter.getItemCount());
		}
	}

	public boolean isEnableDelete()
	{
		return isEnableDelete;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener
	{

		void onItemClicked(int position, String item, boolean isEnableDelete);

	}

}
