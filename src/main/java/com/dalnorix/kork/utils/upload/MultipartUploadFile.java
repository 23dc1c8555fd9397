/*
 * Describes one file part of a multipart upload and travels inside the service Intent as a
 * Parcelable. HttpUploadTask reads the path to size and stream the file, fileName as the form
 * field name, and contentType as the part's content type.
 */
package com.dalnorix.kork.utils.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要上传的一个文件
 */
public class MultipartUploadFile implements Parcelable {
    // 文件路径
    final String path;
    // 文件附带的数据，形如 key=value&key=value（调用方同时把这些值作为表单参数上传）
    final String fileData;
    // 表单中文件字段的名字
    final String fileName;
    /**
     * Written as it is into the part's Content-Type header, e.g. "image/jpeg".
     */
    final String contentType;

    public MultipartUploadFile(final String path, final String fileData, final String fileName, final String contentType) {
        this.path = path;
        this.fileData = fileData;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public static final Creator<MultipartUploadFile> CREATOR = new Creator<MultipartUploadFile>() {
        @Override
        public MultipartUploadFile createFromParcel(Parcel in) {
            // Reads the strings in the order writeToParcel writes them, which is also the
            // constructor's argument order; a new field must go at the same position in both.
            return new MultipartUploadFile(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public MultipartUploadFile[] newArray(int size) {
            return new MultipartUploadFile[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(fileData);
        dest.writeString(fileName);
        dest.writeString(contentType);
    }
}
