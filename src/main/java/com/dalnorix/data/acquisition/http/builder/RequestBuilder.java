/*
 * Holds the request fields shared by the builders. The type parameter is the concrete builder, so
 * setUrl returns that builder for chaining.
 */
package com.dalnorix.data.acquisition.http.builder;

import java.util.Map;

public abstract class RequestBuilder<T> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }
}
