package com.dalnorix.kork.utils.upload;

import android.content.Context;

/**
 * <p/>
 * Holds all information needed to upload one or more files to http server.
 * You have to add at least one file to the request. Optionally you can add parameters.
 */
public class UploadRequest extends MultipartUploadRequest {

    /**
     * Creates new upload request.
     *
     * @param context   application context
     * @param uploadId  unique ID for the upload
     * @param serverUrl destination URL address where files should be uploaded
     */
    public UploadRequest(final Context context, final String uploadId, final String serverUrl) {
        super(context, uploadId, serverUrl);
    }
}
