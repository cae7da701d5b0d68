/*
 * Server reply that carries a FolderShare payload on top of the CloudBaseResponse fields. It is
 * made Parcelable by writing the base fields and then the payload, and the protected constructor
 * reads them back in that order.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;

public class CloudCreateShareResponse extends CloudBaseResponse {

    public static final Creator<CloudCreateShareResponse> CREATOR = new Creator<CloudCreateShareResponse>() {
        @Override
        public CloudCreateShareResponse createFromParcel(Parcel in) {
            return new CloudCreateShareResponse(in);
        }

        @Override
        public CloudCreateShareResponse[] newArray(int size) {
            return new CloudCreateShareResponse[size];
        }
    };

    private FolderShare data;

    public FolderShare getData() {
        return data;
    }

    public void setData(FolderShare data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first to line up with super(in) in the Parcel constructor. A null data
        // is parcelled as a null marker and comes back null.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudCreateShareResponse() {
    }

    protected CloudCreateShareResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(FolderShare.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
