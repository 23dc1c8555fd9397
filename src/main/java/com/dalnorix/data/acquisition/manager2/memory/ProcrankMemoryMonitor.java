/*
 * Samples memory for this app by running procrank through a shell, filtering its output with grep
 * on the package name, and parsing columns from the first match. Each run parses vss, rss, pss and
 * uss in kB, adds device-wide memory from ActivityManager, passes a bean to the listener and
 * schedules the next run. A failed command or a parsing error reports onError instead, and that
 * run schedules no next sample.
 */
package com.dalnorix.data.acquisition.manager2.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.dalnorix.data.acquisition.beanInternal.MemoryInfo_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.manager2.monitor.BaseMonitor;
import com.dalnorix.data.acquisition.manager2.monitor.MonitorListener;
import com.dalnorix.data.acquisition.utils.ContextHolder;
import com.dalnorix.data.acquisition.utils.ShellUtils;

/**
 * 使用procrank命令得到内存快照，取得Vss，Rss，pss等几个指标
 */
public class ProcrankMemoryMonitor extends BaseMonitor {

    ActivityManager activityManager = (ActivityManager) ContextHolder.getContext().getSystemService
            (Context.ACTIVITY_SERVICE);

    public ProcrankMemoryMonitor(String dataSource) {
        super(dataSource);
    }

    @Override
    public void start(DataAcquisitionManager session, MonitorListener listener, int intervalMillis) {
        super.start(session, listener, intervalMillis);

        handler.postDelayed(task, this.intervalMillis);
    }

    @Override
    protected Runnable createTask() {
        return new ProcrankSampler();
    }

    class ProcrankSampler implements Runnable {

        @Override
        public void run() {
            if (isRunning()) {
                try {
                    ShellUtils.CommandResult result =
                            ShellUtils.execute("procrank |grep " + ContextHolder.getContext()
                                            .getPackageName()
                                    , ShellUtils.getEnvironment());
                    // A non-zero exit reports an error and returns, so the parsing below
                    // does not run.
                    if (result.exitCode != 0) {
                        if (listener != null && running) {
                            listener.onError(ProcrankMemoryMonitor.this);
                        }
                        // Returning here also skips scheduleNext, so after a failed command this
                        // run books no further sample.
                        return;
                    }

                    // 按列拆分
                    String[] segs = result.output.trim().split("\\s+");
                    // Each column may end in a K suffix, which is stripped before parsing:
                    // "85000K" becomes 85000, and a bare "85000" is parsed as it is.
                    long vss = Long.parseLong(segs[1].endsWith("K") ? segs[1].substring(0,
                            segs[1].length() - 1) : segs[1]);
                    long rss = Long.parseLong(segs[2].endsWith("K") ? segs[2].substring(0,
                            segs[2].length() - 1) : segs[2]);
                    long pss = Long.parseLong(segs[3].endsWith("K") ? segs[3].substring(0,
                            segs[3].length() - 1) : segs[3]);
                    long uss = Long.parseLong(segs[4].endsWith("K") ? segs[4].substring(0,
                            segs[4].length() - 1) : segs[4]);

                    ActivityManager.MemoryInfo memoryInfo =
                            new ActivityManager.MemoryInfo();
                    // Device totals come back in bytes and are divided by 1024 below, matching the
                    // kB columns.
                    activityManager.getMemoryInfo(memoryInfo);

                    MemoryInfo_SDKPrivate bean = null;
                    // The running state is checked again because the shell command can take time
                    // and the monitor may be stopped meanwhile; a stop here skips only the report,
                    // and scheduleNext below still runs.
                    if (listener != null && isRunning()) {
                        bean = new MemoryInfo_SDKPrivate(dataSource,
                                System.currentTimeMillis(), vss,
                                rss, pss,
                                uss, memoryInfo.availMem / 1024,
                                memoryInfo.lowMemory,
                                memoryInfo.threshold / 1024,
                                memoryInfo.totalMem / 1024);


                        listener.onData(ProcrankMemoryMonitor.this, bean);
                    }


                    // 采样结果上报后定时器再次触发
                    scheduleNext();

                } catch (Exception e) {
                    // Any exception reaches here: fewer than five columns, a non-numeric field, or
                    // a command that throws. The error is reported, and this run schedules no next
                    // sample.
                    if (listener != null && running) {
                        listener.onError(ProcrankMemoryMonitor.this);
                    }
                }


            }

        }
    }
}
