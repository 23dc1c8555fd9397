/*
 * Turns a Request2 into an OkHttp request and runs it asynchronously on one shared client,
 * answering through the ResponseCallback. Errors while building the request go to onError at once,
 * on the calling thread; later outcomes arrive on OkHttp's threads.
 */
package com.dalnorix.data.acquisition.http;

import com.dalnorix.data.acquisition.http.callback.ResponseCallback;
import com.dalnorix.data.acquisition.http.request.Call2;
import com.dalnorix.data.acquisition.http.request.Request2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs calls on OkHttp's threads. An answer other than 2xx, like a failed connection, goes to
 * onError; a 2xx body is parsed by the callback and handed to onSuccess.
 */
public class HttpManager {
    private static final HttpManager instance = new HttpManager();
    /**
     * One client for every request, with 15-second connect and read timeouts; a server slower than
     * that ends in onFailure and so in onError.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static HttpManager getInstance() {
        return instance;
    }

    public void enqueue(Call2 call, final ResponseCallback callback) {
        Request2 request = call.getRequest();
        Request httpRequest;
        try {
            // GET gets no body, since OkHttp refuses one for GET; other methods send the body, or
            // an empty string when it is null, under the request's content type.
            RequestBody body = "GET".equals(request.getMethod()) ? null : RequestBody.create(
                    MediaType.parse(request.getContentType()), request.getBody() == null ? "" : request.getBody());
            httpRequest = new Request.Builder().url(request.getUrl()).method(request.getMethod(), body).build();
        } catch (Exception e) {
            // A bad URL, method or content type fails here, before any network call, and is
            // reported through the same onError.
            callback.onError(e);
            return;
        }
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // The body is read before the status check, so error responses are drained
                    // too; the close in finally releases the connection in every case.
                    String text = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        // parse and onSuccess run on OkHttp's callback thread, not the SDK's
                        // worker thread.
                        callback.onSuccess(callback.parse(text));
                    } else {
                        callback.onError(new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    callback.onError(e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
