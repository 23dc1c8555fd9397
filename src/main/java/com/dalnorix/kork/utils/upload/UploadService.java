/*
 * Runs HTTP upload requests on the IntentService worker thread, one at a time in arrival order.
 * startUpload validates a request, lets it fill an Intent and starts the service. onHandleIntent
 * then builds an HttpUploadTask from that Intent and runs it to the end. The running task sits in
 * a static field, so stopCurrentUpload can cancel it from any thread. The package-private
 * constants are the extra keys and status values shared with the rest of the package.
 */
package com.dalnorix.kork.utils.upload;

import android.app.IntentService;
import android.content.Intent;

import java.net.MalformedURLException;

/**
 * 在后台线程中依次执行上传请求，进度和结果以广播发给 AbstractUploadServiceReceiver
 */
public class UploadService extends IntentService {

    static final String ACTION_UPLOAD = "com.dalnorix.kork.upload.action.UPLOAD";
    static final String BROADCAST_ACTION = "com.dalnorix.kork.upload.broadcast.STATUS";

    static final String EXTRA_ID = "id";
    static final String EXTRA_URL = "url";
    static final String EXTRA_USER_AGENT = "userAgent";
    static final String EXTRA_MAX_RETRIES = "maxRetries";
    static final String EXTRA_ICON = "notificationIcon";
    static final String EXTRA_TITLE = "notificationTitle";
    static final String EXTRA_MESSAGE = "notificationMessage";
    static final String EXTRA_COMPLETED = "notificationCompleted";
    static final String EXTRA_ERROR_MESSAGE = "notificationError";
    static final String EXTRA_AUTO_CLEAR = "autoClearOnSuccess";
    static final String EXTRA_CLICK_INTENT = "notificationClickIntent";
    // 与 MultipartUploadRequest.initializeIntent 中的名字一致
    static final String EXTRA_FILES = "files";
    static final String EXTRA_PARAMETERS = "requestParameters";

    static final String EXTRA_STATUS = "status";
    static final String EXTRA_PROGRESS = "progress";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_RESPONSE_CODE = "serverResponseCode";
    static final String EXTRA_RESPONSE_MESSAGE = "serverResponseMessage";
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_ERROR = 2;
    static final int STATUS_COMPLETED = 3;

    /**
     * Volatile because the worker thread writes it and stopCurrentUpload reads it on the caller's
     * thread. It is null whenever no task is running.
     */
    private static volatile HttpUploadTask currentTask;

    public UploadService() {
        super("UploadService");
    }

    public static void startUpload(final HttpUploadRequest request) throws IllegalArgumentException, MalformedURLException {
        // Validation runs first, so a bad request throws here on the caller's thread and no
        // service start happens.
        request.validate();
        Intent intent = new Intent(request.getContext(), UploadService.class);
        request.initializeIntent(intent);
        request.getContext().startService(intent);
    }

    /**
     * 停止正在进行的上传（不发送结果广播）
     */
    public static void stopCurrentUpload() {
        // Read once into a local, so the finally block in onHandleIntent cannot null the field
        // between the check and the cancel call.
        HttpUploadTask task = currentTask;
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null Intent, or one without the upload action, is dropped with no task run.
        if (intent == null || !ACTION_UPLOAD.equals(intent.getAction())) {
            return;
        }
        HttpUploadTask task = new HttpUploadTask(this, intent);
        currentTask = task;
        try {
            task.run();
        } finally {
            // Cleared even when run throws, so a later stop call never reaches a task that has
            // already ended.
            currentTask = null;
        }
    }
}
