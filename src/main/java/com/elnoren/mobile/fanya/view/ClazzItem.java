/*
 * Carries one class between screens as a Parcelable. The parcel constructor reads the fields back
 * in the same order writeToParcel writes them, and CREATOR is how Android rebuilds single items or
 * arrays of them from a parcel.
 */
package com.elnoren.mobile.fanya.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class in a class picker or the class search: its id, its title (the class name), a subtitle
 * (its course or student count) and whether it is the selected one.
 */
public class ClazzItem implements Parcelable {

    private String id;
    private String title;
    private String subtitle;
    private boolean select;

    public ClazzItem() {
    }

    /**
     * Reads in the exact order writeToParcel writes: id, title, subtitle, then select as one byte.
     * Changing one side without the other shifts every later field.
     */
    protected ClazzItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        // Any non-zero byte reads as selected; writeToParcel writes only 1 or 0.
        select = in.readByte() != 0;
    }

    public static final Creator<ClazzItem> CREATOR = new Creator<ClazzItem>() {
        @Override
        public ClazzItem createFromParcel(Parcel in) {
            return new ClazzItem(in);
        }

        @Override
        public ClazzItem[] newArray(int size) {
            return new ClazzItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeByte(select ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
