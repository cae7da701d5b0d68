package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every cloud-disk answer carries: {@code result} (true when the server did it) and {@code msg} (the
 * server's message, shown when result is false). The typed responses extend it with their payload.
 */
public class CloudBaseResponse implements Parcelable {

    public static final Creator<CloudBaseResponse> CREATOR = new Creator<CloudBaseResponse>() {
        @Override
        public CloudBaseResponse createFromParcel(Parcel in) {
            return new CloudBaseResponse(in);
        }

        @Override
        public CloudBaseResponse[] newArray(int size) {
            return new CloudBaseResponse[size];
        }
    };

    private boolean result;
    private String msg;

    public CloudBaseResponse() {
    }

    protected CloudBaseResponse(Parcel in) {
        this.result = in.readByte() != 0;
        this.msg = in.readString();
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
        dest.writeString(this.msg);
    }
}
