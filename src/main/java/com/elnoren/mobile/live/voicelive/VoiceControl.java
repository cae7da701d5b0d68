/*
 * Pairs a live id with a nested ControlConfig and parcels both together. The id is written as a
 * string, and the config goes through writeParcelable, which also records the config's class. The
 * constructor reads the two values back in the same order. A null config is written as a null
 * marker and comes back as null.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceControl implements Parcelable {
    private String liveId;

    private ControlConfig controlConfig;

    public VoiceControl() {
    }

    public VoiceControl(Parcel in) {
        liveId = in.readString();
        // The ControlConfig class loader lets the Parcel find and build the nested type when it is
        // read back.
        controlConfig = in.readParcelable(ControlConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveId);
        dest.writeParcelable(controlConfig, flags);
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceControl> CREATOR = new Creator<VoiceControl>() {
        @Override
        public VoiceControl createFromParcel(Parcel in) {
            return new VoiceControl(in);
        }

        @Override
        public VoiceControl[] newArray(int size) {
            return new VoiceControl[size];
        }
    };
}
