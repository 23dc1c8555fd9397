/*
 * Wraps one Request2 so it can be queued: enqueue passes this call and the callback to the
 * HttpManager singleton, and getRequest exposes the wrapped request.
 */
package com.dalnorix.data.acquisition.http.request;

import com.dalnorix.data.acquisition.http.HttpManager;
import com.dalnorix.data.acquisition.http.callback.ResponseCallback;

public class Call2<T> {

    private Request2 request;

    public Call2(Request2 request) {
        this.request = request;
    }

    public void enqueue(ResponseCallback<T> callback) {
        HttpManager.getInstance().enqueue(this, callback);
    }

    public Request2 getRequest() {
        return request;
    }
}
