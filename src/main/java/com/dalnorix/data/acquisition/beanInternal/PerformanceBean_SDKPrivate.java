/*
 * Describes one page timing event: session and page ids, the event's name, source, target, time
 * and duration as strings, plus a map of extra values. Fields are set one by one after
 * construction, and event values can be merged in over several calls.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * How long a page took to get ready or loaded.
 */
public class PerformanceBean_SDKPrivate extends BaseBean_SDKPrivate {
    private String session_id;
    private String page_sid;
    private String p_event_name;
    private String p_event_source;
    private String p_event_target;
    private String p_event_time;
    private String p_event_duration;
    /**
     * Starts as an empty map rather than null, so putEventValueAll can always add to it.
     */
    private HashMap<String, Object> p_event_value = new HashMap<>();

    public PerformanceBean_SDKPrivate(DataAcquisitionManager dataStore) {
        super(dataStore);
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public void setP_event_name(String p_event_name) {
        this.p_event_name = p_event_name;
    }

    public void setP_event_source(String p_event_source) {
        this.p_event_source = p_event_source;
    }

    public void setP_event_target(String p_event_target) {
        this.p_event_target = p_event_target;
    }

    public void setP_event_time(String p_event_time) {
        this.p_event_time = p_event_time;
    }

    public void setP_event_duration(String p_event_duration) {
        this.p_event_duration = p_event_duration;
    }

    /**
     * Copies the entries, so later additions to the caller's map don't appear here; a key already
     * present is overwritten, and a null map is ignored.
     */
    public void putEventValueAll(Map<String, Object> value) {
        if (value != null) {
            p_event_value.putAll(value);
        }
    }
}
