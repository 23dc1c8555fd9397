/*
 * Hooks for a call's outcome: parse turns response text into T, onSuccess takes the result and
 * onError takes an exception.
 */
package com.dalnorix.data.acquisition.http.callback;

public abstract class ResponseCallback<T> {
    public abstract T parse(String s);

    public abstract void onSuccess(T t);

    public abstract void onError(Exception e);
}
