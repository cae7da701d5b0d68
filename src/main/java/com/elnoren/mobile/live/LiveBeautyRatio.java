/*
 * Carries four beauty filter strengths as floats and passes them through a Parcel; all default to
 * 0.5 except ruddy, which starts at 0.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveBeautyRatio implements Parcelable {

    /**
     * Values are used as fractions from 0 to 1; LiveBeautyView maps them to seek bar progress by
     * multiplying by 100.
     */
    public float grindRatio = 0.5f;
    public float whiteRatio = 0.5f;
    public float ruddyRatio = 0f;
    public float specialEffectRatio = 0.5f;

    @Override
    public int describeContents() {
        return 0;
    }

    public LiveBeautyRatio() {

    }

    /**
     * Reads the floats in the same order writeToParcel writes them; changing one order without the
     * other swaps the values.
     */
    public LiveBeautyRatio(Parcel in) {
        this.grindRatio = in.readFloat();
        this.whiteRatio = in.readFloat();
        this.ruddyRatio = in.readFloat();
        this.specialEffectRatio = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(grindRatio);
        dest.writeFloat(whiteRatio);
        dest.writeFloat(ruddyRatio);
        dest.writeFloat(specialEffectRatio);
    }

    public static final Creator<LiveBeautyRatio> CREATOR = new Creator<LiveBeautyRatio>() {

        @Override
        public LiveBeautyRatio createFromParcel(Parcel source) {
            return new LiveBeautyRatio(source);
        }

        @Override
        public LiveBeautyRatio[] newArray(int size) {
            return new LiveBeautyRatio[size];
        }
    };
}
