/*
 * Holds an id, a display name and a selected flag, and carries them through an Android Parcel.
 * Subclasses append their own fields after these three.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseTopChooseClassItem implements Parcelable {
    private int bId;
    private String bName;
    private boolean isSelect;

    public BaseTopChooseClassItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (int, string, byte). Subclass parcel
     * constructors call this first and rely on these three values coming before their own.
     */
    protected BaseTopChooseClassItem(Parcel in) {
        bId = in.readInt();
        bName = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bId);
        dest.writeString(bName);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseTopChooseClassItem> CREATOR = new Creator<BaseTopChooseClassItem>() {
        @Override
        public BaseTopChooseClassItem createFromParcel(Parcel in) {
            return new BaseTopChooseClassItem(in);
        }

        @Override
        public BaseTopChooseClassItem[] newArray(int size) {
            return new BaseTopChooseClassItem[size];
        }
    };

    public int getbId() {
        return bId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
