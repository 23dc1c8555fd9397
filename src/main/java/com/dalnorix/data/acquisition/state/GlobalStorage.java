package com.dalnorix.data.acquisition.state;

import com.dalnorix.data.acquisition.beanInternal.GlobalDetect_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.store.KeyValueStore;
import com.dalnorix.data.acquisition.utils.ContextHolder;

/**
 * Keeps DataAcquisitionManager's GlobalDetect_SDKPrivate (session id, event source, user id, apk
 * version, last action time) across app starts. Until load has run, DataAcquisitionManager keeps
 * these values in its own fields.
 */
public class GlobalStorage {
    private static final String KEY = "global_detect";
    private volatile boolean ready;

    /**
     * Hands the stored state, or a new one, to DataAcquisitionManager.
     */
    void load() {
        Object stored = KeyValueStore.getInstance(ContextHolder.getContext()).get(KEY);
        DataAcquisitionManager.getInstance().setGlobalDetect(
                stored instanceof GlobalDetect_SDKPrivate ? (GlobalDetect_SDKPrivate) stored : new GlobalDetect_SDKPrivate());
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This app owns its storage.
     */
    public boolean canWrite() {
        return true;
    }

    public void save(GlobalDetect_SDKPrivate globalDetect) {
        KeyValueStore.getInstance(ContextHolder.getContext()).put(KEY, globalDetect);
    }
}
