/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class EMMessageBody implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(content());
    }

    /** The body's one value: text, action or local path. */
    abstract String content();

    public static final Creator<EMMessageBody> CREATOR = new Creator<EMMessageBody>() {
        @Override
        public EMMessageBody createFromParcel(Parcel in) {
            String type = in.readString();
            String content = in.readString();
            if (EMCmdMessageBody.class.getName().equals(type)) {
                return new EMCmdMessageBody(content);
            }
            if (EMImageMessageBody.class.getName().equals(type)) {
                return new EMImageMessageBody(new java.io.File(content));
            }
            if (EMVoiceMessageBody.class.getName().equals(type)) {
                return new EMVoiceMessageBody(new java.io.File(content), 0);
            }
            return new EMTextMessageBody(content);
        }

        @Override
        public EMMessageBody[] newArray(int size) {
            return new EMMessageBody[size];
        }
    };
}
