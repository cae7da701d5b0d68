package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user an invite-code check answered for, as the check's "params" object sends it; the
 * profile screen opened after the check is for this uid and puid (numbers; 0 when not sent).
 */
public class ValidateCodeParams implements Parcelable {

    private int uid;
    private int puid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public ValidateCodeParams() {
    }

    protected ValidateCodeParams(Parcel in) {
        this.uid = in.readInt();
        this.puid = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeInt(this.puid);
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
