/*
 * Describes one user action: session and page ids, the event's name, source, target and time as
 * strings, plus a map of extra values. Fields are filled through setters after construction, and
 * values can be merged in over several calls.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A user action: opening a page, or an event the app reports (ads, search, pay, recommendations).
 */
public class UserActionBean_SDKPrivate extends BaseBean_SDKPrivate {
    private String session_id;
    private String page_sid;
    private String event_name;
    private String event_source;
    private String event_target;
    private String event_time;
    /**
     * Starts as an empty map, never null, so merges need no check.
     */
    private HashMap<String, Object> event_value = new HashMap<>();

    public UserActionBean_SDKPrivate(DataAcquisitionManager dataStore) {
        super(dataStore);
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setEvent_source(String event_source) {
        this.event_source = event_source;
    }

    public void setEvent_target(String event_target) {
        this.event_target = event_target;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    /**
     * Copies entries: a repeated key takes the newer value, and a null map changes nothing.
     */
    public void putEventValueAll(Map<String, Object> value) {
        if (value != null) {
            event_value.putAll(value);
        }
    }
}
