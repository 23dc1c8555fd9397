/*
 * Runs each update check and each APK download on a new background thread and posts every result
 * and progress report to the main thread through one Handler. checkUpdate builds the query URL,
 * reads the reply through read, and turns it into an UpdateInfo with parse. read shares copy with
 * downloadApk, which streams the file into the public Downloads folder and reports progress in
 * whole percent. openApk and openApkForResult then use the same install intent, with a content or
 * a file URI depending on the Android version.
 */
package com.dalnorix.stcupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asks the update server (the n22 check_update API) whether a newer APK exists, downloads it and
 * hands it to the system installer. Results come on the main thread.
 * <p>
 * The reply is {"version":{"state":..,"ver":..,"url":..,"url_backup":..,"desc":..,"type":..}}:
 * state 0 means no update; otherwise type "force" is a forced update and anything else a manual
 * one. No reply or an unreadable one gives {@link UpdateType#ERROR}.
 * From Android 7 the APK is shared through the support FileProvider at
 * "&lt;package&gt;.fileprovider", which the manifest declares.
 */
public class UpdateManager {

    /**
     * FORCE and MANUAL come with url and desc filled in; NOUPDATE and ERROR leave both null.
     */
    public enum UpdateType {
        FORCE, MANUAL, NOUPDATE, ERROR
    }

    public interface OnUpdateResult {
        void onUpdateResult(UpdateInfo info);
    }

    public interface OnDownloadResult {
        void onDownloadSuccess(String path);

        /**
         * progress runs from 0 to 100 and is reported only when it changes; when the server sends
         * no length there is a single call with 0.
         */
        void onDownloadInfo(int totalSize, int downloadedSize, int progress);

        void onDownloadError(Exception e);
    }

    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Created by the first getInstance call; the method is synchronized, so two threads cannot
     * create two instances.
     */
    private static UpdateManager instance;

    /**
     * Bound to the main looper, so every listener call runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UpdateManager() {
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * params (may be null) are sent along with the version.
     */
    public void checkUpdate(final String url, final String version, final Map<String, String> params, final OnUpdateResult listener) {
        new Thread() {
            @Override
            public void run() {
                UpdateInfo info;
                try {
                    StringBuilder query = new StringBuilder(url).append(url.contains("?") ? "&" : "?")
                            .append("nns_func=check_update&nns_version=").append(URLEncoder.encode(version, "UTF-8"));
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            query.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                        }
                    }
                    info = parse(new String(read(query.toString()), "UTF-8"));
                } catch (Exception e) {
                    info = new UpdateInfo(UpdateType.ERROR);
                }
                // Copied into a final local so the posted Runnable can capture it.
                final UpdateInfo result = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateResult(result);
                    }
                });
            }
        }.start();
    }

    private static UpdateInfo parse(String body) throws Exception {
        JSONObject version = new JSONObject(body).getJSONObject("version");
        // A missing state reads as 0 and means no update, while a missing version object throws
        // and gives ERROR.
        if (version.optInt("state") == 0) {
            return new UpdateInfo(UpdateType.NOUPDATE);
        }
        // The type match ignores case; a missing or different type gives MANUAL.
        UpdateInfo info = new UpdateInfo("force".equalsIgnoreCase(version.optString("type")) ? UpdateType.FORCE : UpdateType.MANUAL);
        info.url = version.optString("url");
        // The backup URL is used only when the main one is missing or empty; if both are absent,
        // url ends up as an empty string.
        if (TextUtils.isEmpty(info.url)) {
            info.url = version.optString("url_backup");
        }
        info.desc = version.optString("desc");
        return info;
    }

    private byte[] read(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A null listener means no progress reports.
            copy(conn, out, null);
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Saves the APK as Download/&lt;pkg&gt;/&lt;name&gt;.apk on the shared storage.
     */
    public void downloadApk(final String url, final String pkg, final String name, final OnDownloadResult listener) {
        new Thread() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pkg);
                final File apk = new File(dir, name + ".apk");
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes the file before the connection is dropped and
                    // before success is posted; an existing file of the same name is overwritten.
                    try (OutputStream out = new FileOutputStream(apk)) {
                        copy(conn, out, listener);
                    } finally {
                        conn.disconnect();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(apk.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    // A failed or partial file is removed, so only a complete download is ever
                    // reported as a path.
                    apk.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(e);
                        }
                    });
                }
            }
        }.start();
    }

    private void copy(HttpURLConnection conn, OutputStream out, final OnDownloadResult listener) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        // -1 when the server sends no length, in which case progress stays at 0.
        final int total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        byte[] buf = new byte[8192];
        int n, done = 0, lastPercent = -1;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            // Multiplying in long keeps done * 100 from overflowing past about 21 million bytes:
            // 10 MiB of 40 MiB gives 10485760 * 100 / 41943040 = 25.
            final int percent = total > 0 ? (int) (done * 100L / total) : 0;
            if (listener != null && percent != lastPercent) {
                lastPercent = percent;
                // Copied so each posted report keeps the count from the moment it was made.
                final int downloaded = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadInfo(total, downloaded, percent);
                    }
                });
            }
        }
        in.close();
    }

    public void openApk(Context context, String path) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the installer.
        context.startActivity(installIntent(context, path).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The activity hears RESULT_CANCELED under requestCode when the user backs out of installing. */
    public void openApkForResult(Activity activity, String path, int requestCode) {
        activity.startActivityForResult(installIntent(activity, path), requestCode);
    }

    private static Intent installIntent(Context context, String path) {
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared in the manifest, and the file must
            // lie in one of its configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Grants the installer temporary read access to the content URI.
            intent.setDataAndType(uri, APK_TYPE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android 7 a plain file URI is passed.
            intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
        }
        return intent;
    }
}
