/*
 * Static helper that reports whether a context's current configuration is in portrait orientation.
 */
package com.dalnorix.library_keyborad.tools;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Descriptions：工具类
 */

public class Tools {

    /**
     * 用来判断横竖屏
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        // Landscape or any other orientation value returns false.
        return context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT;
    }
}
