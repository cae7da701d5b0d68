/*
 * Holds four int settings, one each for SMS, email, voice and app reminders, and passes them
 * between components as a Parcelable. isShowRemindSet combines them into one yes-or-no answer.
 * writeToParcel and the Parcel constructor both use the order sms, email, voice, app.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeSendAuthInfo implements Parcelable {
    private int showSmsRemindSet;
    private int showEmailRemindSet;
    private int showVoiceRemindSet;
    private int showAppRemindSet;

    public int getShowSmsRemindSet() {
        return showSmsRemindSet;
    }

    public void setShowSmsRemindSet(int showSmsRemindSet) {
        this.showSmsRemindSet = showSmsRemindSet;
    }

    public int getShowEmailRemindSet() {
        return showEmailRemindSet;
    }

    public void setShowEmailRemindSet(int showEmailRemindSet) {
        this.showEmailRemindSet = showEmailRemindSet;
    }

    public int getShowVoiceRemindSet() {
        return showVoiceRemindSet;
    }

    public void setShowVoiceRemindSet(int showVoiceRemindSet) {
        this.showVoiceRemindSet = showVoiceRemindSet;
    }

    /**
     * Combines the four values with bitwise OR and tests for exactly 1. With sms at 1 and the rest
     * at 0 the result is 1, giving true; all zeros give false. A value with other bits set, such
     * as 2, makes the result differ from 1, so 1 | 2 = 3 gives false even though one field is 1.
     */
    public boolean isShowRemindSet() {
        return (showEmailRemindSet
                | showSmsRemindSet
                | showVoiceRemindSet
                | showAppRemindSet) == 1;
    }

    public int getShowAppRemindSet() {
        return showAppRemindSet;
    }

    public void setShowAppRemindSet(int showAppRemindSet) {
        this.showAppRemindSet = showAppRemindSet;
    }

    public static final Creator<NoticeSendAuthInfo> CREATOR = new Creator<NoticeSendAuthInfo>() {
        @Override
        public NoticeSendAuthInfo createFromParcel(Parcel source) {
            return new NoticeSendAuthInfo(source);
        }

        @Override
        public NoticeSendAuthInfo[] newArray(int size) {
            return new NoticeSendAuthInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showSmsRemindSet);
        dest.writeInt(this.showEmailRemindSet);
        dest.writeInt(this.showVoiceRemindSet);
        dest.writeInt(this.showAppRemindSet);
    }

    public NoticeSendAuthInfo() {
    }

    protected NoticeSendAuthInfo(Parcel in) {
        this.showSmsRemindSet = in.readInt();
        this.showEmailRemindSet = in.readInt();
        this.showVoiceRemindSet = in.readInt();
        this.showAppRemindSet = in.readInt();
    }
}
