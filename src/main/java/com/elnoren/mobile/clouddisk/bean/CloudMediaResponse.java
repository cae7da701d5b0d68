/*
 * Server reply for a media item with a CloudVideoObject payload. It carries its own msg, code and
 * result fields instead of taking them from CloudBaseResponse. writeToParcel and the Parcel
 * constructor use the same order: msg, code, result, then data. Any change to one must be mirrored
 * in the other, or every later read shifts.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.clouddisk.CloudVideoObject;

public class CloudMediaResponse implements Parcelable {

    public static final Creator<CloudMediaResponse> CREATOR = new Creator<CloudMediaResponse>() {
        @Override
        public CloudMediaResponse createFromParcel(Parcel in) {
            return new CloudMediaResponse(in);
        }

        @Override
        public CloudMediaResponse[] newArray(int size) {
            return new CloudMediaResponse[size];
        }
    };
    private String msg;
    private int code;
    private boolean result;
    private CloudVideoObject data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public CloudVideoObject getData() {
        return data;
    }

    public void setData(CloudVideoObject data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeInt(this.code);
        // result is stored as a single byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
    }

    public CloudMediaResponse() {
    }

    protected CloudMediaResponse(Parcel in) {
        this.msg = in.readString();
        this.code = in.readInt();
        this.result = in.readByte() != 0;
        // The CloudVideoObject class loader resolves the nested payload. A null data was written
        // as a null marker and comes back null.
        this.data = in.readParcelable(CloudVideoObject.class.getClassLoader());
    }


}
