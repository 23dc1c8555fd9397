/*
 * Wraps one SpeedJsonBean, set only in the constructor and held by reference, next to the common
 * base fields.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.beanExternal.SpeedJsonBean;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

/**
 * A network speed test result.
 */
public class SpeedBean_SDKPrivate extends BaseBean_SDKPrivate {
    private SpeedJsonBean speed_log;

    public SpeedBean_SDKPrivate(DataAcquisitionManager dataStore, SpeedJsonBean speed_log) {
        super(dataStore);
        this.speed_log = speed_log;
    }
}
