/*
 * Wraps the home-config response: a key string, an int flag and a list of InviteCode entries. The
 * whole structure is Parcelable: writeToParcel writes the two scalar fields first and then the
 * list, and the Parcel constructor reads them back in the same order.
 */
package com.elnoren.mobile.study.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 邀请码列表数据
 */
public class InviteCodeData implements Parcelable {
    private String encKey;
    private int hasUnithp;
    private List<InviteCode> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encKey);
        dest.writeInt(hasUnithp);
        // writeTypedList handles a null list, and createTypedArrayList then restores null rather
        // than an empty list, so getList can return null after a round trip.
        dest.writeTypedList(list);
    }

    public InviteCodeData() {
    }

    protected InviteCodeData(Parcel in) {
        encKey = in.readString();
        hasUnithp = in.readInt();
        list = in.createTypedArrayList(InviteCode.CREATOR);
    }

    public static final Creator<InviteCodeData> CREATOR = new Creator<InviteCodeData>() {
        @Override
        public InviteCodeData createFromParcel(Parcel in) {
            return new InviteCodeData(in);
        }

        @Override
        public InviteCodeData[] newArray(int size) {
            return new InviteCodeData[size];
        }
    };

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public int getHasUnithp() {
        return hasUnithp;
    }

    public void setHasUnithp(int hasUnithp) {
        this.hasUnithp = hasUnithp;
    }

    public List<InviteCode> getList() {
        return list;
    }

    public void setList(List<InviteCode> list) {
        this.list = list;
    }
}
