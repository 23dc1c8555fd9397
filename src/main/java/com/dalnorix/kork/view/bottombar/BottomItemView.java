/*
 * Builds one bottom-bar tab in code: a centred vertical stack of a 24dp square CheckStateImageView
 * over an 11sp label. setChecked sets the icon's checked state and the label's selected state
 * together. Drawables and text colours keyed to those states therefore switch at the same time.
 */
package com.dalnorix.kork.view.bottombar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the bottom bar: an icon over a label, both showing the checked state.
 */
public class BottomItemView extends LinearLayout {
    private final CheckStateImageView checkStateImageView;
    private final TextView textView;

    public BottomItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        checkStateImageView = new CheckStateImageView(context);
        // 24dp in pixels, for example 48 at density 2.0. The cast drops any fraction.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        addView(checkStateImageView, new LayoutParams(iconSize, iconSize));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public CheckStateImageView getCheckStateImageView() {
        return checkStateImageView;
    }

    public void setChecked(boolean checked) {
        checkStateImageView.setChecked(checked);
        textView.setSelected(checked);
    }
}
