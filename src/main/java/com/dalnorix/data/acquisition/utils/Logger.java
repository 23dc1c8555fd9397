package com.dalnorix.data.acquisition.utils;

import android.util.Log;

import com.dalnorix.data.acquisition.STCBigDataConfig;

/**
 * SDK log. debug and info are written only when STCBigDataConfig.setDebug(true) is on.
 */
public class Logger {
    private static final String TAG = "STCBigData";

    public static void debug(String tag, String msg) {
        if (STCBigDataConfig.isDebug()) {
            Log.d(TAG, tag + " " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (STCBigDataConfig.isDebug()) {
            Log.i(TAG, tag + " " + msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + " " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void log(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }
}
