/*
 * Parcelable container for three optional nested account records, cx_opac, imAccount and cx_fanya,
 * each read and written as a nested Parcelable in that fixed order.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    private CxOpac cx_opac;
    private ImAccount imAccount;
    private CxFanya cx_fanya;

    public AccountInfo() {
    }

    /**
     * The read order must match writeToParcel: cx_opac, imAccount, cx_fanya. Any of them may be
     * null and then comes back null.
     */
    protected AccountInfo(Parcel in) {
        cx_opac = in.readParcelable(CxOpac.class.getClassLoader());
        imAccount = in.readParcelable(ImAccount.class.getClassLoader());
        cx_fanya = in.readParcelable(CxFanya.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object receives the same flags and writes its own fields inline.
        dest.writeParcelable(cx_opac, flags);
        dest.writeParcelable(imAccount, flags);
        dest.writeParcelable(cx_fanya, flags);
    }

    /**
     * This public CREATOR is what lets Account's readParcelable rebuild the object.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    /**
     * The accessors hand out the held references without copying.
     */
    public CxOpac getCx_opac() {
        return cx_opac;
    }

    public void setCx_opac(CxOpac cx_opac) {
        this.cx_opac = cx_opac;
    }

    public ImAccount getImAccount() {
        return imAccount;
    }

    public void setImAccount(ImAccount imAccount) {
        this.imAccount = imAccount;
    }

    public CxFanya getCx_fanya() {
        return cx_fanya;
    }

    public void setCx_fanya(CxFanya cx_fanya) {
        this.cx_fanya = cx_fanya;
    }
}
