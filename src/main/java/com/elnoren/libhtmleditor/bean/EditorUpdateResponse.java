/*
 * Parcelable result of an editor update check: where to download the plugin, its integer version
 * and its file size. The size is held as a long so that values above the int range fit.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EditorUpdateResponse implements Parcelable {

    private String downloadUrl;
    private int version;
    private long fileSize;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a string, an int and a long. The Parcel constructor reads these in the same
        // order and with the same widths; reading the size as an int would misalign anything read
        // after it.
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.version);
        dest.writeLong(this.fileSize);
    }

    public EditorUpdateResponse() {
    }

    /**
     * Fields are restored in the order they were written.
     */
    protected EditorUpdateResponse(Parcel in) {
        this.downloadUrl = in.readString();
        this.version = in.readInt();
        this.fileSize = in.readLong();
    }

    public static final Parcelable.Creator<EditorUpdateResponse> CREATOR = new Parcelable.Creator<EditorUpdateResponse>() {
        @Override
        public EditorUpdateResponse createFromParcel(Parcel source) {
            return new EditorUpdateResponse(source);
        }

        @Override
        public EditorUpdateResponse[] newArray(int size) {
            return new EditorUpdateResponse[size];
        }
    };
}
