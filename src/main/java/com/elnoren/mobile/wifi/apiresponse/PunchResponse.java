/*
 * Parcelable response that carries a message string and a PunchErrorBean under data. Instances are
 * built here only through the Parcel constructor or CREATOR. getData returns the stored value as
 * it is and can return null.
 */
package com.elnoren.mobile.wifi.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.wifi.bean.PunchErrorBean;

public class PunchResponse extends WiFiBaseResponse {


    public static final Parcelable.Creator<PunchResponse> CREATOR = new Parcelable.Creator<PunchResponse>() {
        @Override
        public PunchResponse createFromParcel(Parcel in) {
            return new PunchResponse(in);
        }

        @Override
        public PunchResponse[] newArray(int size) {
            return new PunchResponse[size];
        }
    };
    private String msg;
    private PunchErrorBean data;

    /**
     * The read order of msg then data must match the write order in writeToParcel, or the fields
     * would be read from the wrong positions.
     */
    protected PunchResponse(Parcel in) {
        msg = in.readString();
        data = in.readParcelable(PunchErrorBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Unlike the other responses, this does not create a default, so callers must handle a null
     * result.
     */
    public PunchErrorBean getData() {
        return data;
    }

    public void setData(PunchErrorBean data) {
        this.data = data;
    }

}
