package com.dalnorix.data.acquisition;

import com.dalnorix.data.acquisition.beanExternal.type.Strategy;

/**
 * SDK settings. Records are collected into batches; times are in seconds.
 */
public class STCBigDataConfig {
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        STCBigDataConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isREPORT() {
        return true;
    }

    public static Strategy getStrategy() {
        return Strategy.BATCH;
    }

    /**
     * Signed report URLs are off.
     */
    public static boolean isEncrypt() {
        return false;
    }

    /**
     * A pending batch is sent at the latest this many seconds after the last flush.
     */
    public static int getDefaultIntervalBatch() {
        return 30;
    }

    /**
     * A session ends after this many seconds without a user action.
     */
    public static int getDefaultSessionIdRefreshTime() {
        return 1800;
    }
}
