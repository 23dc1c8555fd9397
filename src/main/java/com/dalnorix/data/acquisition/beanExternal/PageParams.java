package com.dalnorix.data.acquisition.beanExternal;

/**
 * A page's id, the source name its events carry, and the content it shows.
 */
public class PageParams {
    private String pageId;
    private String eventSource;
    private PageEventValue eventValue;

    public PageParams(String pageId, String eventSource, PageEventValue eventValue) {
        this.pageId = pageId;
        this.eventSource = eventSource;
        this.eventValue = eventValue;
    }

    public String getPageId() {
        return pageId;
    }

    public String getEventSource() {
        return eventSource;
    }

    public PageEventValue getEventValue() {
        return eventValue;
    }
}
