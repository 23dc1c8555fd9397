/*
 * Implements IPersistent on a private SharedPreferences file named "parameter_message" and is
 * shared as a single instance. Values are written as strings. The typed getters parse the stored
 * string and fall back to a default, or to false, when parsing fails.
 */
package com.dalnorix.library.message.cache.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public
final class PreferencesHelper implements IPersistent {
    private static final String CONFIG_NAME = "parameter_message";

    private static PreferencesHelper helper = null;
    private SharedPreferences preferences = null;

    /**
     * The Context from the first call opens the file. Contexts passed in later calls are ignored.
     */
    public static synchronized PreferencesHelper getInstance(Context context) {
        if (null == helper) {
            helper = new PreferencesHelper(context);
        }
        return helper;
    }

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // When the file has no entries, onCreate applies an empty edit.
        if (preferences.getAll().isEmpty()) {
            onCreate();
        }
    }

    private void onCreate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.apply();
    }

    @Override
    public String getValue(String key) {
        String result;
        // An empty or null key, or a missing key, yields "".
        if(TextUtils.isEmpty(key)) {
            result = "";
        } else {
            result =  preferences.getString(key, "");
        }
        return result;
    }

    public String getString(String key) {
        Object obj = getValue(key);
        return String.valueOf(obj);
    }

    /**
     * Boolean.valueOf returns true only for "true", ignoring case. A missing key ("") gives false.
     */
    public boolean getBoolean(String key) {
        Object obj = getString(key);
        return Boolean.valueOf(String.valueOf(obj));
    }

    public int getInteger(String key, int default_value) {
        try {
            // A missing key yields "", which throws NumberFormatException and returns
            // default_value. A stored "42" returns 42.
            return Integer.valueOf(getString(key));
        } catch (NumberFormatException ignore) {
            return default_value;
        }
    }

    public float getFloat(String key, float default_value) {
        try {
            return Float.valueOf(getString(key));
        } catch (NumberFormatException ignore) {
            return default_value;
        }
    }

    @Override
    public boolean setValue(String key, Object value) {
        boolean result = false;
        if(!TextUtils.isEmpty(key)) {
            // A null value deletes the key, and the method then returns false.
            if (value == null) {
                remove(key);
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                if (value instanceof Set) {
                    editor.putStringSet(key, (Set<String>) value);
                } else {
                    editor.putString(key, String.valueOf(value));
                }
                editor.putString(key, String.valueOf(value));
                // apply() commits in memory and writes to disk asynchronously, so true does not
                // confirm a disk write.
                editor.apply();
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean remove(String key) {
        boolean result;
        // Returns true for any non-empty key, whether or not the key existed.
        if (TextUtils.isEmpty(key)) {
            result = false;
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
            result = true;
        }
        return result;
    }
}
