/*
 * Samples this process's memory on a fixed interval through ActivityManager. start posts the first
 * sampler run after the interval. Each run reads the Debug.MemoryInfo for the process's own pid
 * plus the device-wide ActivityManager.MemoryInfo, builds a memory bean for the listener, and
 * reschedules itself while the monitor is running.
 */
package com.dalnorix.data.acquisition.manager2.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.dalnorix.data.acquisition.beanInternal.MemoryInfo_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.manager2.monitor.BaseMonitor;
import com.dalnorix.data.acquisition.manager2.monitor.MonitorListener;
import com.dalnorix.data.acquisition.utils.ContextHolder;

/**
 * 内存监视器，采集进程的Pss及私有、共享内存等指标值。其中私有、共享内存在小于KitKat
 * 的版本中无法获取
 */
public class ProcessMemoryMonitor extends BaseMonitor {

    ActivityManager activityManager = (ActivityManager) ContextHolder.getContext().getSystemService
            (Context.ACTIVITY_SERVICE);
    int processId = android.os.Process.myPid();

    public ProcessMemoryMonitor(String dataSource) {
        super(dataSource);
    }

    @Override
    public void start(DataAcquisitionManager session, MonitorListener listener, int intervalMillis) {
        super.start(session, listener, intervalMillis);


        handler.postDelayed(task, this.intervalMillis);

    }

    @Override
    protected Runnable createTask() {
        return new ProcessMemorySampler();
    }

    class ProcessMemorySampler implements Runnable {

        @Override
        public void run() {
            if (running) {
                // Only one pid is requested, so the result holds a single entry, read at index 0.
                Debug.MemoryInfo[] memoryInfos = activityManager
                        .getProcessMemoryInfo(new int[]{processId});

                // Below KitKat both values stay 0, because the private and shared breakdown is not
                // read there.
                long vss = 0;
                long rss = 0;

                // 采到的内存指标为Kb，无需处理直接取值
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The value named vss is private dirty plus private clean; rss adds the shared
                    // clean and shared dirty pages on top of it.
                    vss = memoryInfos[0].getTotalPrivateDirty() +
                            memoryInfos[0].getTotalPrivateClean();
                    rss = memoryInfos[0].getTotalPrivateDirty() +
                            memoryInfos[0].getTotalPrivateClean()
                            + memoryInfos[0].getTotalSharedClean() +
                            memoryInfos[0].getTotalSharedDirty();
                }

                long pss = memoryInfos[0].getTotalPss();

                ActivityManager.MemoryInfo memoryInfo =
                        new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                MemoryInfo_SDKPrivate bean = null;
                if (listener != null) {
                    // Device figures arrive in bytes and are divided by 1024 to match the kB
                    // process values, so 2,147,483,648 bytes of available memory become 2,097,152.
                    // The third argument is fixed at 0, the slot ProcrankMemoryMonitor fills with
                    // its vss; the value named vss here goes in the slot where that class passes
                    // uss.
                    bean = new MemoryInfo_SDKPrivate(dataSource,
                            System.currentTimeMillis(),
                            0,
                            rss, pss,
                            vss, memoryInfo.availMem / 1024,
                            memoryInfo.lowMemory,
                            memoryInfo.threshold / 1024,
                            memoryInfo.totalMem / 1024);


                    listener.onData(ProcessMemoryMonitor.this, bean);
                }

                // 采样结果上报后定时器再次触发
                scheduleNext();
            }

        }
    }
}
