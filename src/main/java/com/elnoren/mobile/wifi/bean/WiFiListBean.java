/*
 * Wraps a list of WiFiBean so the whole list can be passed as one Parcelable. It writes the list
 * with writeTypedList and rebuilds it through WiFiBean.CREATOR.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WiFiListBean implements Parcelable {

    public WiFiListBean() {
    }

    protected WiFiListBean(Parcel in) {
        // A list written as null comes back as null, not as an empty list.
        wifiList = in.createTypedArrayList(WiFiBean.CREATOR);
    }

    public static final Creator<WiFiListBean> CREATOR = new Creator<WiFiListBean>() {
        @Override
        public WiFiListBean createFromParcel(Parcel in) {
            return new WiFiListBean(in);
        }

        @Override
        public WiFiListBean[] newArray(int size) {
            return new WiFiListBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written by WiFiBean.writeToParcel, so element order and field order are
        // preserved.
        dest.writeTypedList(wifiList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private List<WiFiBean> wifiList;

    public List<WiFiBean> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<WiFiBean> wifiList) {
        this.wifiList = wifiList;
    }
}
