/*
 * Server reply whose payload is one CloudDiskFile1. It is parcelled like the other single-payload
 * responses: base fields first, then data, read back in that order.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;

public class CloudUploadResponse extends CloudBaseResponse {

    public static final Creator<CloudUploadResponse> CREATOR = new Creator<CloudUploadResponse>() {
        @Override
        public CloudUploadResponse createFromParcel(Parcel in) {
            return new CloudUploadResponse(in);
        }

        @Override
        public CloudUploadResponse[] newArray(int size) {
            return new CloudUploadResponse[size];
        }
    };
    private CloudDiskFile1 data;

    public CloudDiskFile1 getData() {
        return data;
    }

    public void setData(CloudDiskFile1 data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudUploadResponse() {
    }

    protected CloudUploadResponse(Parcel in) {
        super(in);
        // readParcelable returns null here if data was null when written, so callers of getData
        // must handle null.
        this.data = in.readParcelable(CloudDiskFile1.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
