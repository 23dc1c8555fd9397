package com.dalnorix.data.acquisition.manager2.monitor;

import android.os.Handler;

import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.manager2.AsyncExecutor;

/**
 * A sampler that runs its task on the SDK's worker thread every intervalMillis while running. The
 * subclass posts the first run in start; each run calls scheduleNext for the following one.
 */
public abstract class BaseMonitor {
    protected String dataSource;
    protected Handler handler;
    protected Runnable task;
    protected int intervalMillis;
    protected MonitorListener listener;
    protected volatile boolean running;

    public BaseMonitor(String dataSource) {
        this.dataSource = dataSource;
    }

    public void start(DataAcquisitionManager session, MonitorListener listener, int intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
        if (handler == null) {
            handler = new Handler(AsyncExecutor.getInstance().getLooper());
        }
        if (task == null) {
            task = createTask();
        }
        running = true;
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(task);
        }
    }

    public boolean isRunning() {
        return running;
    }

    protected void scheduleNext() {
        if (running) {
            handler.postDelayed(task, intervalMillis);
        }
    }

    protected abstract Runnable createTask();
}
