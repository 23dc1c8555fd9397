/*
 * Process-wide singleton holding a string cache and a bitmap cache, both created in the
 * constructor. Objects are stored as JSON: setObject serializes with Gson and writes through
 * setString, and getObject reads the string back and parses it into the requested class. Every
 * accessor is synchronized on the instance, so getObject and setObject hold the lock across their
 * nested string call.
 */
package com.dalnorix.kork.module;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.dalnorix.kork.App;
import com.dalnorix.kork.cache.BitmapCache;
import com.dalnorix.kork.cache.StringCache;

/**
 * 缓存管理器，处理原始数据和图片数据
 */
public final class CacheManager {
    private static volatile CacheManager manager = null;
    private StringCache dataCache;
    private BitmapCache bitmapCache;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static CacheManager getInstance() {
        if (manager == null) {
            synchronized (CacheManager.class) {
                if (manager == null) {
                    manager = new CacheManager(App.instance);
                }
            }
        }

        return manager;
    }

    private CacheManager(Context context) {
        bitmapCache = new BitmapCache();
        dataCache = new StringCache();
    }

    /* -----------------------------------原始数据缓存--------------------------------- */

    public synchronized String getString(String key) {
        return dataCache == null ? "" : dataCache.getValue(key);
    }

    public synchronized void setString(String key, String value) {
        if (dataCache != null)
            dataCache.setValue(key, value);
    }

    /**
     * Returns null for a null class or when parsing throws; the exception is only printed.
     */
    public synchronized <T> T getObject(String key, Class<T> clazz) {
        if (clazz == null) {
            return null;
        }

        String value = getString(key);
        try {
            T obj = new Gson().fromJson(value, clazz);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public synchronized <T> void setObject(String key, T t) {
        // Null objects are not stored, so an existing entry under the key stays unchanged.
        if (t != null) {
            String value = new Gson().toJson(t);
            if (value != null) {
                setString(key, value);
            }
        }
    }

    /* -----------------------------------图片缓存--------------------------------- */

    public synchronized Bitmap getBitmap(String key) {
        return bitmapCache == null ? null : bitmapCache.getValue(key);
    }

    public synchronized void setBitmap(String key, Bitmap bitmap) {
        if (bitmapCache != null)
            bitmapCache.setValue(key, bitmap);
    }
}
