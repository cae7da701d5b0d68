package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;

/**
 * One entry of a unit-disk save that did not go through: the resource's id with the server's result and
 * message for it.
 */
public class SaveFailedResponse extends CloudBaseResponse {

    public static final Creator<SaveFailedResponse> CREATOR = new Creator<SaveFailedResponse>() {
        @Override
        public SaveFailedResponse createFromParcel(Parcel in) {
            return new SaveFailedResponse(in);
        }

        @Override
        public SaveFailedResponse[] newArray(int size) {
            return new SaveFailedResponse[size];
        }
    };

    private String resid;

    public SaveFailedResponse() {
    }

    protected SaveFailedResponse(Parcel in) {
        super(in);
        this.resid = in.readString();
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.resid);
    }
}
