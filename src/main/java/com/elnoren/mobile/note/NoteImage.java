/*
 * Extends TopicImage with a local file timestamp, identifies an image by the inherited code value,
 * and renders it as an inline text token. writeToParcel lets TopicImage write first and then
 * appends localFileTime; the Parcel constructor reads in that same order.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;

import com.elnoren.mobile.group.TopicImage;

public class NoteImage extends TopicImage {

    private long localFileTime;

    public NoteImage() {
        super();
    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * Wraps code between fixed marker characters, so tokens for different images differ only by
     * their code. A null code is concatenated as the text null.
     */
    public String getString() {
        return "\uff08\u2116\u2642\u25ce\u251f" + "\u03be\u03c8\u253d" + code + "\uff09";
    }

    public long getLocalFileTime() {
        return localFileTime;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    /**
     * Only code is compared; localFileTime and the other inherited fields are ignored, and
     * hashCode hashes that same value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteImage image = (NoteImage) o;

        return code != null ? code.equals(image.code) : image.code == null;

    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    //=========================PARCELABLE=========================

    public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return newNoteImageArray(size);
        }

        private NoteImage readFromParcel(Parcel in) {
            return new NoteImage(in);
        }

        private NoteImage[] newNoteImageArray(int size) {
            return new NoteImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must come first because the Parcel constructor calls super(in)
        // before reading localFileTime.
        super.writeToParcel(dest, flags);
        dest.writeLong(localFileTime);
    }

    /**
     * super(in) must consume exactly what TopicImage wrote before the trailing long is read.
     */
    protected NoteImage(Parcel in) {
        super(in);
        localFileTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
