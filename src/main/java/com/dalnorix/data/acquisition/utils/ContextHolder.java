package com.dalnorix.data.acquisition.utils;

import android.content.Context;

/**
 * The application context, set by STCBigData.init.
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
