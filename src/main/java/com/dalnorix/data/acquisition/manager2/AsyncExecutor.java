/*
 * Lazily creates a single started HandlerThread and a Handler on its looper. execute posts tasks
 * to that Handler, and getLooper lets others, such as BaseMonitor, build their own Handlers on the
 * same thread.
 */
package com.dalnorix.data.acquisition.manager2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's one worker thread. Tasks run one after another, in the order they were posted.
 */
public class AsyncExecutor {
    private static volatile AsyncExecutor instance;
    private final HandlerThread thread;
    private final Handler handler;

    private AsyncExecutor() {
        thread = new HandlerThread("STCBigData");
        // Started before getLooper is called, because HandlerThread returns no looper from a
        // thread that was never started.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static AsyncExecutor getInstance() {
        if (instance == null) {
            synchronized (AsyncExecutor.class) {
                if (instance == null) {
                    instance = new AsyncExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        handler.post(task);
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
