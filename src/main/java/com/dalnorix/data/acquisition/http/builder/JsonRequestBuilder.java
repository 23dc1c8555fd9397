/*
 * Builds JSON POST calls: the inherited url, tag, headers and params, plus the JSON string, go
 * into a JsonRequest whose newCall yields the Call2.
 */
package com.dalnorix.data.acquisition.http.builder;

import com.dalnorix.data.acquisition.http.request.Call2;
import com.dalnorix.data.acquisition.http.request.JsonRequest;

public class JsonRequestBuilder extends RequestBuilder<JsonRequestBuilder> {
    private String json;

    public JsonRequestBuilder setJson(String json) {
        this.json = json;
        return this;
    }

    public Call2 build() {
        return new JsonRequest(url, tag, headers, params, json).newCall();
    }
}
