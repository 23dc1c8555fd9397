/*
 * A list of beans plus a type class and an enabled flag, forming the unit passed to a BatchSink.
 * ReportManager uses the type to pick the report URL and signing method. The enabled flag decides
 * whether a failed send is queued for retry.
 */
package com.dalnorix.data.acquisition.manager2.report;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.error.ErrorRecord;
import com.dalnorix.data.acquisition.manager2.ErrorQueue;

import java.util.List;

public class ReportItem {
    protected List<BaseBean_SDKPrivate> data;
    protected Class type;
    protected boolean enabled = true;

    public ReportItem() {
    }

    public ReportItem(List<BaseBean_SDKPrivate> data, Class type, boolean enabled) {
        this.data = data;
        this.type = type;
        this.enabled = enabled;
    }

    public List<BaseBean_SDKPrivate> getData() {
        return data;
    }

    public Class getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Queues the whole item as one ErrorRecord of its type and data; the retry paths use this.
     */
    public void report(ErrorQueue sender) {
        sender.add(new ErrorRecord(getType(), getData()));
    }
}
