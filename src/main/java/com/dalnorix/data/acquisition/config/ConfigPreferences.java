/*
 * Lazily creates one process-wide wrapper around the private SharedPreferences file
 * "parameter_config", using the context that ContextHolder supplies. Reads return strings: a
 * missing key or an empty key gives an empty string, and getLong parses that string. putValue
 * stores values as text through String.valueOf, and a null value deletes the key. Writes use
 * apply, so they complete asynchronously.
 */
package com.dalnorix.data.acquisition.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.utils.ContextHolder;

import java.util.Set;

public final class ConfigPreferences {
	private static ConfigPreferences instance = null;

	private SharedPreferences preferences = null;

	private ConfigPreferences(Context context) {
		preferences = context.getSharedPreferences(
				"parameter_config", Context.MODE_PRIVATE);
		// When the file is empty, an empty edit is applied, which writes no keys.
		if (preferences.getAll().isEmpty()) {
			flush();
		}
	}

	public static synchronized ConfigPreferences getInstance() {
		if (null == instance) {
			instance = new ConfigPreferences(ContextHolder.getContext());
		}

		return instance;
	}

	private void flush() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.apply();
	}

	public String getString(String key) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		return preferences.getString(key, "");
	}

	public String getStringValue(String key) {
		return String.valueOf(getString(key));
	}

	/**
	 * For example, a stored "300" returns 300, while a missing key yields an empty string, which
	 * fails parsing and returns defVal.
	 */
	public long getLong(String key, long defVal) {
		try {
			long result = Long.valueOf(getStringValue(key));
			return result;
		} catch (NumberFormatException e) {
			return defVal;
		}
	}

	public boolean putValue(String key, Object value) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}

		if (value == null) {
			remove(key);
			return false;
		}

		SharedPreferences.Editor editor = preferences.edit();

		if (value instanceof Set) {
			editor.putStringSet(key, (Set) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}

		editor.putString(key, String.valueOf(value));
		editor.apply();
        return true;
	}

	public boolean remove(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.apply();

        return true;
	}
}
