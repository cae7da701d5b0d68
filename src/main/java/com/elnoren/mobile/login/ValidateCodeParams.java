package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user an invite-code check answered for, as the check's "params" object sends it; the
 * profile screen opened after the check is for this uid and puid.
 */
public class ValidateCodeParams implements Parcelable {

    private String uid;
    private String puid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public ValidateCodeParams() {
    }

    protected ValidateCodeParams(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
    }

    public static final Creator<ValidateCodeParams> CREATOR = new Creator<ValidateCodeParams>() {
        @Override
        public ValidateCodeParams createFromParcel(Parcel source) {
            return new ValidateCodeParams(source);
        }

        @Override
        public ValidateCodeParams[] newArray(int size) {
            return new ValidateCodeParams[size];
        }
    };
}
