package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The subject resource a feed item points to: its page and title.
 */
public class DynamicSubject implements Parcelable {
    private String resUrl;
    private String resTitle;

    public DynamicSubject() {
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resUrl);
        dest.writeString(this.resTitle);
    }

    protected DynamicSubject(Parcel in) {
        this.resUrl = in.readString();
        this.resTitle = in.readString();
    }

    public static final Creator<DynamicSubject> CREATOR = new Creator<DynamicSubject>() {
        @Override
        public DynamicSubject createFromParcel(Parcel source) {
            return new DynamicSubject(source);
        }

        @Override
        public DynamicSubject[] newArray(int size) {
            return new DynamicSubject[size];
        }
    };
}
