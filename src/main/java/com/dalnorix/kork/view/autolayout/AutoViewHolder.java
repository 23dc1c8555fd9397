/*
 * Holds a list row for BaseViewHolder and runs AutoUtils.auto on the row view once, when the
 * holder is created.
 */
package com.dalnorix.kork.view.autolayout;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 自适应布局Viewholder适配
 */
public class AutoViewHolder extends BaseViewHolder {
    public AutoViewHolder(View view) {
        super(view);
        AutoUtils.auto(view);
    }
}
