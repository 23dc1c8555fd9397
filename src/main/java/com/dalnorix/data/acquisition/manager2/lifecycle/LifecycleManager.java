/*
 * Singleton that watches activity lifecycle callbacks on the Application and derives app-level
 * start, exit, foreground and background transitions from them. The inherited AbsLifecycle methods
 * turn those transitions into dispatched events. register and unregister attach or detach one
 * shared callbacks object. The callbacks keep a started-activity counter for foreground state and
 * a list of weak activity references for start and exit. Both are plain fields updated from the
 * callbacks without locking.
 */
package com.dalnorix.data.acquisition.manager2.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class LifecycleManager extends AbsLifecycle {

    private static volatile LifecycleManager instance;

    private LifecycleManager() {

    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static LifecycleManager getInstance() {
        if (instance == null) {
            synchronized (LifecycleManager.class) {
                if (instance == null) {
                    instance = new LifecycleManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void register(Context context) {
        if (context == null) {
            return;
        }
        // Any context resolves to its Application for the callbacks. An Activity passed in is also
        // recorded in the activity list right away, so it counts as live for the exit check in
        // onActivityDestroyed.
        if (context instanceof Application) {
            registerCallbacks((Application) context);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activities.add(new WeakReference<Activity>(activity));
            registerCallbacks((Application) context.getApplicationContext());
        } else {
            registerCallbacks((Application) context.getApplicationContext());
        }
    }

    @Override
    public void unregister(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Application) {
            unregisterCallbacks((Application) context);
        } else if (context instanceof Activity) {
            unregisterCallbacks((Application) ((Activity) context).getApplicationContext());
        } else {
            unregisterCallbacks((Application) context.getApplicationContext());
        }
    }

    private void registerCallbacks(Application application) {
        // Removing first keeps repeated register calls from adding the same callbacks object
        // twice, which would double every counter change and event.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    private void unregisterCallbacks(Application application) {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Number of started but not yet stopped activities. Rising from 0 marks foreground, and
     * dropping back to 0 or below marks background.
     */
    private int foregroundCount = 0;
    private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // An empty list at creation means no tracked activity is alive, so this creation
            // counts as an app start.
            if (activities.size() <= 0) {
                onAppStart();
            }
            activities.add(new WeakReference<Activity>(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (0 to 1, foreground fires), B starts (1 to 2), A stops (2 to 1), B
            // stops (1 to 0, background fires).
            if (foregroundCount <= 0) {
                onForeground();
            }
            foregroundCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            foregroundCount--;
            if (foregroundCount <= 0) {
                onBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removes every entry for this activity, including a duplicate added by register, and
            // prunes references the collector has cleared, so dead entries cannot keep the
            // emptiness check below from passing.
            for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
                WeakReference<Activity> data = it.next();
                if (data.get() == null || data.get() == activity) {
                    it.remove();
                }
            }
            if (activities.size() <= 0) {
                onAppExit();
            }
        }
    };
    /**
     * Weak references so tracking cannot keep a finished activity in memory; entries are removed
     * only in onActivityDestroyed.
     */
    private ArrayList<WeakReference<Activity>> activities = new ArrayList<>();
}
