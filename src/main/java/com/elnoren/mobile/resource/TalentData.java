/*
 * Carries one talent entry between screens. An instance is filled through the no-argument
 * constructor and its setters. The Parcel constructor and writeToParcel copy the same six fields
 * in one fixed order, so an instance can be put in a Bundle and rebuilt on the other side.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended person (talent) as the talent list sends it: name, puid, uid (tid), the count of
 * his subscriptions, the praise count and whether the current user praised him. Parcelable, so
 * TalentFragment and HisSubscriptionFragment get it in their arguments.
 */
public class TalentData implements Parcelable {

    private String name;
    private String puid;
    private String tid;
    private int subCnt;
    private int praiseCnt;
    private int praised;

    public TalentData() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: name, puid, tid, then subCount,
     * praiseCount and praised. Reordering only one side would shift every later value into the
     * wrong field.
     */
    protected TalentData(Parcel in) {
        name = in.readString();
        puid = in.readString();
        tid = in.readString();
        subCnt = in.readInt();
        praiseCnt = in.readInt();
        praised = in.readInt();
    }

    /**
     * A field added to the class must be written here and read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(puid);
        dest.writeString(tid);
        dest.writeInt(subCnt);
        dest.writeInt(praiseCnt);
        dest.writeInt(praised);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a TalentData from a Parcel.
     * newArray only allocates the array and leaves every slot null.
     */
    public static final Creator<TalentData> CREATOR = new Creator<TalentData>() {
        @Override
        public TalentData createFromParcel(Parcel in) {
            return new TalentData(in);
        }

        @Override
        public TalentData[] newArray(int size) {
            return new TalentData[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getSubCnt() {
        return subCnt;
    }

    public void setSubCnt(int subCnt) {
        this.subCnt = subCnt;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }
}
