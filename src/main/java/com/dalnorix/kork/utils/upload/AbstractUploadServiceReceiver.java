/*
 * Turns each UploadService status broadcast into one of three abstract callbacks and passes the
 * upload id so that a receiver can tell uploads apart. Subclasses implement the callbacks, and the
 * caller pairs register with unregister on the same Context.
 */
package com.dalnorix.kork.utils.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 接收 UploadService 的上传进度和结果（主线程回调）
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    public void register(final Context context) {
        IntentFilter filter = new IntentFilter(UploadService.BROADCAST_ACTION);
        // From API 33 a receiver must declare whether it is exported; NOT_EXPORTED accepts only
        // broadcasts from this app, which fits the package-scoped status intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(final Context context) {
        // Android throws IllegalArgumentException when the receiver is not registered, so call
        // this only after register.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The filter already limits the action; this also guards against a null intent.
        if (intent == null || !UploadService.BROADCAST_ACTION.equals(intent.getAction())) {
            return;
        }
        String uploadId = intent.getStringExtra(UploadService.EXTRA_ID);
        // A missing status reads as 0; a status that matches none of the three cases produces no
        // callback.
        switch (intent.getIntExtra(UploadService.EXTRA_STATUS, 0)) {
            case UploadService.STATUS_IN_PROGRESS:
                onProgress(uploadId, intent.getIntExtra(UploadService.EXTRA_PROGRESS, 0));
                break;
            case UploadService.STATUS_ERROR:
                // When the broadcast carries no error extra, the callback receives null.
                onError(uploadId, (Exception) intent.getSerializableExtra(UploadService.EXTRA_ERROR));
                break;
            case UploadService.STATUS_COMPLETED:
                // A missing response code reads as 0 and a missing message as null.
                onCompleted(uploadId, intent.getIntExtra(UploadService.EXTRA_RESPONSE_CODE, 0),
                        intent.getStringExtra(UploadService.EXTRA_RESPONSE_MESSAGE));
                break;
        }
    }

    public abstract void onProgress(final String uploadId, final int progress);

    public abstract void onError(final String uploadId, final Exception exception);

    public abstract void onCompleted(final String uploadId, final int serverResponseCode, final String serverResponseMessage);
}
