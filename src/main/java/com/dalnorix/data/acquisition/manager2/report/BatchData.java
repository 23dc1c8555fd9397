/*
 * Accumulates report items into one batch tagged with a single type, keeping both the original
 * items and a flat list of all their beans. ReportManager appends to it and sends a copy when it
 * flushes. On app exit it reports the child items one by one to the error queue instead.
 */
package com.dalnorix.data.acquisition.manager2.report;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.manager2.ErrorQueue;

import java.util.ArrayList;

public class BatchData extends ReportItem {
    ArrayList<ReportItem> items = new ArrayList<>();

    public BatchData(Class type) {
        data = new ArrayList<>();
        this.type = type;
    }

    // returns false once the batch holds 20 or more beans
    public boolean append(ReportItem bean) {
        items.add(bean);
        for (BaseBean_SDKPrivate item : bean.getData()) {
            getData().add(item);
        }
        return getData().size() < 20;
    }

    /**
     * Reports each enabled child item separately rather than the combined bean list, so each keeps
     * its own type.
     */
    @Override
    public void report(ErrorQueue sender) {
        for (ReportItem item : items) {
            if (item.isEnabled()) {
                item.report(sender);
            }
        }
    }

    public void clear2() {
        items.clear();
        getData().clear();
    }

    /**
     * Shallow copy: new lists holding the same item and bean objects, so clearing this batch
     * afterwards leaves the copy intact.
     */
    public BatchData copy() {
        BatchData newData = new BatchData(getType());
        newData.items.addAll(items);

        newData.getData().addAll(getData());
        return newData;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
