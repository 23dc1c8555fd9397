/*
 * Callback for clicks and long clicks on an item, given its group, view, model and position.
 */
package com.dalnorix.kork.view;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup group, View convertView, T model, int position);
    boolean onItemLongClick(ViewGroup group, View convertView, T model, int position);
}
