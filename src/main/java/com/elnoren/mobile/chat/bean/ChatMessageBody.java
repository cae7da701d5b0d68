/*
 * Pairs a Hyphenate message type with its message body, so both can be passed through a Parcel.
 * The enum is stored as its ordinal and the body as a nested Parcelable; the constructor reverses
 * both steps in the same order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

public class ChatMessageBody implements Parcelable {

    private EMMessage.Type type;
    private EMMessageBody messageBody;

    public EMMessage.Type getType() {
        return type;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is stored as -1; any other type is stored as its ordinal, for example the
        // enum's first constant as 0.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.messageBody, flags);
    }

    public ChatMessageBody() {
    }

    protected ChatMessageBody(Parcel in) {
        int tmpType = in.readInt();
        // Reverses the ordinal encoding: -1 gives null, and 0 gives values()[0]. This only works
        // when both ends use the same enum ordering.
        this.type = tmpType == -1 ? null : EMMessage.Type.values()[tmpType];
        // The EMMessageBody class loader is supplied so that the concrete body subclass recorded
        // in the parcel can be loaded.
        this.messageBody = in.readParcelable(EMMessageBody.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatMessageBody> CREATOR = new Parcelable.Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel source) {
            return new ChatMessageBody(source);
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };
}
