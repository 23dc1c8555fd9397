/*
 * Fetches a video's point value and promotion list over HTTP and hands the result to a
 * two-argument callback, result first and error second. getPointAndPromotion builds a GET URL from
 * a global parameter and queues it on OkHttp. The response handler unwraps a state/data envelope
 * and decodes the data into PointPromotion. Network outcomes reach the callback through
 * callbackMainThread on the Android main thread. A missing URL is reported at once on the calling
 * thread.
 */
package com.dalnorix.kork.module;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dalnorix.kork.entity.WebVideoParam;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.action.Action2;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PointPromotionService {

    private Gson gson;
    private Handler handler;

    /**
     * Decoded by Gson from the envelope's data element, so field names must match the JSON keys.
     */
    public static class PointPromotion {
        public String video_point;
        public List<WebVideoParam.PromotionBean> promotion;
    }

    public PointPromotionService () {
        handler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    public void getPointAndPromotion (String vid, final Action2<PointPromotion, Exception> callback) {
        OkHttpClient client = new OkHttpClient();

        // HttpUrl.parse returns null for a null or malformed value, so a missing config entry
        // fails here before any request is made.
        HttpUrl httpUrl = HttpUrl.parse(ConstantUtils.getGlobalParams("mobile_get_point_promotion_addr"));

        if (httpUrl == null) {
            callback.call(null, new Exception("N1 has not get_point_url"));
            return;
        }

        // addQueryParameter percent-encodes the values, so a vid with spaces or symbols is sent
        // intact.
        httpUrl = httpUrl.newBuilder()
                .addQueryParameter("key", "getpoint")
                .addQueryParameter("vid", vid)
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackMainThread(null, e, callback);

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The HTTP status code is not inspected; a body that does not parse, or an
                    // empty body that yields a null Resp, fails and lands in the catch blocks
                    // below.
                    Resp resp = gson.fromJson(response.body().string(), Resp.class);
                    // State 0 is the only success value; other states report the raw data text in
                    // the exception message.
                    if (resp.state == 0) {
                        PointPromotion pointPromotion = gson.fromJson(resp.data, PointPromotion.class);
                        callbackMainThread(pointPromotion, null, callback);
                    } else {
                        callbackMainThread(null, new Exception("state != 0, data " + resp.data), callback);
                    }
                } catch (IOException e) {
                    callbackMainThread(null, e, callback);
                    // The caller is told first, then the IOException is rethrown to OkHttp.
                    throw e;
                } catch (Exception e) {
                    callbackMainThread(null, e, callback);
                } finally {
                    // Closes the response whichever branch ran, releasing the connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Posting through the main-looper Handler lets callers touch views directly from the callback.
     */
    private void callbackMainThread (PointPromotion resp, Exception e, final Action2<PointPromotion, Exception> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.call(resp, e);
            }
        });
    }

    /**
     * Keeping data as a JsonElement allows a second, typed decode on success and a readable dump
     * on failure.
     */
    private static class Resp {
        int state;
        JsonElement data;
    }

}
