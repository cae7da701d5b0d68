/*
 * Parcelable pair of a menu string and an option string, used as the element type of MenuInfo's
 * list. Both are written and read in the order menu, then option.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuInfoList implements Parcelable {
    public String menu;
    public String option;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.menu);
        dest.writeString(this.option);
    }

    public MenuInfoList() {
    }

    protected MenuInfoList(Parcel in) {
        this.menu = in.readString();
        this.option = in.readString();
    }

    public static final Parcelable.Creator<MenuInfoList> CREATOR = new Parcelable.Creator<MenuInfoList>() {
        @Override
        public MenuInfoList createFromParcel(Parcel source) {
            return new MenuInfoList(source);
        }

        @Override
        public MenuInfoList[] newArray(int size) {
            return new MenuInfoList[size];
        }
    };
}
