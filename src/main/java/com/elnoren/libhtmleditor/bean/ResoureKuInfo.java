/*
 * Parcelable pairing of an int attachment type with a nested AttDababase record. The nested record
 * is written with writeParcelable and read back with readParcelable, which needs AttDababase's
 * class loader to find its CREATOR.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ResoureKuInfo implements Parcelable {

    private int attachmentType;
    private AttDababase att_dababase;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttDababase getAtt_dababase() {
        return att_dababase;
    }

    public void setAtt_dababase(AttDababase att_dababase) {
        this.att_dababase = att_dababase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        // writeParcelable records the nested object's class name before its contents. A null
        // att_dababase is written as null and comes back as null.
        dest.writeParcelable(this.att_dababase, flags);
    }

    public ResoureKuInfo() {
    }

    protected ResoureKuInfo(Parcel in) {
        this.attachmentType = in.readInt();
        this.att_dababase = in.readParcelable(AttDababase.class.getClassLoader());
    }

    public static final Parcelable.Creator<ResoureKuInfo> CREATOR = new Parcelable.Creator<ResoureKuInfo>() {
        @Override
        public ResoureKuInfo createFromParcel(Parcel source) {
            return new ResoureKuInfo(source);
        }

        @Override
        public ResoureKuInfo[] newArray(int size) {
            return new ResoureKuInfo[size];
        }
    };
}
