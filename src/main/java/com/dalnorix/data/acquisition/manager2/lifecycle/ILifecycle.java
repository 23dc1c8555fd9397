package com.dalnorix.data.acquisition.manager2.lifecycle;

import android.content.Context;

/**
 * Follows the app's activities to tell app start, exit, foreground and background.
 */
public interface ILifecycle {
    void register(Context context);

    void unregister(Context context);
}
