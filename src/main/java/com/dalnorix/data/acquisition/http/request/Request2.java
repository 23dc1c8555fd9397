/*
 * Describes one HTTP request: url, tag, headers, params, content type, method and an optional
 * body. The constructor sets all of these except the body, which subclasses fill in, as
 * JsonRequest does. newCall wraps the request in a Call2 for queuing, and the getters expose the
 * url, content type, method and body.
 */
package com.dalnorix.data.acquisition.http.request;

import java.util.Map;

public abstract class Request2 {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected String contentType = "text/html; charset=utf-8";
    protected String method;

    /**
     * Null unless a subclass assigns it after calling the constructor, as JsonRequest does with
     * its JSON string.
     */
    protected String body;

    public Request2(String url, Object tag, Map<String, String> headers, Map<String, String> params, String contentType, String method) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;
        this.contentType = contentType;
        this.method = method;
    }

    /**
     * Each call returns a new Call2 around this same request object, so several calls share one
     * request's fields.
     */
    public Call2 newCall() {
        return new Call2<>(this);
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }
}
