/*
 * Parcelable response that wraps a PunchRecordListBean under data. The success flag is inherited
 * from WiFiBaseResponse. getData never returns null, because it fills an empty field with a new
 * bean before returning it.
 */
package com.elnoren.mobile.wifi.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.wifi.bean.PunchRecordListBean;

public class PunchRecordResponse extends WiFiBaseResponse {


    public static final Parcelable.Creator<PunchRecordResponse> CREATOR = new Parcelable.Creator<PunchRecordResponse>() {
        @Override
        public PunchRecordResponse createFromParcel(Parcel in) {
            return new PunchRecordResponse(in);
        }

        @Override
        public PunchRecordResponse[] newArray(int size) {
            return new PunchRecordResponse[size];
        }
    };
    private PunchRecordListBean data;

    public PunchRecordResponse() {
    }

    /**
     * Reads back exactly what writeToParcel writes, which is only data, so the two methods must
     * change together.
     */
    protected PunchRecordResponse(Parcel in) {
        data = in.readParcelable(PunchRecordListBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the success field inherited from WiFiBaseResponse, which this class does not write
     * to the parcel.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * A null field, from the no-arg constructor or a null setData, gets a fresh empty bean that is
     * also stored, so later calls return the same instance.
     */
    public PunchRecordListBean getData() {
        if (data == null) {
            data = new PunchRecordListBean();
        }
        return data;
    }

    public void setData(PunchRecordListBean data) {
        this.data = data;
    }

}
