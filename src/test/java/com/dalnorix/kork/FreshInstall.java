package com.dalnorix.kork;

import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.WXPlatform;
import com.dalnorix.kork.utils.PreferencesHelper;

import java.lang.reflect.Field;

/**
 * The app keeps the user, its preferences and the WeChat handle in static singletons made from the
 * first App of the JVM, while each Robolectric test has its own App and empty preferences. Dropping
 * them makes the app start as on a fresh install and leaves nothing to the next test.
 */
public final class FreshInstall {
    private FreshInstall() {
    }

    public static void reset() throws Exception {
        AccountManager.release();
        clear(PreferencesHelper.class, "helper");
        clear(WXPlatform.class, "instance");
    }

    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
