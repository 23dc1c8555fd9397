/*
 * Wraps one private SharedPreferences file, "parameter_config", behind a single instance created
 * lazily from App.instance. Every value except a string set is stored as text through
 * String.valueOf and parsed again by the typed getters. The constructor fills in defaults for five
 * keys that are absent.
 */
package com.dalnorix.kork.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnorix.kork.App;

import java.util.HashSet;
import java.util.Set;

/**
 * @Description: 项目基础配置参数存储与管理助手类
 */
final public class PreferencesHelper {
    /**
     * 参数配置文件名
     */
    private static final String CONFIG_NAME = "parameter_config";

    /**
     * This field is not volatile; getInstance is synchronized, which makes every read and the lazy
     * creation happen under the class lock.
     */
    private static PreferencesHelper helper = null;
    private SharedPreferences preferences = null;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        onCreate();
    }

    public static synchronized PreferencesHelper getInstance() {
        if (helper == null) {
            // App.instance must already be set before the first call, because it supplies the
            // Context.
            helper = new PreferencesHelper(App.instance);
        }

        return helper;
    }

    private void onCreate() {
        SharedPreferences.Editor editor = preferences.edit();
        // Each default is written only when the key is absent, so values already stored are kept.
        // apply writes to disk asynchronously.
        if (!preferences.contains("is_first_start")) {
            editor.putString("is_first_start", "true");
        }

        if (!preferences.contains("network_prompt_setting")) {
            editor.putString("network_prompt_setting", "first");
        }

        if (!preferences.contains("receive_push_setting")) {
            editor.putString("receive_push_setting", "true");
        }

        if (!preferences.contains("noprompt_update_setting")) {
            editor.putString("noprompt_update_setting", "false");
        }

        if (!preferences.contains("cache_completion_notification")) {
            editor.putString("cache_completion_notification", "true");
        }
        editor.apply();
    }


    /**
     * An empty key or a missing entry both return "", so callers never have to handle a missing
     * value here.
     */
    public String getValue(String key) {
        if (TextUtils.isEmpty(key))
            return "";

        return preferences.getString(key, "");
    }

    public String getString(String key) {
        return String.valueOf(getValue(key));
    }

    public Set<String> getStringSet(String key) {
        return preferences.getStringSet(key, new HashSet<String>(0));
    }

    /**
     * Boolean.valueOf is true only for "true", ignoring case, so a missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return Boolean.valueOf(getString(key));
    }

    /**
     * For example, a stored "12" returns 12, while "abc" or a missing key (read as "") throws
     * NumberFormatException and returns defValue.
     */
    public int getInteger(String key, int defValue) {
        int value = defValue;
        try {
            value = Integer.valueOf(getString(key));
        } catch (NumberFormatException e) {

        }

        return value;
    }

    /**
     * The int default is widened to long and is returned whenever the stored text does not parse
     * as a long.
     */
    public long getLong(String key, int defValue) {
        long value = defValue;
        try {
            value = Long.parseLong(getString(key));
        } catch (NumberFormatException e) {

        }

        return value;
    }

    /**
     * A null value removes the key and returns false. A Set is stored as a string set. Anything
     * else is stored as its text, for example 5 as "5" and true as "true", which getInteger and
     * getBoolean parse back.
     */
    public boolean setValue(String key, Object value) {
        if (TextUtils.isEmpty(key))
            return false;

        if (value == null) {
            remove(key);
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply is asynchronous, so true means the change was queued, not that it has reached
        // disk.
        editor.apply();
        return true;
    }

    public boolean remove(String key) {
        if (TextUtils.isEmpty(key))
            return false;

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
        return true;
    }

}
