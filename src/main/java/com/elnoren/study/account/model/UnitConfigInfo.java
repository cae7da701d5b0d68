/*
 * Holds two integer settings and a nested Mirror as a Parcelable. The Parcel order differs from
 * the field declaration order: imProvider, then unitPrivate, then mirror. Both writeToParcel and
 * the constructor use that shared order, and it is what has to be preserved.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitConfigInfo implements Parcelable {

    private Mirror mirror;
    private int imProvider;
    private int unitPrivate;

    /**
     * Creates an instance with both ints 0 and mirror null.
     */
    public UnitConfigInfo() {
    }

    /**
     * The ints are read before mirror, matching writeToParcel rather than the order in which the
     * fields are declared.
     */
    protected UnitConfigInfo(Parcel in) {
        imProvider = in.readInt();
        unitPrivate = in.readInt();
        // mirror may be null. writeParcelable then writes a null marker, and readParcelable
        // returns null. Otherwise Mirror's class loader resolves the recorded class name.
        mirror = in.readParcelable(Mirror.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imProvider);
        dest.writeInt(this.unitPrivate);
        // Written last and with the same flags, so the nested Mirror follows both ints in the
        // Parcel.
        dest.writeParcelable(this.mirror, flags);
    }

    public static final Creator<UnitConfigInfo> CREATOR = new Creator<UnitConfigInfo>() {
        @Override
        public UnitConfigInfo createFromParcel(Parcel in) {
            return new UnitConfigInfo(in);
        }

        @Override
        public UnitConfigInfo[] newArray(int size) {
            return new UnitConfigInfo[size];
        }
    };

    public int getImProvider() {
        return imProvider;
    }

    public void setImProvider(int imProvider) {
        this.imProvider = imProvider;
    }

    public int getUnitPrivate() {
        return unitPrivate;
    }

    public void setUnitPrivate(int unitPrivate) {
        this.unitPrivate = unitPrivate;
    }

    public Mirror getMirror() {
        return mirror;
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror;
    }
}
