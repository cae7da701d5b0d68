/*
 * Parcelable record for one picture in a multi-select forward: its local path, its remote URL and
 * a needForward flag where 0 means skip and 1 means send. The Parcel constructor reads localPath,
 * imgUrl and needForward in the same order writeToParcel writes them. That order is not the field
 * declaration order, so both methods must change together.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 当复选一次多次转发图片的时候使用
 */
public class ForwardPictureInfo implements Parcelable {

    /**
     * 是否需要转发 0：不需要 1:需要
     */
    private int needForward = 1;
    /**
     * 本地图片路径
     */
    private String localPath;
    /**
     * 图片的url
     */
    private String imgUrl;

    /**
     * Keeps the default needForward of 1, so a new instance is marked for forwarding unless it is
     * set otherwise.
     */
    public ForwardPictureInfo() {
    }


    /**
     * The parcelled flag replaces the default of 1, so a 0 written by the sender survives the
     * trip.
     */
    protected ForwardPictureInfo(Parcel in) {
        localPath = in.readString();
        imgUrl = in.readString();
        needForward = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        dest.writeInt(needForward);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardPictureInfo> CREATOR = new Creator<ForwardPictureInfo>() {
        @Override
        public ForwardPictureInfo createFromParcel(Parcel in) {
            return new ForwardPictureInfo(in);
        }

        @Override
        public ForwardPictureInfo[] newArray(int size) {
            return new ForwardPictureInfo[size];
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
