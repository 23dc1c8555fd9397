/*
 * Keeps bitmaps in memory by key, bounded by an eighth of the heap, with the least recently used
 * evicted first.
 */
package com.dalnorix.kork.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory cache of bitmaps by key, bounded by an eighth of the heap.
 */
public class BitmapCache {
    /**
     * maxMemory is in bytes and sizeOf returns each bitmap's byte count, so the limit is a byte
     * budget and not an entry count.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap getValue(String key) {
        return key == null ? null : cache.get(key);
    }

    public void setValue(String key, Bitmap value) {
        if (key == null) {
            return;
        }
        // LruCache rejects null keys and values, so a null key is ignored and a null value removes
        // the entry.
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }
}
