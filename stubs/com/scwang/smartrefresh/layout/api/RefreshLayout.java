// Replacement for SmartRefreshLayout's RefreshLayout: the layout as handed to its listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadmore(boolean success);

    RefreshLayout setLoadmoreFinished(boolean finished);
}
