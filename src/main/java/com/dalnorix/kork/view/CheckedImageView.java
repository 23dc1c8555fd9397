/*
 * Turns CheckStateImageView into a click toggle. An internal click listener flips the checked
 * state and then calls whatever click listener the app set. setChecked reports only real state
 * changes to an OnCheckedChangeListener.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalnorix.kork.view.bottombar.CheckStateImageView;

/**
 * A checked-state image that toggles when clicked and tells its listener.
 */
public class CheckedImageView extends CheckStateImageView {
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnClickListener onClickListener;

    public CheckedImageView(Context context) {
        this(context, null);
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered on super, because the override below only stores the app's listener, so the
        // app cannot replace the toggle.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle goes through setChecked, so the checked-change listener fires before the
                // app's click listener.
                toggle();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
    }

    @Override
    public void setChecked(boolean checked) {
        // Compared before super.setChecked, since afterwards isChecked already returns the new
        // value. Setting the current state again fires nothing.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedImageView checkedImageView, boolean checked);
    }
}
