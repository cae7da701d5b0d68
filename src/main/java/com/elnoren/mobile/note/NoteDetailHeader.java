/*
 * Pairs one note with a total note count and carries both through a Parcel, count first and note
 * second, in the same order for writing and reading.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteDetailHeader implements Parcelable {
    private NoteInfo mNote;
    private int number; //总笔记个数

    public static final Creator<NoteDetailHeader> CREATOR = new Creator<NoteDetailHeader>() {
        @Override
        public NoteDetailHeader createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public NoteDetailHeader[] newArray(int size) {
            return newNoteDetailHeaderArray(size);
        }

        private NoteDetailHeader readFromParcel(Parcel in) {
            return new NoteDetailHeader(in);
        }

        private NoteDetailHeader[] newNoteDetailHeaderArray(int size) {
            return new NoteDetailHeader[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        // writeParcelable also records the note's class so it can be rebuilt, and it accepts a
        // null note, which reads back as null.
        dest.writeParcelable(mNote, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NoteDetailHeader(Parcel in) {
        number = in.readInt();
        // NoteInfo's class loader is passed so the nested object's class can be resolved during
        // unparceling.
        mNote = in.readParcelable(NoteInfo.class.getClassLoader());
    }

    public NoteDetailHeader() {
    }

    public NoteDetailHeader(int number) {
        this.number = number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public NoteInfo getmNote() {
        return mNote;
    }

    public void setmNote(NoteInfo mNote) {
        this.mNote = mNote;
    }
}
