/*
 * Carries one cloud-disk attachment between screens as a Parcelable. The three strings are written
 * and read back in the same order: name, size, then remote id. Any new field must go at the same
 * position in writeToParcel and in the Parcel constructor.
 */
package com.elnoren.email.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-disk file attached to a mail by link: its name, size and the cloud resource id.
 * Handed back from the cloud-disk picker in the "emailYunAtt" list.
 */
public class EmailYunAtt implements Parcelable {

    private String attachName;
    /**
     * Size as text, kept exactly as supplied and never parsed.
     */
    private String attachSize;
    private String remoteURl;

    public EmailYunAtt() {
    }

    protected EmailYunAtt(Parcel in) {
        attachName = in.readString();
        attachSize = in.readString();
        remoteURl = in.readString();
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getAttachSize() {
        return attachSize;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public String getRemoteURl() {
        return remoteURl;
    }

    public void setRemoteURl(String remoteURl) {
        this.remoteURl = remoteURl;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachName);
        dest.writeString(attachSize);
        dest.writeString(remoteURl);
    }

    public static final Creator<EmailYunAtt> CREATOR = new Creator<EmailYunAtt>() {
        @Override
        public EmailYunAtt createFromParcel(Parcel in) {
            return new EmailYunAtt(in);
        }

        @Override
        public EmailYunAtt[] newArray(int size) {
            // An array of nulls, for the framework to fill.
            return new EmailYunAtt[size];
        }
    };
}
