/*
 * A Request2 fixed to POST with a UTF-8 JSON content type, carrying the given string as its body.
 */
package com.dalnorix.data.acquisition.http.request;

import java.util.Map;

public class JsonRequest extends Request2 {

    public JsonRequest(String url, Object tag, Map<String, String> headers, Map<String, String> params, String json) {
        super(url, tag, headers, params, "application/json; charset=utf-8", "POST");
        this.body = json;
    }
}
