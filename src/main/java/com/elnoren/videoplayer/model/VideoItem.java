/*
 * A video entry carried between screens as a Parcelable. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them, and CREATOR is what the framework uses to
 * rebuild it.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the player's list: its name, an introduction and its address (the streams of each
 * clarity). Screens pass it as the "videoItem" extra.
 */
public class VideoItem implements Parcelable {
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    private String name;
    private String introduction;
    private VideoAddress address;

    public VideoItem() {
    }

    /**
     * Reads name, introduction, address, which is the same order writeToParcel writes them.
     * Changing one side without the other shifts every field.
     */
    protected VideoItem(Parcel in) {
        name = in.readString();
        introduction = in.readString();
        // The VideoAddress class loader lets the nested parcelable be rebuilt. A null address
        // written by writeParcelable reads back as null.
        address = in.readParcelable(VideoAddress.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(introduction);
        dest.writeParcelable(address, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public VideoAddress getAddress() {
        return address;
    }

    public void setAddress(VideoAddress address) {
        this.address = address;
    }
}
