// Replacement for flexbox-layout's FlexboxLayoutManager: a RecyclerView layout manager that places items in
// rows wrapping onto new lines, scrolling vertically. Only the row directions are supported.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The library's manager supports scrollToPosition, but this stub does not override it, so asking
 * to scroll to an item does nothing.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private final boolean reverse;
    private int scrollOffset;
    private int contentHeight;

    /**
     * @param flexDirection 0 for a row that starts at the text start, 1 for a reversed row (starting at the
     *                      text end)
     */
    public FlexboxLayoutManager(Context context, int flexDirection) {
        // The library's manager also accepts the column directions 2 and 3, but this stub throws
        // for them.
        if (flexDirection != 0 && flexDirection != 1) {
            throw new IllegalArgumentException("Only row directions (0, 1) are supported: " + flexDirection);
        }
        this.reverse = flexDirection == 1;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        boolean fromRight = reverse != (getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL);
        int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int top = 0;
        // Every item is laid out; the lists shown with this manager are short.
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + w > maxLineWidth) {
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            int left = fromRight ? getWidth() - getPaddingRight() - lineWidth - w : getPaddingLeft() + lineWidth;
            int itemTop = getPaddingTop() + top;
            layoutDecoratedWithMargins(view, left, itemTop, left + w, itemTop + h);
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        contentHeight = top + lineHeight;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        offsetChildrenVertical(-scrollOffset);
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollOffset + dy, maxScroll()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
