/*
 * Parcelable pair of a dwcode string and a dwtype int. Its only constructor is protected, so code
 * outside its package and subclasses obtains an instance only through CREATOR from a Parcel, then
 * changes it through setters.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeInfo implements Parcelable {
    private String dwcode;
    private int dwtype;

    protected CodeInfo(Parcel in) {
        // The read order, string then int, must match writeToParcel.
        dwcode = in.readString();
        dwtype = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dwcode);
        dest.writeInt(dwtype);
    }

    public static final Creator<CodeInfo> CREATOR = new Creator<CodeInfo>() {
        @Override
        public CodeInfo createFromParcel(Parcel in) {
            return new CodeInfo(in);
        }

        @Override
        public CodeInfo[] newArray(int size) {
            return new CodeInfo[size];
        }
    };

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public int getDwtype() {
        return dwtype;
    }

    public void setDwtype(int dwtype) {
        this.dwtype = dwtype;
    }
}
