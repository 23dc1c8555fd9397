/*
 * Restores free rotation for an activity by requesting SCREEN_ORIENTATION_UNSPECIFIED, but only
 * when the caller's condition holds and the system accelerometer-rotation setting reads 1; the
 * work is done either at once or after a delay posted on the window's decor view.
 */
package com.dalnorix.kork.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;

public class ActivityUtils {

    /**
     * 当打开Activity的条件加入
     * {@link Settings.System#ACCELEROMETER_ROTATION}时，需在onCreate中
     * 适当延迟后手动回复setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
     *
     */
    public static void setRequestedOrientation(final Activity activity, final Boolean otherCondition, final long delayTime) {
        // A positive delay posts the work to the decor view's queue. A zero or negative delay, or
        // any check failing here, takes the immediate branch instead, which repeats the same
        // checks.
        if (delayTime > 0 && activity != null && !activity.isFinishing() && otherCondition) {
            final View decorView = activity.getWindow().getDecorView();
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time because the activity may have started finishing
                    // during the delay.
                    if (activity != null && !activity.isFinishing() && otherCondition) {
                        if (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                }
            }, delayTime);
        } else {
            if (activity != null && !activity.isFinishing() && otherCondition) {
                if (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }
    }

}
