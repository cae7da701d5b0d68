/*
 * Cache entry for a voice-to-text conversion, holding an id, the converted text and an int display
 * status. It implements Parcelable so that entries can pass through Android parcels, and the write
 * and read methods must keep the same field order. The status defaults to 0 when it is not set.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音转文本缓存实体类
 */
public class VoiceToTextCacheBean implements Parcelable {

    private String id;
    private String text;
    private int showStatus;

    public VoiceToTextCacheBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, text, showStatus. The Parcel constructor reads in this same order, so a
        // field added here must be added at the same place there.
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeInt(this.showStatus);
    }

    protected VoiceToTextCacheBean(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.showStatus = in.readInt();
    }

    /**
     * Lets the platform rebuild single entries or typed arrays when unparcelling.
     */
    public static final Parcelable.Creator<VoiceToTextCacheBean> CREATOR = new Parcelable.Creator<VoiceToTextCacheBean>() {
        @Override
        public VoiceToTextCacheBean createFromParcel(Parcel source) {
            return new VoiceToTextCacheBean(source);
        }

        @Override
        public VoiceToTextCacheBean[] newArray(int size) {
            return new VoiceToTextCacheBean[size];
        }
    };
}
