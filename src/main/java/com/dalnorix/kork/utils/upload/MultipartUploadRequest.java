package com.dalnorix.kork.utils.upload;

import android.content.Context;
import android.content.Intent;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Holds all information needed to upload one or more files to http server.
 * You have to add at least one file to the request. Optionally you can add parameters.
 */
public class MultipartUploadRequest extends HttpUploadRequest {
    private final ArrayList<MultipartUploadFile> filesToUpload = new ArrayList<MultipartUploadFile>();
    private final ArrayList<NameValue> parameters = new ArrayList<NameValue>();

    /**
     * Creates new upload request.
     *
     * @param context   application context
     * @param uploadId  unique ID for the upload
     * @param serverUrl destination URL address where files should be uploaded
     */
    public MultipartUploadRequest(final Context context, final String uploadId, final String serverUrl) {
        super(context, uploadId, serverUrl);
    }

    @Override
    public void validate() throws IllegalArgumentException, MalformedURLException {
        super.validate();
        if (filesToUpload.isEmpty())
            throw new IllegalArgumentException("You have to add at least one file to upload");
    }

    @Override
    protected void initializeIntent(final Intent intent) {
        super.initializeIntent(intent);

        intent.putExtra("uploadType", "multipart");
        intent.putParcelableArrayListExtra("files", getFilesToUpload());
        intent.putParcelableArrayListExtra("requestParameters", getParameters());
    }

    /**
     * Adds file to the upload request.
     * The entries of {@code fileData} are joined as key=value pairs separated by "&amp;".
     *
     * @param path        path of the file
     * @param fileData    extra data of the file, may be null
     * @param filename    name of the file
     * @param contentType content type of the file
     */
    public void addFileToUpload(final String path,Map<String, String> fileData, final String filename, final String contentType) {
        StringBuilder parameterNamesSb = new StringBuilder();
        if(fileData != null){
            for(String key:fileData.keySet()){
                String value = fileData.get(key);
                parameterNamesSb.append("&").append(key).append("=").append(value);
            }
            if(parameterNamesSb.length() > 0) parameterNamesSb.replace(0, 1, "");
        }
        filesToUpload.add(new MultipartUploadFile(path,parameterNamesSb.toString(), filename, contentType));
    }

    /**
     * Adds custom parameter to the request.
     *
     * @param paramName  name of the parameter
     * @param paramValue value of the parameter
     */
    public void addParameter(final String paramName, final String paramValue) {
        parameters.add(new NameValue(paramName, paramValue));
    }

    /**
     * Add custom array parameter to the request.
     * Each value is added as a separate parameter with the same name.
     *
     * @param paramName  name of the parameter
     * @param paramValue values of the parameter
     */
    public void addArrayParameter(final String paramName, final String... paramValue) {
        for (String singleArayValue : paramValue) {
            parameters.add(new NameValue(paramName, singleArayValue));
        }
    }

    /**
     * Add custom array parameter to the request.
     * Each value is added as a separate parameter with the same name.
     *
     * @param paramName  name of the parameter
     * @param paramValue values of the parameter
     */
    public void addArrayParameter(final String paramName, final List<String> paramValue) {
        for (String singleArayValue : paramValue) {
            parameters.add(new NameValue(paramName, singleArayValue));
        }
    }

    /**
     * @return files included in the request
     */
    protected ArrayList<MultipartUploadFile> getFilesToUpload() {
        return filesToUpload;
    }

    /**
     * @return parameters included in the request
     */
    protected ArrayList<NameValue> getParameters() {
        return parameters;
    }
}
