/*
 * Holds one playback quality option, made of a display label, its playback address and a type
 * code, and lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same order (label, address, type), because Parcel strings are read back
 * by position, not by name.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：清晰度
 */

public class ClarityItem implements Parcelable {
    /**
     * Type codes a caller can store in type; VideoPlayerBuilder uses MD as its default clarity.
     */
    public final static String CD = "CD";
    public final static String HD = "HD";
    public final static String MD = "MD";
    public final static String SD = "SD";

    private String type;//清晰度类型
    private String clarityString;//清晰度文字
    private String url;//视频播放地址

    public ClarityItem() {
    }

    /**
     * Arguments come in label, address, type order, which differs from the field declarations, so
     * swapped arguments would store the address as the label without any error.
     */
    public ClarityItem(String clarityString, String url, String type) {
        this.clarityString = clarityString;
        this.url = url;
        this.type = type;
    }

    /**
     * Reads the three strings in the exact order writeToParcel wrote them; reordering either side
     * shifts every value into the wrong field.
     */
    protected ClarityItem(Parcel in) {
        clarityString = in.readString();
        url = in.readString();
        type = in.readString();
    }

    public static final Creator<ClarityItem> CREATOR = new Creator<ClarityItem>() {
        @Override
        public ClarityItem createFromParcel(Parcel in) {
            return new ClarityItem(in);
        }

        @Override
        public ClarityItem[] newArray(int size) {
            return new ClarityItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clarityString);
        dest.writeString(url);
        dest.writeString(type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClarityString() {
        return clarityString;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
