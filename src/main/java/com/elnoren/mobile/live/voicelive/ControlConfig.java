/*
 * Parcelable holder for a single int control code, the only state written to and read from a
 * Parcel. The nested CCEnum lists control actions, but this class itself never converts between
 * CCEnum and controlCode.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlConfig implements Parcelable {

    public  enum CCEnum {
        PAUSE, //暂停
        PLAY,   //播放
        RELEASE, //释放
        MUTE, //静音
        NOTE_MUTE
    }

    /**
     * Defaults to 0 when built with the no-argument constructor.
     */
    private int controlCode;

    public ControlConfig() {
    }

    /**
     * Reads the one int that writeToParcel writes. The two methods must stay in step.
     */
    protected ControlConfig(Parcel in) {
        controlCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(controlCode);
    }

    public int getControlCode() {
        return controlCode;
    }

    public void setControlCode(int controlCode) {
        this.controlCode = controlCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ControlConfig> CREATOR = new Creator<ControlConfig>() {
        @Override
        public ControlConfig createFromParcel(Parcel in) {
            return new ControlConfig(in);
        }

        @Override
        public ControlConfig[] newArray(int size) {
            return new ControlConfig[size];
        }
    };
}
