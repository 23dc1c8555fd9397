/*
 * One memory sample fixed at construction: a data source, a time, the vss, rss, pss and uss sizes,
 * available and total memory, a low-memory flag and a threshold. It has no setters or getters.
 */
package com.dalnorix.data.acquisition.beanInternal;

/**
 * One memory sample; sizes in KB.
 */
public class MemoryInfo_SDKPrivate extends BaseBean_SDKPrivate {
    private String data_source;
    private long time;
    private long vss;
    private long rss;
    private long pss;
    private long uss;
    private long avail_mem;
    private boolean low_memory;
    private long threshold;
    private long total_mem;

    public MemoryInfo_SDKPrivate(String data_source, long time, long vss, long rss, long pss, long uss,
                                 long avail_mem, boolean low_memory, long threshold, long total_mem) {
        this.data_source = data_source;
        this.time = time;
        this.vss = vss;
        this.rss = rss;
        this.pss = pss;
        this.uss = uss;
        this.avail_mem = avail_mem;
        this.low_memory = low_memory;
        this.threshold = threshold;
        this.total_mem = total_mem;
    }
}
