/*
 * Parcelable record of an attachment's size, object id, name and type, used nested inside
 * ResoureKuInfo. The size is stored as an int but getDataSize returns it widened to float.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttDababase implements Parcelable {

    private int dataSize;
    private String objectid;
    private String dataName;
    private String dataType;

    public float getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (size, name, type, id) differs from the field declaration order;
        // the Parcel constructor must read in exactly this order, or the strings land in the wrong
        // fields.
        dest.writeInt(this.dataSize);
        dest.writeString(this.dataName);
        dest.writeString(this.dataType);
        dest.writeString(this.objectid);
    }

    public AttDababase() {
    }

    protected AttDababase(Parcel in) {
        // Mirrors writeToParcel field by field: one int, then three strings in the same sequence.
        this.dataSize = in.readInt();
        this.dataName = in.readString();
        this.dataType = in.readString();
        this.objectid = in.readString();
    }

    public static final Parcelable.Creator<AttDababase> CREATOR = new Parcelable.Creator<AttDababase>() {
        @Override
        public AttDababase createFromParcel(Parcel source) {
            return new AttDababase(source);
        }

        @Override
        public AttDababase[] newArray(int size) {
            return new AttDababase[size];
        }
    };
}
