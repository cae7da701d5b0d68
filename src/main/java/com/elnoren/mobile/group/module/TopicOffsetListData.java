/*
 * A response envelope around a TopicOffsetData page: result code, message, error message,
 * jsonData, and the page in data. Only jsonData, msg, errorMsg and result go into a Parcel,
 * written and read in that order, so an instance rebuilt from a Parcel has null data.
 */
package com.elnoren.mobile.group.module;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicOffsetListData<T> implements Parcelable {
    private String jsonData;
    private TopicOffsetData<T> data;
    private String msg;
    private String errorMsg;
    /**
     * A primitive, so it stays 0 when not set.
     */
    private int result;

    public TopicOffsetListData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are positional: this order must match the constructor's reads field for
        // field.
        dest.writeString(this.jsonData);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
    }

    protected TopicOffsetListData(Parcel in) {
        this.jsonData = in.readString();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public TopicOffsetData<T> getData() {
        return data;
    }

    public void setData(TopicOffsetData<T> data) {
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


    /**
     * Raw-typed: T is not recorded in the parcel.
     */
    public static final Creator<TopicOffsetListData> CREATOR = new Creator<TopicOffsetListData>() {
        public TopicOffsetListData createFromParcel(Parcel source) {
            return new TopicOffsetListData(source);
        }

        public TopicOffsetListData[] newArray(int size) {
            return new TopicOffsetListData[size];
        }
    };
}
