/*
 * A Parcelable envelope for a member-list response: the payload in data, plus jsonData, a message,
 * an error message and a result code. MemberListParser fills it through Gson, using a type that
 * sets T to the element class. Only jsonData, msg, errorMsg and result go into a Parcel, written
 * and read back in that order, so an instance rebuilt from a Parcel has null data.
 */
package com.elnoren.mobile.group.module;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberListData<T> implements Parcelable {
    private String jsonData;
    private MemberData<T> data;
    private String msg;
    private String errorMsg;
    /**
     * MemberListParser treats 1 as success; any other value makes it report errorMsg.
     */
    private int result;

    public MemberListData() {
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are positional, so this order must match the constructor's reads exactly.
        dest.writeString(this.jsonData);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
    }

    protected MemberListData(Parcel in) {
        this.jsonData = in.readString();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
    }

    /**
     * Raw-typed: T is not recorded in the parcel.
     */
    public static final Creator<MemberListData> CREATOR = new Creator<MemberListData>() {
        public MemberListData createFromParcel(Parcel source) {
            return new MemberListData(source);
        }

        public MemberListData[] newArray(int size) {
            return new MemberListData[size];
        }
    };


    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public MemberData<T> getData() {
        return data;
    }

    public void setData(MemberData<T> data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
