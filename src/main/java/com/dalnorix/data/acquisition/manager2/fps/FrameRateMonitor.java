/*
 * Estimates frames per second by counting Choreographer frame callbacks and dividing by the
 * wall-clock time between samples. doFrame re-registers itself on every frame, so an atomic
 * counter climbs once per rendered frame. A sampler task on the handler fires every 1000 ms, reads
 * and clears the counter, and hands an FPS bean to the listener. stop resets the counter and
 * sample times and unregisters the frame callback.
 */
package com.dalnorix.data.acquisition.manager2.fps;

import android.annotation.TargetApi;
import android.view.Choreographer;

import com.dalnorix.data.acquisition.beanInternal.FPS_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.manager2.monitor.BaseMonitor;
import com.dalnorix.data.acquisition.manager2.monitor.MonitorListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * fps严格来说是一个概率值，这里的算法是由Choreographer.doFrame持续性的触发，加上在指定的时间间隔
 * 中doFrame被触发的次数得到的概率值。
 */
@TargetApi(16)
public class FrameRateMonitor extends BaseMonitor implements Choreographer.FrameCallback {
    private Choreographer choreographer = Choreographer.getInstance();
    private long sampleStart = 0;
    private long lastSampleTime = 0;
    private AtomicInteger frameCount = new AtomicInteger();

    /**
     * 采样周期
     */
    private final static int FPS_SAMPLE_PERIOD = 1000;

    public FrameRateMonitor(String dataSource) {
        super(dataSource);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // 每一次的doFrame放掉的时候都这里计数
        choreographer.postFrameCallback(this);
        frameCount.incrementAndGet();
    }

    @Override
    public void start(DataAcquisitionManager session, MonitorListener listener, int intervalMillis) {
        // The caller's interval is stored by super.start and then replaced by the fixed 1000 ms
        // period below.
        super.start(session, listener, intervalMillis);

        // 设为固定的采样间隔。
        this.intervalMillis = FPS_SAMPLE_PERIOD;
        // 由doFrame计时
        choreographer.postFrameCallback(this);
        // 由task定时给出计时间隔值
        handler.postDelayed(task, this.intervalMillis);
    }

    @Override
    public void stop() {
        sampleStart = 0;
        lastSampleTime = 0;
        frameCount.set(0);

        // 在Choreographer中删除doFrame的计时
        choreographer.removeFrameCallback(this);
        super.stop();
    }

    @Override
    protected Runnable createTask() {
        return new FpsSampler();
    }

    private class FpsSampler implements Runnable {
        @Override
        public void run() {
            if (isRunning()) {
                // The first run only marks the start time and discards frames counted so far, so
                // the first FPS value arrives about two periods after start.
                if (lastSampleTime == 0) {
                    lastSampleTime = System.currentTimeMillis();
                    handler.postDelayed(task, intervalMillis);
                    // 刚开始总数置为0
                    frameCount.set(0);
                } else {
                    int count = frameCount.get();
                    // 取出本次间隔的doFrame的次数后总数置为0，开始下次计数
                    frameCount.set(0);

                    long now = System.currentTimeMillis();
                    // Example: 58 frames over 1000 ms give 58.0; 30 frames over 500 ms give 60.0.
                    double fps = count * 1000 / (double) (now - lastSampleTime);
                    if (listener != null) {
                        FPS_SDKPrivate bean = new FPS_SDKPrivate(dataSource, lastSampleTime, now, fps);
                        listener.onData(FrameRateMonitor.this, bean);
                    }
                    lastSampleTime = now;

                    // 采样结果上报后定时器再次触发
                    scheduleNext();
                }
            }

        }
    }
}
