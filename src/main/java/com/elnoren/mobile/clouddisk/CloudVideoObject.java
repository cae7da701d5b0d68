/*
 * Holds the addresses of one video in several qualities (hd, md, sd and a download link) plus an
 * origin flag, and passes them between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor use the same field order, with origin as one byte. CREATOR rebuilds instances
 * through that constructor.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudVideoObject implements Parcelable {

    private String hd;
    private String download;
    private String md;
    private boolean origin;
    private String sd;

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public boolean isOrigin() {
        return origin;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    /**
     * Order is hd, download, md, the origin byte, then sd. The constructor must read them in
     * exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hd);
        dest.writeString(this.download);
        dest.writeString(this.md);
        dest.writeByte(this.origin ? (byte) 1 : (byte) 0);
        dest.writeString(this.sd);
    }

    public CloudVideoObject() {
    }

    /**
     * Any non-zero byte reads as true for origin. A reordering here or in writeToParcel would
     * shift sd onto the wrong value.
     */
    protected CloudVideoObject(Parcel in) {
        this.hd = in.readString();
        this.download = in.readString();
        this.md = in.readString();
        this.origin = in.readByte() != 0;
        this.sd = in.readString();
    }

    public static final Creator<CloudVideoObject> CREATOR = new Creator<CloudVideoObject>() {
        @Override
        public CloudVideoObject createFromParcel(Parcel source) {
            return new CloudVideoObject(source);
        }

        @Override
        public CloudVideoObject[] newArray(int size) {
            return new CloudVideoObject[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
