/*
 * Keeps strings in memory by key, evicting the least recently used once 256 entries are held.
 */
package com.dalnorix.kork.cache;

import android.util.LruCache;

/**
 * An in-memory cache of strings by key.
 */
public class StringCache {
    /**
     * sizeOf is not overridden, so each string counts as 1 and the limit is 256 entries whatever
     * their length.
     */
    private final LruCache<String, String> cache = new LruCache<>(256);

    public String getValue(String key) {
        return key == null ? null : cache.get(key);
    }

    public void setValue(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }
}
