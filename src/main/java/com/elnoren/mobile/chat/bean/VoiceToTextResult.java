/*
 * Result of a voice-to-text conversion: the result text and an int error number. It implements
 * Parcelable, and the write and read orders must match.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音转为文本实体类
 */
public class VoiceToTextResult implements Parcelable {

    private String result;
    private int err_no;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getErr_no() {
        return err_no;
    }

    public void setErr_no(int err_no) {
        this.err_no = err_no;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as result, then err_no. The Parcel constructor reads in the same order, so
        // swapping either side would put values into the wrong field.
        dest.writeString(this.result);
        dest.writeInt(this.err_no);
    }

    public VoiceToTextResult() {
    }

    protected VoiceToTextResult(Parcel in) {
        this.result = in.readString();
        this.err_no = in.readInt();
    }

    /**
     * The platform uses this to recreate results and arrays from a parcel.
     */
    public static final Creator<VoiceToTextResult> CREATOR = new Creator<VoiceToTextResult>() {
        @Override
        public VoiceToTextResult createFromParcel(Parcel source) {
            return new VoiceToTextResult(source);
        }

        @Override
        public VoiceToTextResult[] newArray(int size) {
            return new VoiceToTextResult[size];
        }
    };
}
