// Replacement for SmartRefreshLayout's SmartRefreshLayout: pull-down refresh (through SwipeRefreshLayout) and
// load-more when the RecyclerView inside is scrolled to its end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private OnLoadmoreListener loadmoreListener;
    private boolean loadingMore;
    private boolean loadmoreFinished;
    private RecyclerView scrollTarget;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fully qualified: the inherited SwipeRefreshLayout.OnRefreshListener would hide an import.
    public void setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.loadmoreListener = listener;
        watchScrollTarget();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchScrollTarget();
    }

    private void watchScrollTarget() {
        if (scrollTarget != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a RecyclerView among the direct children is watched, so other content such as a
            // ListView never triggers load-more here, unlike in the library's layout.
            if (child instanceof RecyclerView) {
                scrollTarget = (RecyclerView) child;
                scrollTarget.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            startLoadmore();
                        }
                    }
                });
                return;
            }
        }
    }

    private void startLoadmore() {
        if (loadmoreListener == null || loadingMore || loadmoreFinished || isRefreshing()) {
            return;
        }
        // The library's layout shows a footer while more loads, but this stub shows none and only
        // sets the flag.
        loadingMore = true;
        loadmoreListener.onLoadmore(this);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        setRefreshing(false);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore(boolean success) {
        loadingMore = false;
        return this;
    }

    /** Once finished, scrolling to the end no longer asks for more. */
    @Override
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }
}
