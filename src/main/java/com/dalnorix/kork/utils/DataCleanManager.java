/*
 * Sums the sizes of the internal and external cache directories and deletes what they contain.
 * Both entry points treat a null external cache directory as empty.
 */
package com.dalnorix.kork.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Measures and clears the app's cache folders.
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    public static String getCachesSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Recurses through subdirectories; a null or missing file counts 0, and so does a directory
     * whose listing fails.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes children depth-first so that each directory is already empty when its own delete
     * runs; the cache directory passed in is kept.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Each unit is 1024 of the one below, e.g. 500 gives "500B", 1536 gives "1.50KB" and 5242880
     * gives "5.00MB"; Locale.US keeps '.' as the decimal separator.
     */
    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }
}
