package com.dalnorix.data.acquisition.http;

import com.dalnorix.data.acquisition.http.builder.JsonRequestBuilder;

/**
 * Entry to the SDK's HTTP requests: JSON POSTs built by JsonRequestBuilder, run by HttpManager.
 */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public JsonRequestBuilder newRequest() {
        return new JsonRequestBuilder();
    }
}
