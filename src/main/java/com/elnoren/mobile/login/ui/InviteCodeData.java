/*
 * Parcelable holder for an invite-code result with a key string, an int flag and a list of
 * InviteUnit, exposed through getters and setters. writeToParcel and the Parcel constructor must
 * keep the same field order: string, int, typed list.
 */
package com.elnoren.mobile.login.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.InviteUnit;

import java.util.List;

public class InviteCodeData implements Parcelable {
    private String encKey;
    private int hasUnithp;
    private List<InviteUnit> list;

    public InviteCodeData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.encKey);
        dest.writeInt(this.hasUnithp);
        // A null list is written as length -1, and createTypedArrayList then returns null, so null
        // survives the round trip.
        dest.writeTypedList(this.list);
    }

    protected InviteCodeData(Parcel in) {
        this.encKey = in.readString();
        this.hasUnithp = in.readInt();
        this.list = in.createTypedArrayList(InviteUnit.CREATOR);
    }

    /**
     * Parcelable requires this static CREATOR so that readers can rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<InviteCodeData> CREATOR = new Parcelable.Creator<InviteCodeData>() {
        @Override
        public InviteCodeData createFromParcel(Parcel source) {
            return new InviteCodeData(source);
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

    public List<InviteUnit> getList() {
        return list;
    }

    public void setList(List<InviteUnit> list) {
        this.list = list;
    }
}
