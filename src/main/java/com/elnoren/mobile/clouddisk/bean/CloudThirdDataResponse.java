/*
 * Server reply whose payload is a single CloudDiskFile1. The payload is parcelled after the
 * CloudBaseResponse fields, and the protected constructor reads them back in the same order.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudThirdDataResponse extends CloudBaseResponse implements Parcelable {

    public static final Creator<CloudThirdDataResponse> CREATOR = new Creator<CloudThirdDataResponse>() {
        @Override
        public CloudThirdDataResponse createFromParcel(Parcel in) {
            return new CloudThirdDataResponse(in);
        }

        @Override
        public CloudThirdDataResponse[] newArray(int size) {
            return new CloudThirdDataResponse[size];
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
        // Base fields come first because the Parcel constructor calls super(in) before reading
        // data. The nested entry brings its whole parent folder chain with it.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudThirdDataResponse() {
    }

    protected CloudThirdDataResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(CloudDiskFile1.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
