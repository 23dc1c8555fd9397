package com.dalnorix.data.acquisition.http.impl;

import com.dalnorix.data.acquisition.http.callback.ResponseCallback;

/**
 * This callback uses the raw type, so parse returns Object and onSuccess receives the response
 * text itself.
 */
public abstract class StringCallback extends ResponseCallback {

    /**
     * Parsing is the identity: the text passes through unchanged, including null or empty.
     */
    @Override
    public Object parse(String s) {
        return identity(s);
    }

    public String identity(String t) {
        return t;
    }
}
