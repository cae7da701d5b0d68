/*
 * Holds one danmaku message (time, text, message id and sender uid) and moves it across a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: the long first, then
 * three strings.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 弹幕消息模型
 */
public class DanmakuModel implements Parcelable {

    private long time;

    private CharSequence message;

    private String messageId;

    private String sendUid;

    public DanmakuModel() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them. The message comes back as a plain
     * String, so any spans on the original CharSequence are lost.
     */
    public DanmakuModel(Parcel in) {
        time = in.readLong();
        message = in.readString();
        messageId = in.readString();
        sendUid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        // A null message is written as an empty string, so after a round trip getMessage returns
        // "" rather than null.
        dest.writeString(null == message ? "" : message.toString());
        dest.writeString(messageId);
        dest.writeString(sendUid);
    }

    public static final Parcelable.Creator<DanmakuModel> CREATOR = new Parcelable.Creator<DanmakuModel>() {

        @Override
        public DanmakuModel createFromParcel(Parcel source) {
            return new DanmakuModel(source);
        }

        @Override
        public DanmakuModel[] newArray(int size) {
            return new DanmakuModel[size];
        }

    };

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }
}
