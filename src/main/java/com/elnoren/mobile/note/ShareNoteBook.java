/*
 * Holds one listed sub-notebook's cid, name and opened state, and carries them across a Parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sub-notebook listed in a shared notebook's page ("folderList" of the share-note list): its
 * cid, name and opened state (1, 2 and 3 are shared states, anything else private).
 */
public class ShareNoteBook implements Parcelable {
    private String cid;
    private String name;
    private int openedState;

    public ShareNoteBook() {
    }

    /**
     * Reads cid, name and openedState in the order writeToParcel writes them; a Parcel has no
     * keys, so changing one side alone shifts every later field.
     */
    protected ShareNoteBook(Parcel in) {
        cid = in.readString();
        name = in.readString();
        openedState = in.readInt();
    }

    /**
     * Rebuilds the item through the protected constructor; newArray serves typed array reads.
     */
    public static final Creator<ShareNoteBook> CREATOR = new Creator<ShareNoteBook>() {
        @Override
        public ShareNoteBook createFromParcel(Parcel source) {
            return new ShareNoteBook(source);
        }

        @Override
        public ShareNoteBook[] newArray(int size) {
            return new ShareNoteBook[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null cid or name is written and read back as null.
        dest.writeString(cid);
        dest.writeString(name);
        dest.writeInt(openedState);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned as sent; this class does not map the value to shared or private.
     */
    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }
}
