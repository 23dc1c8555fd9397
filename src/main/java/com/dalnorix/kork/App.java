package com.dalnorix.kork;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.JpushMessageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the instance that the app uses as its Context, tracks the alive and
 * visible activities, and starts the modules that nothing else starts.
 */
public class App extends Application {

    /**
     * The page that the agreement links open.
     */
    private static final String AGREEMENT_URL = "http://help.example:9000/wap/agreement.html";

    public static App instance;

    /**
     * Cold-start time, read by MainActivity.
     */
    public long onCreateTimeMillis;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Alive activities in creation order; the last one is on top.
     */
    private final List<Activity> aliveActivities = new ArrayList<>();
    private final List<Activity> visibleActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateTimeMillis = System.currentTimeMillis();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        BigDataManager.init(this, ConstantUtils.NNS_VERSION);
        OfflineCacheModule.getInstance().init(this);
        JpushMessageHelper.onCreate(this);
    }

    public boolean hasActivityVisible() {
        return !visibleActivities.isEmpty();
    }

    public boolean hasActivities() {
        return !aliveActivities.isEmpty();
    }

    public List<Activity> getVisibleActivities() {
        return new ArrayList<>(visibleActivities);
    }

    public Activity getTopActivity() {
        return aliveActivities.isEmpty() ? null : aliveActivities.get(aliveActivities.size() - 1);
    }

    public int getAliveActivityNumber() {
        return aliveActivities.size();
    }

    public void postToMainLooper(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayToMainLooper(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Buying a mobile-data package is offered when the start-up parameters name the file of
     * phone numbers that can buy one.
     */
    public static boolean isSupportFlowOrder() {
        return !TextUtils.isEmpty(ConstantUtils.getGlobalParams(ConstantUtils.N1_PARAM_PHONES_FILE_URL_CAN_BUY_DATA));
    }

    public static String getAgreementUrl() {
        return AGREEMENT_URL;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            aliveActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (!visibleActivities.contains(activity)) {
                visibleActivities.add(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The resumed activity is the top one.
            aliveActivities.remove(activity);
            aliveActivities.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            visibleActivities.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            aliveActivities.remove(activity);
            visibleActivities.remove(activity);
        }
    }
}
