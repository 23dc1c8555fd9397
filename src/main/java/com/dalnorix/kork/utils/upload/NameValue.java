/*
 * Holds one name/value string pair and makes it Parcelable, so it can be written to a Parcel and
 * rebuilt from it.
 */
package com.dalnorix.kork.utils.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传请求的一个表单参数
 */
public class NameValue implements Parcelable {
    final String name;
    final String value;

    public NameValue(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public static final Creator<NameValue> CREATOR = new Creator<NameValue>() {
        @Override
        public NameValue createFromParcel(Parcel in) {
            // Reads name first, then value, the same order writeToParcel writes them. Swapping
            // either side would silently swap the two fields.
            return new NameValue(in.readString(), in.readString());
        }

        @Override
        public NameValue[] newArray(int size) {
            return new NameValue[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
