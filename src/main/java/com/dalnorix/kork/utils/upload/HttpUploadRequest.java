/*
 * Holds the settings of one upload and copies them into the Intent that starts UploadService.
 * Fields start unset (null, 0 or false), and the setters can be called in any order before the
 * request is sent. validate and initializeIntent then run on the finished object, and
 * initializeIntent writes every field, unset ones included.
 */
package com.dalnorix.kork.utils.upload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 一次 HTTP 上传的公共设置：地址、User-Agent、重试次数和通知栏显示。
 * 子类补充要上传的内容，UploadService.startUpload 校验后把它们放进启动服务的 Intent。
 */
public class HttpUploadRequest {
    private final Context context;
    private final String uploadId;
    private final String url;
    /**
     * When null or empty, the task keeps the connection's default User-Agent.
     */
    private String customUserAgent;
    /**
     * Extra attempts after the first: 0 means one try, n means up to n + 1 tries.
     */
    private int maxRetries;
    /**
     * Stays 0 unless setNotificationConfig is called, and the task shows no notification while the
     * icon is 0.
     */
    private int notificationIconResId;
    private String notificationTitle;
    private String notificationMessage;
    private String notificationCompleted;
    private String notificationError;
    private boolean autoClearOnSuccess;
    private Intent notificationClickIntent;

    public HttpUploadRequest(final Context context, final String uploadId, final String serverUrl) {
        this.context = context;
        this.uploadId = uploadId;
        this.url = serverUrl;
    }

    public void validate() throws IllegalArgumentException, MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Request URL cannot be empty");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new IllegalArgumentException("Specify either http:// or https:// as protocol");
        }
        new URL(url);
    }

    protected void initializeIntent(final Intent intent) {
        // HttpUploadTask reads these extras back by the same keys, so a key renamed here must
        // change there too.
        intent.setAction(UploadService.ACTION_UPLOAD);
        intent.putExtra(UploadService.EXTRA_ID, uploadId);
        intent.putExtra(UploadService.EXTRA_URL, url);
        intent.putExtra(UploadService.EXTRA_USER_AGENT, customUserAgent);
        intent.putExtra(UploadService.EXTRA_MAX_RETRIES, maxRetries);
        intent.putExtra(UploadService.EXTRA_ICON, notificationIconResId);
        intent.putExtra(UploadService.EXTRA_TITLE, notificationTitle);
        intent.putExtra(UploadService.EXTRA_MESSAGE, notificationMessage);
        intent.putExtra(UploadService.EXTRA_COMPLETED, notificationCompleted);
        intent.putExtra(UploadService.EXTRA_ERROR_MESSAGE, notificationError);
        intent.putExtra(UploadService.EXTRA_AUTO_CLEAR, autoClearOnSuccess);
        // The Intent travels as a Parcelable extra, and the task wraps it in a PendingIntent for
        // the notification tap.
        intent.putExtra(UploadService.EXTRA_CLICK_INTENT, notificationClickIntent);
    }

    /**
     * 通知栏：图标、标题、上传中/完成/失败的文字，成功后是否自动清除
     */
    public void setNotificationConfig(final int iconResId, final String title, final String message,
                                      final String completed, final String error, final boolean autoClearOnSuccess) {
        this.notificationIconResId = iconResId;
        this.notificationTitle = title;
        this.notificationMessage = message;
        this.notificationCompleted = completed;
        this.notificationError = error;
        this.autoClearOnSuccess = autoClearOnSuccess;
    }

    public void setCustomUserAgent(final String customUserAgent) {
        this.customUserAgent = customUserAgent;
    }

    public void setNotificationClickIntent(final Intent intent) {
        this.notificationClickIntent = intent;
    }

    /**
     * 网络出错时的重试次数
     */
    public void setMaxRetries(final int maxRetries) {
        // Negative values clamp to 0, e.g. -3 becomes 0.
        this.maxRetries = Math.max(0, maxRetries);
    }

    /**
     * Package-private, so only classes of the upload package read it.
     */
    Context getContext() {
        return context;
    }
}
