package com.dalnorix.data.acquisition.manager2.monitor;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;

/**
 * Receives a monitor's samples, and its failures to take one.
 */
public interface MonitorListener {
    void onData(BaseMonitor monitor, BaseBean_SDKPrivate data);

    void onError(BaseMonitor monitor);
}
