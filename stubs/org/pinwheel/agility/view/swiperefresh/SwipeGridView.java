// Replacement for org.pinwheel.agility (unavailable): a GridView with pull-down refresh and pull-up load-more.
package org.pinwheel.agility.view.swiperefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Wraps a GridView made by createRefreshableView and passes the adapter, item-click, long-click
 * and scroll listeners straight to it, so callers reach the grid only through these setters.
 */
public class SwipeGridView extends AbsSwipeView<GridView> {

    public SwipeGridView(Context context) {
        this(context, null);
    }

    public SwipeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * Sets the column count and a plain look: no selector highlight, no over-scroll glow, no fading
     * edge.
     */
    public void setNumColumnsAndNormalStyle(int numColumns) {
        GridView grid = getRefreshableView();
        grid.setNumColumns(numColumns);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setCacheColorHint(Color.TRANSPARENT);
        grid.setOverScrollMode(OVER_SCROLL_NEVER);
        grid.setVerticalFadingEdgeEnabled(false);
    }
}
