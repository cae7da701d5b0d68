/*
 * Parcelable record of a danmaku message: an id, the text and the sender uid. writeToParcel and
 * the Parcel constructor must handle these three strings in the same order, or the fields come
 * back swapped.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

public class DanmakuTagModel implements Parcelable {
    private String messageId;

    /**
     * Kept as a CharSequence in memory, but parcelling writes only its plain string form, so
     * styling spans do not survive a round trip.
     */
    private CharSequence message;

    private String sendUid;

    public DanmakuTagModel() {
    }

    public DanmakuTagModel(Parcel in) {
        // The read order of id, message, then uid must match the write order below.
        messageId = in.readString();
        message = in.readString();
        sendUid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        // A null message is written as an empty string, so after a round trip getMessage returns
        // "" rather than null. A spanned message comes back as a plain String.
        dest.writeString(message == null ? "" : message.toString());
        dest.writeString(sendUid);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DanmakuTagModel> CREATOR = new Creator<DanmakuTagModel>() {
        @Override
        public DanmakuTagModel createFromParcel(Parcel in) {
            return new DanmakuTagModel(in);
        }

        @Override
        public DanmakuTagModel[] newArray(int size) {
            return new DanmakuTagModel[size];
        }
    };
}
