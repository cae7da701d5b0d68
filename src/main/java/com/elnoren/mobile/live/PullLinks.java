/*
 * Carries one RTMP play address between Android components as a Parcelable: writeToParcel writes
 * the single string, and the Parcel constructor reads it back in the same order, so both must
 * change together if a field is added.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address of the live-stream address to play (RTMP), as the live service sends it.
 */
public class PullLinks implements Parcelable {

    private String rtmpPullUrl;

    public PullLinks() {
    }

    protected PullLinks(Parcel in) {
        rtmpPullUrl = in.readString();
    }

    public String getRtmpPullUrl() {
        return rtmpPullUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rtmpPullUrl);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a PullLinks from a Parcel.
     */
    public static final Creator<PullLinks> CREATOR = new Creator<PullLinks>() {
        @Override
        public PullLinks createFromParcel(Parcel in) {
            return new PullLinks(in);
        }

        @Override
        public PullLinks[] newArray(int size) {
            return new PullLinks[size];
        }
    };
}
