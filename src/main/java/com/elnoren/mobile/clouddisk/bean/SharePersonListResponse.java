/*
 * Extends the base answer with a list of people and parcels that list after the base fields.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;

import java.util.List;

/**
 * The members of a share, or the user found for a puid: {@code data} holds the people.
 */
public class SharePersonListResponse extends CloudBaseResponse {

    public static final Creator<SharePersonListResponse> CREATOR = new Creator<SharePersonListResponse>() {
        @Override
        public SharePersonListResponse createFromParcel(Parcel in) {
            return new SharePersonListResponse(in);
        }

        @Override
        public SharePersonListResponse[] newArray(int size) {
            return new SharePersonListResponse[size];
        }
    };

    private List<SharePerson> data;

    public SharePersonListResponse() {
    }

    /**
     * super reads result and msg first, matching writeToParcel, which writes them before the list.
     */
    protected SharePersonListResponse(Parcel in) {
        super(in);
        this.data = in.createTypedArrayList(SharePerson.CREATOR);
    }

    public List<SharePerson> getData() {
        return data;
    }

    public void setData(List<SharePerson> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a marker and read back by createTypedArrayList as null, not as
        // an empty list.
        dest.writeTypedList(this.data);
    }
}
