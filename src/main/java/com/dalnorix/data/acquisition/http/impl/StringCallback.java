package com.dalnorix.data.acquisition.http.impl;

import com.dalnorix.data.acquisition.http.callback.ResponseCallback;

/**
 * A callback for text answers: onSuccess receives the response text itself.
 */
public abstract class StringCallback extends ResponseCallback<String> {

    /**
     * Parsing is the identity: the text passes through unchanged, including null or empty.
     */
    @Override
    public String parse(String s) {
        return identity(s);
    }

    public String identity(String t) {
        return t;
    }
}
