/*
 * Extends a contact record with a verifytime value that travels through a Parcel. The constructor
 * reads the parent's fields and then the long, and writeToParcel writes them in the same order, so
 * the two must stay in step.
 */
package com.elnoren.mobile.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ContactPersonInfo;

public class InvitePersonInfo extends ContactPersonInfo {
    private long verifytime;

    protected InvitePersonInfo(Parcel in) {
        super(in);
        verifytime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(verifytime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator is raw-typed, so createFromParcel and newArray return Object and delegate to the
     * typed helpers createPerson and createPersonArray.
     */
    public static final Parcelable.Creator<InvitePersonInfo> CREATOR = new Parcelable.Creator() {
        public InvitePersonInfo createPerson(Parcel in) {
            return new InvitePersonInfo(in);
        }

        public InvitePersonInfo[] createPersonArray(int size) {
            return new InvitePersonInfo[size];
        }

        @Override
        public Object[] newArray(int size) {
            return createPersonArray(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createPerson(source);
        }
    };

    public long getVerifytime() {
        return verifytime;
    }

    public void setVerifytime(long verifytime) {
        this.verifytime = verifytime;
    }
}
