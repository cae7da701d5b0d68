/*
 * Carries the addresses for one video: a list of clarity options, an m3u8 address and a download
 * address, and makes them Parcelable. The list is written with writeTypedList, so each entry goes
 * through ClarityItem.writeToParcel and is rebuilt by ClarityItem.CREATOR. Writing and reading
 * must both keep the order list, m3u8, download.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 视频地址
 */

public class VideoAddress implements Parcelable {
    private List<ClarityItem> carityList;
    private String m3u8Url;

    private String downloadUrl;

    public VideoAddress() {
    }

    protected VideoAddress(Parcel in) {
        // createTypedArrayList rebuilds each entry with ClarityItem.CREATOR; a list that was
        // written as null is read back as null.
        carityList = in.createTypedArrayList(ClarityItem.CREATOR);
        m3u8Url = in.readString();
        downloadUrl = in.readString();
    }

    public static final Creator<VideoAddress> CREATOR = new Creator<VideoAddress>() {
        @Override
        public VideoAddress createFromParcel(Parcel in) {
            return new VideoAddress(in);
        }

        @Override
        public VideoAddress[] newArray(int size) {
            return new VideoAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first to match the Parcel constructor, which reads the list before the two
        // strings.
        dest.writeTypedList(carityList);
        dest.writeString(m3u8Url);
        dest.writeString(downloadUrl);
    }

    public List<ClarityItem> getCarityList() {
        return carityList;
    }

    public void setCarityList(List<ClarityItem> carityList) {
        this.carityList = carityList;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
