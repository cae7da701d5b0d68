/*
 * Parcelable pair of a Wi-Fi name and its MAC, written and read in the order wifi then mac.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils;

public class WiFiMacBean implements Parcelable {


    private String wifi;
    private String mac;

    public WiFiMacBean() {
    }

    protected WiFiMacBean(Parcel in) {
        wifi = in.readString();
        mac = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wifi);
        dest.writeString(mac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WiFiMacBean> CREATOR = new Creator<WiFiMacBean>() {
        @Override
        public WiFiMacBean createFromParcel(Parcel in) {
            return new WiFiMacBean(in);
        }

        @Override
        public WiFiMacBean[] newArray(int size) {
            return new WiFiMacBean[size];
        }
    };

    /**
     * Strips dash or colon separators but, unlike WiFiBean, keeps the original letter case.
     * Example: "AA-BB-CC-DD-EE-FF" becomes "AABBCCDDEEFF". Null or empty input is returned
     * unchanged.
     */
    public String getWifiMacAddressString() {
        if (!StringUtils.isEmpty(mac) && mac.contains("-")){
            return mac.replaceAll("-", "");
        }

        if (!StringUtils.isEmpty(mac) && mac.contains(":")){
            return mac.replaceAll(":", "");
        }else {
            return mac;
        }
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }


}
