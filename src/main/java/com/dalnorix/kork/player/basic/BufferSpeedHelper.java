/*
 * Estimates the download rate shown while the player buffers, using the bytes received by this
 * app's uid as reported by TrafficStats. Each getBufferSpeed call subtracts the count saved by the
 * previous call, or by updateTotalSize, and then saves the new count. All state is static, so
 * every caller shares one baseline.
 */
package com.dalnorix.kork.player.basic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Process;

import java.util.Random;

import org.pinwheel.agility.util.BaseUtils;

/**
 * 缓冲速率的显示
 */
public class BufferSpeedHelper {

    static private int app_uid = 0;
    static private long last_flow_size = 0l;

    /**
     * A delta of 2 MiB (2,097,152 bytes) or more between two calls is not shown.
     */
    static private long max = 1024 * 1024 * 2;

    static public String getBufferSpeed(Context context) {
        String buffer_speed;
        long current_flow_size = getFlowSize(context);
        // For example, a saved count of 1,000,000 and a current count of 1,051,200 give 51,200
        // bytes. That value is formatted by BaseUtils.longSizeToStr and suffixed with "/s". The
        // method does not time the interval itself.
        if (last_flow_size > 0l && current_flow_size >= last_flow_size
                && current_flow_size - last_flow_size < max) {
            buffer_speed = BaseUtils.longSizeToStr(current_flow_size
                    - last_flow_size);
            buffer_speed = buffer_speed + "/s";
        } else {// 模拟下载速度
            // With no baseline, a falling count or an oversized delta, it shows a random value
            // from 1 to 100 KB/s.
            buffer_speed = new Random().nextInt(100) + 1 + "KB/s";
        }
        last_flow_size = current_flow_size;
        return buffer_speed;
    }

    static private long getFlowSize(Context context) {
        // 总下载流量
        if (app_uid == 0) {
            // app_uid 是程序对应的 uid
            app_uid = getAppUid(context);
        }

        // If the uid lookup failed, app_uid stays 0 and the lookup is tried again on the next
        // call.
        long flow_size = TrafficStats.getUidRxBytes(app_uid);
        if (flow_size == TrafficStats.UNSUPPORTED) {// 表示不支持
            flow_size = 0l;
        }
        return flow_size;

    }

    static public void updateTotalSize() {
        if (app_uid == 0) {
            app_uid = Process.myUid();
        }
        // Resets the baseline to the current count. If TrafficStats reports UNSUPPORTED, the
        // stored -1 fails the "> 0" check, so the next reading falls back to a random value.
        last_flow_size = TrafficStats.getUidRxBytes(app_uid);
    }

    static private int getAppUid(

            Context context) {
        PackageManager packageManager = context.getPackageManager();
        int app_uid = 0;
        try {
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            app_uid = applicationInfo.uid;

        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        // Returns 0 when the package name cannot be resolved.
        return app_uid;
    }

}
