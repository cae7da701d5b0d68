/*
 * Carries an error reply made of a result number, a message string and a nested ErrorMsgBean, and
 * parcels all three in one fixed order.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupErrorData implements Parcelable {

    private int result;
    private String errorMsg;
    private ErrorMsgBean msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ErrorMsgBean getMsg() {
        return msg;
    }

    public void setMsg(ErrorMsgBean msg) {
        this.msg = msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.errorMsg);
        // The nested bean is written together with its class name; a null msg is also accepted and
        // reads back as null.
        dest.writeParcelable(this.msg, flags);
    }

    public GroupErrorData() {
    }

    protected GroupErrorData(Parcel in) {
        this.result = in.readInt();
        this.errorMsg = in.readString();
        // Uses ErrorMsgBean's class loader so readParcelable can find that class and its CREATOR.
        // The read order must stay result, errorMsg, msg to match writeToParcel.
        this.msg = in.readParcelable(ErrorMsgBean.class.getClassLoader());
    }

    public static final Creator<GroupErrorData> CREATOR = new Creator<GroupErrorData>() {
        @Override
        public GroupErrorData createFromParcel(Parcel source) {
            return new GroupErrorData(source);
        }

        @Override
        public GroupErrorData[] newArray(int size) {
            return new GroupErrorData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
