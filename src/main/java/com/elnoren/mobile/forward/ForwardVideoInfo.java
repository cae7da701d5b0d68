/*
 * Carries one video's local file path and a forward flag between Android components by writing
 * both into a Parcel and reading them back in the same order through CREATOR.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video in a multi-item forward ({@link SourceData#getVideoInfoList()}), the video counterpart of
 * {@link ForwardPictureInfo}.
 */
public class ForwardVideoInfo implements Parcelable {

    /**
     * 是否需要转发 0：不需要 1:需要
     */
    private int needForward = 1;
    /**
     * 本地视频路径
     */
    private String localPath;

    /**
     * Leaves needForward at its default of 1, so a new video stays marked for forwarding until
     * setNeedForward(0) is called.
     */
    public ForwardVideoInfo() {
    }

    /**
     * Reads localPath first and needForward second, matching writeToParcel; the parcel order
     * decides this, not the order the fields are declared in, so a new field must be appended in
     * both places.
     */
    protected ForwardVideoInfo(Parcel in) {
        localPath = in.readString();
        needForward = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeInt(needForward);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardVideoInfo> CREATOR = new Creator<ForwardVideoInfo>() {
        @Override
        public ForwardVideoInfo createFromParcel(Parcel in) {
            return new ForwardVideoInfo(in);
        }

        @Override
        public ForwardVideoInfo[] newArray(int size) {
            return new ForwardVideoInfo[size];
        }
    };

    public int getNeedForward() {
        return needForward;
    }

    public void setNeedForward(int needForward) {
        this.needForward = needForward;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
