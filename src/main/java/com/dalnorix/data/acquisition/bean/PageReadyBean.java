package com.dalnorix.data.acquisition.bean;

/**
 * A loaded page's content plus its page type and the source its events carry.
 */
public class PageReadyBean extends PageLoadedBean {
    private String page_type = "";
    private String event_source = "";

    public String getPage_type() {
        return page_type;
    }

    public String getEvent_source() {
        return event_source;
    }
}
