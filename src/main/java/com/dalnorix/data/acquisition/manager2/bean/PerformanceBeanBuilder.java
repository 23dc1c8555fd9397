/*
 * Builds a performance report bean for a timed page operation. The caller records
 * System.nanoTime() as startNanos when the operation begins. At build time the elapsed time is
 * turned into milliseconds and combined with the page's ready-event values, its event source, and
 * the given page session id and event name.
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanInternal.PerformanceBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.Map;

/**
 * 用于检测耗时操作，创建PerformanceBean
 *
 */
public class PerformanceBeanBuilder extends BeanBuilder<IPageData, PerformanceBean_SDKPrivate> {
    private String pageSid;
    private String eventName;

    public PerformanceBeanBuilder(
            DataAcquisitionManager session, IPageData source,
            String pageSid, long startNanos, String eventName) {

        super(session, source);
        this.pageSid = pageSid;
        this.startNanos = startNanos;

        this.eventName = eventName;
    }

    private long startNanos;

    @Override
    protected PerformanceBean_SDKPrivate buildBean(DataAcquisitionManager session, IPageData pageData) {
        Map<String, Object> value = Tools.getReadyEventValueBean(pageData);
        PerformanceBean_SDKPrivate bean = new PerformanceBean_SDKPrivate(session);

        bean.setPage_sid(pageSid);
        bean.setP_event_name(eventName);

        bean.setP_event_source(pageData.getPageParams().getEventSource());
        bean.setP_event_target("");
        bean.setP_event_time(String.valueOf(System.currentTimeMillis()));
        // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, truncated: a gap of
        // 250,400,000 ns reports "250".
        bean.setP_event_duration(String.valueOf((System.nanoTime() - startNanos) / 1000000));
        bean.putEventValueAll(value);


        return bean;
    }
}
