/*
 * Extends the generic TList of NoteInfo with a list of shared notebooks and a notebookDeleted int,
 * and parcels those two added fields.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.gartetor.to.TList;

import java.util.List;

public class TShareNoteList extends TList<NoteInfo> implements Parcelable {
    private List<ShareNoteBook> folderList;
    /**
     * The value is carried exactly as set; this class attaches no meaning to particular values.
     */
    private int notebookDeleted;

    public List<ShareNoteBook> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<ShareNoteBook> folderList) {
        this.folderList = folderList;
    }

    public int getNotebookDeleted() {
        return notebookDeleted;
    }

    public void setNotebookDeleted(int notebookDeleted) {
        this.notebookDeleted = notebookDeleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.folderList);
        dest.writeInt(this.notebookDeleted);
    }

    public TShareNoteList() {
    }

    protected TShareNoteList(Parcel in) {
        // Returns null if a null folderList was written. Otherwise it builds a new list element by
        // element through ShareNoteBook.CREATOR.
        this.folderList = in.createTypedArrayList(ShareNoteBook.CREATOR);
        this.notebookDeleted = in.readInt();
    }

    public static final Creator<TShareNoteList> CREATOR = new Creator<TShareNoteList>() {
        @Override
        public TShareNoteList createFromParcel(Parcel source) {
            return new TShareNoteList(source);
        }

        @Override
        public TShareNoteList[] newArray(int size) {
            return new TShareNoteList[size];
        }
    };
}
