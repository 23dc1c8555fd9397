package com.dalnorix.data.acquisition.manager2.page;

import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanInternal.PerformanceBean_SDKPrivate;

/**
 * Read-only view of a page tracker, used by the managers to query page state.
 */
public interface ISTCPageInternal {
    IPageData getData();

    String getPageSid();

    PerformanceBean_SDKPrivate getReadyData();

    PerformanceBean_SDKPrivate getLoadedData();
}
