/*
 * Pairs two strings, name and mark, in a Parcelable value that can be passed between Android
 * components or nested in a typed list such as the group list of CommonLogList.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/** 常用记录实体类*/
public class CommonLog implements Parcelable {

    private String  name;
    private String  mark;

    public CommonLog() {

    }

    public CommonLog(String name, String mark) {
        this.name = name;
        this.mark = mark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(name);
        out.writeString(mark);
    }

    protected CommonLog(Parcel in) {
        name = in.readString();
        mark = in.readString();
    }

    public static final Parcelable.Creator<CommonLog> CREATOR = new Parcelable.Creator<CommonLog>() {
        @Override
        public CommonLog createFromParcel(Parcel source) {
            return new CommonLog(source);
        }

        @Override
        public CommonLog[] newArray(int size) {
            return new CommonLog[size];
        }
    };
}
