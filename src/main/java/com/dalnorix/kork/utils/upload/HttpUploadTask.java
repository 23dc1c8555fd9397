/*
 * Sends one upload, described by the extras of the service Intent, as a multipart POST and reports
 * each stage as an app-local broadcast, mirrored in a progress notification when an icon is set.
 * run drives the attempts: it shows the notification, then calls upload in a loop until the upload
 * succeeds, the server answers non-2xx, cancel has been called or the retries are used up. upload
 * first sizes the whole body, then streams the parameter parts, the file parts and the closing
 * boundary in that same order, then reads the response. The static serviceRun flag is shared by
 * all instances; run sets it on entry and clears it on exit.
 */
package com.dalnorix.kork.utils.upload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 一次 multipart/form-data 上传（HttpURLConnection），运行在 UploadService 的工作线程中。
 * 网络出错按 maxRetries 重试；服务器返回 2xx 算完成，其他返回码算失败。
 */
public class HttpUploadTask {

    /**
     * Also serves as the channel name when no title is given.
     */
    private static final String CHANNEL_ID = "upload";
    /**
     * Every task posts under this one id, so a new upload's notification replaces an earlier one.
     */
    private static final int NOTIFICATION_ID = 0x5550;
    /**
     * Multipart lines must end in CRLF; its length() of 2 is also its byte count, since both
     * characters are ASCII.
     */
    private static final String LINE_END = "\r\n";

    private static volatile boolean serviceRun;

    private final Context context;
    private final Intent intent;
    private final String uploadId;
    /**
     * Built once per task, and appears in every part header and in the closing line.
     */
    private final String boundary = "----UploadServiceBoundary" + System.currentTimeMillis();
    /**
     * Volatile so that a cancel from another thread is seen by the copy loop and by run.
     */
    private volatile boolean cancelled;
    /**
     * Starts at -1 so that a first progress of 0 is still reported.
     */
    private int lastProgress = -1;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification;

    HttpUploadTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.uploadId = intent.getStringExtra(UploadService.EXTRA_ID);
    }

    /**
     * 是否有上传正在进行
     */
    public static boolean isServiceRun() {
        return serviceRun;
    }

    void cancel() {
        cancelled = true;
    }

    void run() {
        serviceRun = true;
        try {
            showNotification();
            // Each failed attempt uses one retry; with 2, upload runs at most three times.
            int retries = intent.getIntExtra(UploadService.EXTRA_MAX_RETRIES, 0);
            while (true) {
                try {
                    upload();
                    return;
                } catch (ServerException e) {
                    onError(e);
                    return;
                } catch (Exception e) {
                    // A failure after cancel ends quietly, with no error broadcast and no retry.
                    if (cancelled) {
                        return;
                    }
                    // Post-decrement: with retries 1, the first failure checks 1 and goes on, and
                    // the second checks 0 and reports the error.
                    if (retries-- <= 0) {
                        onError(e);
                        return;
                    }
                }
            }
        } finally {
            // A cancelled run removes its ongoing notification; a finished run keeps the final one
            // that onCompleted or onError left.
            if (cancelled && notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
            serviceRun = false;
        }
    }

    private void upload() throws Exception {
        // Missing lists are treated as empty, so a request can carry only parameters or only
        // files.
        ArrayList<NameValue> parameters = intent.getParcelableArrayListExtra(UploadService.EXTRA_PARAMETERS);
        ArrayList<MultipartUploadFile> files = intent.getParcelableArrayListExtra(UploadService.EXTRA_FILES);
        if (parameters == null) {
            parameters = new ArrayList<>();
        }
        if (files == null) {
            files = new ArrayList<>();
        }

        // 先算出请求体总长度，用于定长发送和计算进度
        long total = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8").length;
        for (NameValue parameter : parameters) {
            total += parameterPart(parameter).length;
        }
        for (MultipartUploadFile file : files) {
            // Each file part is its header, the file content and a trailing CRLF; the file length
            // is read from disk here and must still match when the file is streamed below.
            total += fileHeader(file).length + new File(file.path).length() + LINE_END.length();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra(UploadService.EXTRA_URL)).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Streams without buffering the body; HttpURLConnection fails if the bytes written do
            // not add up exactly to total, so writes below follow the same pieces as the sum
            // above.
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String userAgent = intent.getStringExtra(UploadService.EXTRA_USER_AGENT);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            // Counts the same pieces as total, so it reaches total only after the last file's
            // content.
            long uploaded = 0;
            OutputStream out = connection.getOutputStream();
            try {
                for (NameValue parameter : parameters) {
                    byte[] part = parameterPart(parameter);
                    out.write(part);
                    uploaded += part.length;
                }
                byte[] buffer = new byte[8192];
                for (MultipartUploadFile file : files) {
                    byte[] header = fileHeader(file);
                    out.write(header);
                    uploaded += header.length;
                    InputStream in = new FileInputStream(file.path);
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            // Checked once per 8 KB chunk; the IOException reaches run, where the
                            // cancelled flag stops any retry.
                            if (cancelled) {
                                throw new IOException("upload cancelled");
                            }
                            out.write(buffer, 0, read);
                            uploaded += read;
                            // Multiplies in long before dividing, e.g. 1000 of 2000 bytes gives
                            // 50; progress is reported only while file content is copied, so an
                            // upload with only parameters sends none.
                            onProgress((int) (uploaded * 100 / total));
                        }
                    } finally {
                        in.close();
                    }
                    out.write(LINE_END.getBytes("UTF-8"));
                    uploaded += LINE_END.length();
                }
                out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
                out.flush();
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // A non-2xx answer has its body in the error stream, which can be null; readBody turns
            // null into "".
            String body = readBody(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new ServerException(code, body);
            }
            onCompleted(code, body);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A null value is sent as an empty field.
     */
    private byte[] parameterPart(NameValue parameter) throws IOException {
        return ("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + parameter.name + "\"" + LINE_END
                + LINE_END
                + (parameter.value == null ? "" : parameter.value) + LINE_END).getBytes("UTF-8");
    }

    /**
     * The name attribute comes from fileName and the filename attribute is the last path segment,
     * e.g. "/sdcard/a/b.jpg" gives "b.jpg"; contentType is written as it is.
     */
    private byte[] fileHeader(MultipartUploadFile file) throws IOException {
        return ("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + file.fileName + "\"; filename=\"" + new File(file.path).getName() + "\"" + LINE_END
                + "Content-Type: " + file.contentType + LINE_END
                + LINE_END).getBytes("UTF-8");
    }

    /**
     * Reads the whole stream into memory, closes it and decodes the bytes as UTF-8.
     */
    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return body.toString("UTF-8");
    }

    private void onProgress(int progress) {
        // Many chunks fall within the same percent; only a change is broadcast and shown.
        if (progress == lastProgress) {
            return;
        }
        lastProgress = progress;
        Intent status = statusIntent(UploadService.STATUS_IN_PROGRESS);
        status.putExtra(UploadService.EXTRA_PROGRESS, progress);
        context.sendBroadcast(status);
        if (notification != null) {
            notification.setProgress(100, progress, false);
            notificationManager.notify(NOTIFICATION_ID, notification.build());
        }
    }

    private void onCompleted(int code, String message) {
        Intent status = statusIntent(UploadService.STATUS_COMPLETED);
        status.putExtra(UploadService.EXTRA_RESPONSE_CODE, code);
        status.putExtra(UploadService.EXTRA_RESPONSE_MESSAGE, message);
        context.sendBroadcast(status);
        if (notification != null) {
            // With auto-clear the notification disappears on success; otherwise it stays with the
            // completed text.
            if (intent.getBooleanExtra(UploadService.EXTRA_AUTO_CLEAR, false)) {
                notificationManager.cancel(NOTIFICATION_ID);
            } else {
                finishNotification(intent.getStringExtra(UploadService.EXTRA_COMPLETED));
            }
        }
    }

    private void onError(Exception exception) {
        Intent status = statusIntent(UploadService.STATUS_ERROR);
        // The exception travels as a Serializable extra, and the receiver casts it back to
        // Exception.
        status.putExtra(UploadService.EXTRA_ERROR, exception);
        context.sendBroadcast(status);
        if (notification != null) {
            finishNotification(intent.getStringExtra(UploadService.EXTRA_ERROR_MESSAGE));
        }
    }

    private Intent statusIntent(int status) {
        Intent broadcast = new Intent(UploadService.BROADCAST_ACTION);
        // Restricting to this package keeps the status broadcasts inside the app.
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra(UploadService.EXTRA_ID, uploadId);
        broadcast.putExtra(UploadService.EXTRA_STATUS, status);
        return broadcast;
    }

    /**
     * 只有设置了通知图标时才显示通知
     */
    private void showNotification() {
        int icon = intent.getIntExtra(UploadService.EXTRA_ICON, 0);
        // Without an icon, notification stays null, and every later notification update checks for
        // that and skips.
        if (icon == 0) {
            return;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = intent.getStringExtra(UploadService.EXTRA_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26; the channel is named after the title, or "upload" when
            // the title is empty, and has low importance.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    TextUtils.isEmpty(title) ? CHANNEL_ID : title, NotificationManager.IMPORTANCE_LOW));
        }
        notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(intent.getStringExtra(UploadService.EXTRA_MESSAGE))
                .setOngoing(true)
                .setProgress(100, 0, false);
        Intent clickIntent = intent.getParcelableExtra(UploadService.EXTRA_CLICK_INTENT);
        if (clickIntent != null) {
            // FLAG_IMMUTABLE exists from API 23, and newer Android versions require a mutability
            // flag on PendingIntents.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            notification.setContentIntent(PendingIntent.getActivity(context, 0, clickIntent, flags));
        }
        notificationManager.notify(NOTIFICATION_ID, notification.build());
    }

    private void finishNotification(String text) {
        // A progress of 0 of 0 hides the bar, and auto-cancel lets a tap dismiss the now
        // non-ongoing notification.
        notification.setContentText(text)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
    }

    /**
     * 服务器返回了非 2xx 的结果，不再重试
     */
    private static class ServerException extends IOException {
        /**
         * The message carries the code and the response body, and the error broadcast delivers it.
         */
        ServerException(int code, String body) {
            super("Server responded with code " + code + ": " + body);
        }
    }
}
