/*
 * Parcelable record of a cloud item's name, object id and size, with the size held as text. The
 * no-argument constructor sets every field to an empty string rather than null.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudInfo implements Parcelable {

    public String name;
    public String objectid;
    public String size;

    public CloudInfo() {
        this.name = "";
        this.size = "";
        this.objectid = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name, size, objectid. The Parcel constructor reads back in that same order,
        // so a reordering on either side swaps values.
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeString(this.objectid);
    }

    protected CloudInfo(Parcel in) {
        this.name = in.readString();
        this.size = in.readString();
        this.objectid = in.readString();
    }

    public static final Parcelable.Creator<CloudInfo> CREATOR = new Parcelable.Creator<CloudInfo>() {
        @Override
        public CloudInfo createFromParcel(Parcel source) {
            return new CloudInfo(source);
        }

        @Override
        public CloudInfo[] newArray(int size) {
            return new CloudInfo[size];
        }
    };
}
