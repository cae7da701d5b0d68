package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address of the recording of a finished live (an HLS m3u8 playlist), as the live service sends it.
 */
public class ReplayUrl implements Parcelable {

    private String m3u8Url;

    public ReplayUrl() {
    }

    protected ReplayUrl(Parcel in) {
        m3u8Url = in.readString();
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m3u8Url);
    }

    public static final Creator<ReplayUrl> CREATOR = new Creator<ReplayUrl>() {
        @Override
        public ReplayUrl createFromParcel(Parcel in) {
            return new ReplayUrl(in);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };
}
