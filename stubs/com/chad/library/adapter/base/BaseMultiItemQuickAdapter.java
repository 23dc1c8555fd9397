// Replacement for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter: one layout per row type.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Throws at once for an unregistered type, where the library returns -404 and inflation
        // fails later.
        int layout = layouts.get(viewType, -1);
        if (layout == -1) {
            throw new IllegalStateException("No layout added for item type " + viewType);
        }
        return layout;
    }
}
