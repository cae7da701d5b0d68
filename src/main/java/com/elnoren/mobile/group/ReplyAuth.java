/*
 * Keeps the current user's four reply permission flags and carries them across a Parcel. The
 * fields are written and read back in the order add, delete, update, topSet.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the current user may do with replies; each flag is 1 when allowed, as the server sends it.
 */
public class ReplyAuth implements Parcelable {
    /**
     * Every flag is 0 until set, so a ReplyAuth made with the no-arg constructor allows nothing.
     */
    private int add;
    private int delete;
    private int update;
    private int topSet;

    public ReplyAuth() {
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getTopSet() {
        return topSet;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.add);
        dest.writeInt(this.delete);
        dest.writeInt(this.update);
        dest.writeInt(this.topSet);
    }

    /**
     * Must read in the same order writeToParcel writes; all four fields are ints, so a mismatch
     * raises no error and only swaps permissions.
     */
    protected ReplyAuth(Parcel in) {
        this.add = in.readInt();
        this.delete = in.readInt();
        this.update = in.readInt();
        this.topSet = in.readInt();
    }

    public static final Creator<ReplyAuth> CREATOR = new Creator<ReplyAuth>() {
        @Override
        public ReplyAuth createFromParcel(Parcel source) {
            return new ReplyAuth(source);
        }

        @Override
        public ReplyAuth[] newArray(int size) {
            return new ReplyAuth[size];
        }
    };
}
