// Replacement for org.pinwheel.agility (unavailable): refresh and paging events of a SwipeGridView.
package org.pinwheel.agility.view.swiperefresh;

import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Set as both refresh and scroll listener of a SwipeGridView. Turns a pull-down into
 * onLoading(TYPE_REFRESH), and a pull-up or a scroll into the last lines into a load-more
 * (TYPE_PULL_UP, TYPE_AUTO_LOAD), one load at a time until onLoadComplete.
 */
public class SwipeEventHelper implements AbsSwipeView.OnRefreshListener, AbsListView.OnScrollListener {

    public static final int TYPE_AUTO_LOAD = 0;
    public static final int TYPE_PULL_UP = 16;
    public static final int TYPE_REFRESH = 17;

    public interface OnSwipeAdapter {
        void onLoading(int type);
    }

    private final SwipeGridView swipeView;
    private final OnSwipeAdapter adapter;
    private int loadingMoreInLastLine = 1;
    private boolean loading;
    private boolean noMore;

    public SwipeEventHelper(SwipeGridView swipeView, OnSwipeAdapter adapter) {
        this.swipeView = swipeView;
        this.adapter = adapter;
    }

    /** @param lines load more once the last visible item is within this many rows of the end */
    public void setLoadingMoreInLastLine(int lines) {
        loadingMoreInLastLine = lines;
    }

    /** Ends the running load; with noMore true, load-more stops until the next refresh. */
    public void onLoadComplete(boolean noMore) {
        loading = false;
        this.noMore = noMore;
        swipeView.setHasMoreData(!noMore);
        swipeView.onPullDownRefreshCompleteAndUpdateTime();
        swipeView.onPullUpRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh() {
        loading = true;
        noMore = false;
        adapter.onLoading(TYPE_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        if (loading) {
            return;
        }
        if (noMore) {
            swipeView.onPullUpRefreshComplete();
            return;
        }
        loading = true;
        adapter.onLoading(TYPE_PULL_UP);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading || noMore || totalItemCount == 0 || loadingMoreInLastLine <= 0) {
            return;
        }
        int columns = view instanceof GridView ? Math.max(1, ((GridView) view).getNumColumns()) : 1;
        if (firstVisibleItem + visibleItemCount >= totalItemCount - loadingMoreInLastLine * columns) {
            loading = true;
            adapter.onLoading(TYPE_AUTO_LOAD);
        }
    }
}
