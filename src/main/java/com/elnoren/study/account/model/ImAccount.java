package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The instant-messaging sub-account linked to a user (AccountInfo.imAccount). No caller reads its
 * fields yet, so it declares none; it parcels as an empty record.
 */
public class ImAccount implements Parcelable {

    public ImAccount() {
    }

    protected ImAccount(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ImAccount> CREATOR = new Creator<ImAccount>() {
        @Override
        public ImAccount createFromParcel(Parcel in) {
            return new ImAccount(in);
        }

        @Override
        public ImAccount[] newArray(int size) {
            return new ImAccount[size];
        }
    };
}
