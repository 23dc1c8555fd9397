/*
 * Keeps five pieces of acquisition state as plain get/set properties: the session id, event
 * source, user id, main apk version and last action time. Being Serializable lets the whole object
 * be written out and read back as one.
 */
package com.dalnorix.data.acquisition.beanInternal;

import java.io.Serializable;

/**
 * The acquisition state kept across app starts by AcquisitionContext's global storage.
 */
public class GlobalDetect_SDKPrivate implements Serializable {
    /**
     * Strings start empty rather than null, so the getters return no null until a setter stores
     * one.
     */
    private String session_id = "";
    private String event_source = "";
    private String user_id = "";
    private String main_apk_version = "";
    /**
     * -1 is the value before any setter call, which tells "never set" apart from a stored time.
     */
    private long last_action_time = -1;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getEvent_source() {
        return event_source;
    }

    public void setEvent_source(String event_source) {
        this.event_source = event_source;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMain_apk_version() {
        return main_apk_version;
    }

    public void setMain_apk_version(String main_apk_version) {
        this.main_apk_version = main_apk_version;
    }

    public long getLast_action_time() {
        return last_action_time;
    }

    public void setLast_action_time(long last_action_time) {
        this.last_action_time = last_action_time;
    }
}
