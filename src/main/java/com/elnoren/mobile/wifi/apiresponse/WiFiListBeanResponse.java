/*
 * Parcelable response that wraps a WiFiListBean under data on top of WiFiBaseResponse. Only data
 * travels through the parcel, written in writeToParcel and read back in the Parcel constructor.
 * getData lazily creates and keeps an empty bean, so callers never see null from it.
 */
package com.elnoren.mobile.wifi.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.wifi.bean.WiFiListBean;

public class WiFiListBeanResponse extends WiFiBaseResponse {

    public static final Parcelable.Creator<WiFiListBeanResponse> CREATOR = new Parcelable.Creator<WiFiListBeanResponse>() {
        @Override
        public WiFiListBeanResponse createFromParcel(Parcel in) {
            return new WiFiListBeanResponse(in);
        }

        @Override
        public WiFiListBeanResponse[] newArray(int size) {
            return new WiFiListBeanResponse[size];
        }
    };

    private WiFiListBean data;

    public WiFiListBeanResponse() {
    }

    /**
     * Must mirror writeToParcel, which writes only the data parcelable.
     */
    protected WiFiListBeanResponse(Parcel in) {
        data = in.readParcelable(WiFiListBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * On first access with no data, stores a new WiFiListBean so later reads and writes act on the
     * same object.
     */
    public WiFiListBean getData() {
        if (data == null) {
            data = new WiFiListBean();
        }
        return data;
    }

    public void setData(WiFiListBean data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
