/*
 * Records a single user event: a name, source, target and optional key/value map from the caller,
 * stamped at construction with the current session id, the wall-clock time and a newly generated
 * page_sid. The base fields come from BaseBean's snapshot. Every field declared here has a setter,
 * so callers may overwrite any of these values after construction.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.state.AcquisitionContext;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.Map;

public class EventBean extends BaseBean {
    private String session_id;
    private String page_sid;
    private String event_name;
    private String event_source;
    private String event_target;
    private long event_time; //时间戳
    /**
     * The constructor does not set this, so it stays null until setEventId is called.
     */
    private String eventId;

    private Map<String, String> event_value;

    public EventBean(String event_name, String event_source, String event_target, Map<String, String> event_value) {
        super();
        session_id = AcquisitionContext.getInstance().getState().getSessionId();

        // A null name, source or target becomes an empty string, while event_value is kept as
        // passed, null included.
        this.event_source = (null == event_source) ? "" : event_source;
        this.event_name = (null == event_name) ? "" : event_name;
        this.event_value = event_value;

        // Milliseconds since the Unix epoch at construction time.
        event_time = System.currentTimeMillis();

        // A fresh UUID for each event, not a value read from the acquisition state.
        page_sid = Tools.getUUID();
        this.event_target = (null == event_target) ? "" : event_target;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPage_sid() {
        return page_sid;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_source() {
        return event_source;
    }

    public void setEvent_source(String event_source) {
        this.event_source = event_source;
    }

    public String getEvent_target() {
        return event_target;
    }

    public void setEvent_target(String event_target) {
        this.event_target = event_target;
    }

    public long getEvent_time() {
        return event_time;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Map<String, String> getEvent_value() {
        return event_value;
    }

    public void setEvent_value(Map<String, String> event_value) {
        this.event_value = event_value;
    }
}
