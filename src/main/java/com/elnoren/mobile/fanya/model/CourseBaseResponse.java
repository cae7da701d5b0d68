/*
 * Holds the fields every server response shares: a message, an error message, an int result and a
 * boolean status. Subclasses such as CourseWeightResponse and CreatePptFolderResponse append their
 * own payload after these. Those subclasses call super.writeToParcel and super(in) before touching
 * their own data, so these four fields lead their parcels.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseBaseResponse implements Parcelable {
    private String msg;
    private String errorMsg;
    private int result;
    private boolean status;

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

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public CourseBaseResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
        // The boolean is stored as a byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected so that subclass constructors can read the base fields before reading their own.
     */
    protected CourseBaseResponse(Parcel in) {
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
        this.status = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CourseBaseResponse> CREATOR = new Parcelable.Creator<CourseBaseResponse>() {
        @Override
        public CourseBaseResponse createFromParcel(Parcel source) {
            return new CourseBaseResponse(source);
        }

        @Override
        public CourseBaseResponse[] newArray(int size) {
            return new CourseBaseResponse[size];
        }
    };
}
