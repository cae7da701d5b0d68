/*
 * A Parcelable value object holding five fields: three strings and two ints. It can be passed
 * between Android components. The Parcel constructor and writeToParcel use the same order: the
 * strings first, then chapterCount, then status. Any new field has to be added at the same place
 * in both methods.
 */
package com.elnoren.mobile.downloadspecial.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialForChapterItem implements Parcelable {
    private String puid;
    private String specialId;
    private String downloadUrl;
    private int chapterCount;
    private int status;

    /**
     * The no-argument constructor leaves the strings null and both counts at 0.
     */
    public SpecialForChapterItem() {
    }

    /**
     * Must read in the same order that writeToParcel writes, or later values are taken from the
     * wrong bytes.
     */
    protected SpecialForChapterItem(Parcel in) {
        puid = in.readString();
        specialId = in.readString();
        downloadUrl = in.readString();
        chapterCount = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(specialId);
        dest.writeString(downloadUrl);
        dest.writeInt(chapterCount);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Framework hook that rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<SpecialForChapterItem> CREATOR = new Creator<SpecialForChapterItem>() {
        @Override
        public SpecialForChapterItem createFromParcel(Parcel in) {
            return new SpecialForChapterItem(in);
        }

        @Override
        public SpecialForChapterItem[] newArray(int size) {
            return new SpecialForChapterItem[size];
        }
    };

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSpecialId() {
        return specialId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
