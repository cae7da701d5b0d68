/*
 * Parcelable wrapper around a list of MenuInfoList entries. The list is written with writeList and
 * rebuilt with readList, using MenuInfoList's class loader to recreate each element.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MenuInfo implements Parcelable {
    public List<MenuInfoList> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.list);
    }

    public MenuInfo() {
    }

    protected MenuInfo(Parcel in) {
        // A fresh ArrayList is always created before readList fills it, so an instance read from a
        // parcel never has a null list.
        this.list = new ArrayList<MenuInfoList>();
        in.readList(this.list, MenuInfoList.class.getClassLoader());
    }

    public static final Parcelable.Creator<MenuInfo> CREATOR = new Parcelable.Creator<MenuInfo>() {
        @Override
        public MenuInfo createFromParcel(Parcel source) {
            return new MenuInfo(source);
        }

        @Override
        public MenuInfo[] newArray(int size) {
            return new MenuInfo[size];
        }
    };
}
