/*
 * Holds one text item of a note's content and carries it across a Parcel as a single string.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text item of a note's content (ContentItems); image items are NoteImages.
 */
public class NoteText implements Parcelable {
    /**
     * Parcel uses createFromParcel to rebuild the item and newArray for typed arrays.
     */
    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel in) {
            return new NoteText(in);
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };

    private String text;

    public NoteText(String text) {
        this.text = text;
    }

    /**
     * Reads the one string that writeToParcel wrote; a null text written there reads back as null.
     */
    protected NoteText(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }
}
