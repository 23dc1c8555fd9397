/*
 * Singleton that uploads at most one startup report per app session. reportStartUp validates the
 * durations, builds a bean with device details from the init data's extension map, and sends it
 * through BaseDataManager. The uploaded flag blocks further reports until the app-exit event
 * resets it. The app-start event records a start time. Events arrive through onEvent, which passes
 * them to the base class first.
 */
package com.dalnorix.data.acquisition.manager2.startup;

import com.dalnorix.data.acquisition.beanInternal.StartUpBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.utils.Logger;

import java.util.Map;

public class StartUpManager extends BaseDataManager implements StartUpListener {
    private StartUpManager(DataAcquisitionManager dataaccquisitionManager, DataConfig dataRecorder)
    {
        super(dataaccquisitionManager,dataRecorder);
    }

    private static volatile StartUpManager instance;

    /**
     * The arguments take effect only on the first call.
     */
    public static StartUpManager getInstance(DataAcquisitionManager dataaccquisitionManager, DataConfig dataRecorder) {
        if (instance == null) {
            synchronized (StartUpManager.class) {
                if (instance == null) {
                    instance = new StartUpManager(dataaccquisitionManager,dataRecorder);
                }
            }
        }
        return instance;
    }

    /**
     * Set after a report is sent; cleared only by reset on app exit.
     */
    boolean uploaded;

    @Override
    public void reportStartUp(long total_duration, long ad_duration) {
        if (uploaded) {
            Logger.log("-STARTUP ", "has upload start up");
        } else {
            if (total_duration < 0 || ad_duration < 0 || ad_duration >= total_duration) {
                Logger.log("-STARTUP ", "upload start up error--->total_duration=" + total_duration + ",ad_duration=" + ad_duration);
            } else {
                StartUpBean_SDKPrivate temp = new StartUpBean_SDKPrivate(getDataStore());
                temp.setAd_duration(String.valueOf(ad_duration));
                temp.setDuration(String.valueOf(total_duration));
                // Each device field is copied from the extension map as a string, and a missing
                // key becomes an empty string. Without init data or its map, these fields stay as
                // the bean sets them.
                if (getDataStore().getInitData() != null && getDataStore().getInitData().getExtInfo() != null) {
                    Map map = getDataStore().getInitData().getExtInfo();
                    temp.setFactory_id(map.get("factory_id") == null ? "" : map.get("factory_id").toString());
                    temp.setDevice_version(map.get("device_version") == null ? "" : map.get("device_version").toString());
                    temp.setSoft_version(map.get("soft_version") == null ? "" : map.get("soft_version").toString());
                    temp.setSerial_number(map.get("serial_number") == null ? "" : map.get("serial_number").toString());
                    temp.setCa_number(map.get("ca_number") == null ? "" : map.get("ca_number").toString());
                    temp.setAc_code(map.get("ac_code") == null ? "" : map.get("ac_code").toString());
                    temp.setCpu_type(map.get("cpu_type") == null ? "" : map.get("cpu_type").toString());

                    temp.setRelease_date(map.get("release_date") == null ? "" : map.get("release_date").toString());
                    temp.setLauncher_version(map.get("launcher_version") == null ? "" : map.get("launcher_version").toString());
                    temp.setGpu(map.get("gpu") == null ? "" : map.get("gpu").toString());
                    temp.setCpu(map.get("cpu") == null ? "" : map.get("cpu").toString());
                    temp.setFrequency(map.get("frequency") == null ? "" : map.get("frequency").toString());
                    temp.setMemory_size(map.get("memory_size") == null ? "" : map.get("memory_size").toString());
                    temp.setStorage(map.get("storage") == null ? "" : map.get("storage").toString());
                    temp.setApp_channel(map.get("app_channel") == null ? "" : map.get("app_channel").toString());
                }
                sendBean(temp,StartUpBean_SDKPrivate.class);
                // Set only after sendBean returns, so an exception thrown while sending leaves the
                // report retryable.
                uploaded = true;
            }
        }
    }

    @Override
    public void onEvent(int type, Object data) {
        // The base handling runs before the startup-specific cases.
        super.onEvent(type, data);
        // Code 0 comes from AbsLifecycle.onAppStart and code 1 from onAppExit. Exit clears the
        // once-per-session guard so the next session can report again.
        switch (type) {
            case 0: // app start
                markStart();
                break;
            case 1: // app exit
                reset();
                break;
            default:
                break;
        }
    }

    /**
     * -1 means no start has been recorded. markStart stores a System.nanoTime value, which is
     * meaningful only as a difference from another nanoTime reading.
     */
    long startNanos = -1l;

    void markStart() {
        startNanos = System.nanoTime();
    }

    void reset() {
        uploaded = false;
        startNanos = -1l;
    }
}
