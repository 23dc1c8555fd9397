// Replacement for org.pinwheel.agility (unavailable): HttpClientAgent over OkHttp 3.
package org.pinwheel.agility.net;

import android.os.Handler;
import android.os.Looper;

import org.pinwheel.agility.net.parser.IDataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs each request on one of its worker threads: onRequestPrepare, the GET (tried again up to the
 * request's retryTime on I/O failure), onRequestResponse and the parser; the result is then posted
 * to the main thread.
 */
public class OkHttpAgent extends HttpClientAgent {

    private static final int DEFAULT_MAX_REQUESTS = 5;

    private final OkHttpClient client;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Task> tasks = new HashSet<>();

    public OkHttpAgent() {
        this(DEFAULT_MAX_REQUESTS);
    }

    /**
     * @param maxRequests how many requests run at once
     */
    public OkHttpAgent(int maxRequests) {
        maxRequests = Math.max(1, maxRequests);
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        executor = new ThreadPoolExecutor(maxRequests, maxRequests, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "OkHttpAgent");
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void enqueue(Request request) {
        Task task = new Task(request);
        synchronized (tasks) {
            tasks.add(task);
        }
        executor.execute(task);
    }

    @Override
    public void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        for (Task task : snapshot()) {
            if (tag.equals(task.request.getTag())) {
                task.cancel();
            }
        }
    }

    @Override
    public void release() {
        for (Task task : snapshot()) {
            task.cancel();
        }
        executor.shutdownNow();
        client.dispatcher().cancelAll();
        client.connectionPool().evictAll();
    }

    private List<Task> snapshot() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    private final class Task implements Runnable {
        final Request request;
        volatile boolean canceled;
        volatile Call call;

        Task(Request request) {
            this.request = request;
        }

        void cancel() {
            canceled = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public void run() {
            try {
                execute();
            } finally {
                synchronized (tasks) {
                    tasks.remove(this);
                }
            }
        }

        @SuppressWarnings("unchecked")
        private void execute() {
            final OnRequestAdapter<Object> adapter = (OnRequestAdapter<Object>) request.getRequestAdapter();
            final IDataParser<Object> parser = (IDataParser<Object>) request.getResponseParser();
            if (canceled || (adapter != null && adapter.onRequestPrepare(request))) {
                return;
            }
            Object result = null;
            Exception error = null;
            Response response = null;
            try {
                response = call();
                if (adapter != null && adapter.onRequestResponse(response)) {
                    return;
                }
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                if (parser != null) {
                    parser.parse(response.body().byteStream());
                    result = parser.getResult();
                }
            } catch (Exception e) {
                error = e;
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            if (adapter == null || canceled) {
                return;
            }
            final Object data = result;
            final Exception e = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        return;
                    }
                    if (e == null) {
                        adapter.onDeliverSuccess(data);
                    } else {
                        adapter.onDeliverError(e);
                    }
                }
            });
        }

        private Response call() throws IOException {
            OkHttpClient http = client;
            if (request.getTimeOut() > 0) {
                http = client.newBuilder()
                        .connectTimeout(request.getTimeOut(), TimeUnit.SECONDS)
                        .readTimeout(request.getTimeOut(), TimeUnit.SECONDS)
                        .writeTimeout(request.getTimeOut(), TimeUnit.SECONDS)
                        .build();
            }
            okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                    .url(request.getUrl())
                    .tag(request.getTag())
                    .get()
                    .build();
            IOException last = null;
            for (int i = 0; i <= request.getRetryTime(); i++) {
                if (canceled) {
                    break;
                }
                call = http.newCall(httpRequest);
                try {
                    return call.execute();
                } catch (IOException e) {
                    last = e;
                }
            }
            throw last != null ? last : new IOException("Canceled");
        }
    }
}
