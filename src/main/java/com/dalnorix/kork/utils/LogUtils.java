/*
 * d and e forward a tag and an object's text to Logcat at debug and error level, turning a null
 * object into an empty string. logoutToNative appends a timestamped line to a per-day debug file
 * under external storage, and also to a per-day fatal file when level is 0. It writes through
 * addToFile, which creates the directory and appends the bytes.
 */
package com.dalnorix.kork.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该日志工具类两个功能：
 * 1、在LogCat中输出日志
 * 2、打印日志到SDCard中
 */
public final class LogUtils {
    /**
     * This path is joined to the external storage root, giving a per-day file name such as debug_
     * followed by the yyyyMMdd date.
     */
    private static final String PATH = "/.Kork/logout/";

    /**
     * 调试日志
     *
     * @param tag
     * @param obj
     */
    public static void d(String tag, Object obj) {
        // Passing an empty string for a null object keeps Log.d from receiving null text.
        Log.d(tag, obj == null ? "" : obj.toString());
    }

    /**
     * 错误日志
     *
     * @param tag
     * @param obj
     */
    public static void e(String tag, Object obj) {
        Log.e(tag, obj == null ? "" : obj.toString());
    }

    private static void logoutToNative(int level, String tag, String log) {
        // When external storage is not mounted, the line is silently dropped.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateStr = sdf.format(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String logcatDate = sdf2.format(date);
            // Each entry has the form "[yyyy-MM-dd-HH:mm:ss] tag: log". The same Date object is
            // used for both the file name and the line, so they always agree.
            String logStr = "[" + logcatDate + "] " + tag + ": " + log;
            // addToFile creates the log file's parent directory.
            File logFile = new File(Environment.getExternalStorageDirectory(),
                    PATH + "debug_" + dateStr);

            //添加一个日志出来
            try {
                addToFile(logFile.getAbsolutePath(), logStr.getBytes());
                // Level 0 writes the same bytes to a fatal_ file for that day as well as to the
                // debug file.
                if (level == 0) {
                    File error_file = new File(Environment.getExternalStorageDirectory(),
                            PATH + "fatal_" + dateStr);
                    addToFile(error_file.getAbsolutePath(),
                            logStr.getBytes());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 添加字节到log文件中
     *
     * @param path 日志文件路径
     * @param b    字节内容
     */
    private static void addToFile(String path, byte[] b) throws Exception {
        boolean exception = false;
        // The directory is the part of the path before the last separator. The result of mkdirs is
        // not checked; a failure shows up as an exception when the stream is opened.
        File dir = new File(path.substring(0, path.lastIndexOf(File.separator)));
        if (!dir.exists())
            dir.mkdirs();

        FileOutputStream fos = null;
        try {
            // The true argument opens the file in append mode, so each call adds to that day's
            // file instead of replacing it.
            fos = new FileOutputStream(path, true);
            fos.write(b);
        } catch (Exception e) {
            // A write failure is only recorded here. The finally block still flushes and closes
            // the stream and then rethrows it as a generic Exception, which logoutToNative
            // swallows.
            exception = true;
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }

            if (exception)
                throw new Exception("Add byte exception");
        }
    }
}
