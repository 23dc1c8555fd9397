/*
 * Builds a bottom navigation bar as a horizontal LinearLayout of BottomItemView tabs that share
 * the width equally. addTab appends a tab whose click calls setSelectedPosition. That method
 * checks the chosen tab, unchecks all the others, and notifies the listener only when the
 * selection really changes.
 */
package com.dalnorix.kork.view.bottombar;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 底部导航栏
 */
public class BottomBarView extends LinearLayout {
    /**
     * -1 means nothing is selected yet, so the first valid selection, including 0, counts as a
     * change.
     */
    private int currSelected = -1;
    private OnSelectedListener onSelectedListener;

    public BottomBarView(Context context) {
        super(context);
    }

    public BottomBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void addTab(CharSequence title, @DrawableRes int iconResId, CharSequence contentDescription) {
        BottomItemView itemView = new BottomItemView(getContext());
        itemView.setContentDescription(contentDescription);
        // The tag is the tab's index, equal to the child count before adding; it stays correct as
        // long as tabs are only appended.
        itemView.setTag(getChildCount());

        // Width 0 with weight 1 splits the bar evenly; for example, four tabs each take a quarter.
        LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1);
        addView(itemView, lpChild);

        itemView.getTextView().setText(title);
        itemView.getCheckStateImageView().setImageResource(iconResId);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                setSelectedPosition(position);
            }
        });
    }

    @Nullable
    public BottomItemView getTabView(int index) {
        // The cast expects every child to come from addTab; an out-of-range index returns null.
        return (BottomItemView) getChildAt(index);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored and leave the selection and the listener untouched.
        if (position < 0 || position >= getChildCount()) {
            return;
        }

        // Selecting the current tab again does nothing, so the listener is not called twice.
        if (currSelected != position) {
            currSelected = position;

            for (int i = 0; i < getChildCount(); i++) {
                BottomItemView itemView = (BottomItemView) getChildAt(i);
                itemView.setChecked(i == currSelected);
            }

            if (onSelectedListener != null) {
                onSelectedListener.onSelected(currSelected);
            }
        }
    }

    public interface OnSelectedListener {
        void onSelected(int position);
    }
}
