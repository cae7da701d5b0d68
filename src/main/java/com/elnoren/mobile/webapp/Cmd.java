/*
 * Carries two int codes and an ExecutorData payload as a Parcelable. They are written and read
 * back in the order cmd, lastCmd, data.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class Cmd implements Parcelable {
    /**
     * Both codes start at 65535 and keep that value unless a caller assigns them.
     */
    public int cmd = 65535;
    public int lastCmd = 65535;
    public ExecutorData data;

    public Cmd() {
    }

    protected Cmd(Parcel in) {
        cmd = in.readInt();
        lastCmd = in.readInt();
        // If data was null when written, it reads back as null here.
        data = in.readParcelable(ExecutorData.class.getClassLoader());
    }

    public static final Creator<Cmd> CREATOR = new Creator<Cmd>() {
        @Override
        public Cmd createFromParcel(Parcel in) {
            return new Cmd(in);
        }

        @Override
        public Cmd[] newArray(int size) {
            return new Cmd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cmd);
        parcel.writeInt(lastCmd);
        parcel.writeParcelable(data, i);
    }
}
