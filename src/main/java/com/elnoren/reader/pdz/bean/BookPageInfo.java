/*
 * Carries one page of a book between loading and display: the decoded page bitmap, the file path,
 * the page number and type, the current size, and the notes drawn on it with their config.
 * recycleBitmap frees the bitmap, recyclePageNote drops the note list and marks notes as not
 * loaded, and clearPageNote only empties the list. As a Parcelable it sends just the page type,
 * number, path and bitmap, in that order, so notes, sizes and the note-loaded flag do not cross a
 * parcel.
 */
package com.elnoren.reader.pdz.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.reader.pdz.note.NoteConfig;
import com.elnoren.reader.pdz.note.shapes.NoteShape;

import java.util.List;

public class BookPageInfo implements Parcelable {
    public Bitmap bitmap;
    public String filePath;
    public int pageNo;
    public int pageType;
    public boolean loadNoteSuccess;
    public int curWidth;
    public int curHeight;
    public List<NoteShape> noteList;
    public NoteConfig noteConfig;

    public void recycleBitmap() {
        Bitmap bitmap = this.bitmap;
        // Recycles only a live bitmap and then nulls the field, so a second call does nothing and
        // isLoadSuccess turns false.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public void recyclePageNote() {
        List<NoteShape> list = this.noteList;
        // The list is cleared before the reference is dropped, so any other holder of the same
        // list also sees it empty.
        if (list != null) {
            list.clear();
            this.noteList = null;
        }
        // Reset even when there was no list, so isLoadNoteSuccess reports false after every call.
        this.loadNoteSuccess = false;
    }

    /**
     * Unlike recyclePageNote, this keeps the list object and leaves loadNoteSuccess untouched.
     */
    public void clearPageNote() {
        List<NoteShape> list = this.noteList;
        if (list != null) {
            list.clear();
        }
    }

    public BookPageInfo() {
    }

    public int getPageType() {
        return this.pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isLoadSuccess() {
        // Derived from the bitmap rather than stored: a null or recycled bitmap counts as not
        // loaded.
        return this.bitmap != null && !this.bitmap.isRecycled();
    }

    public boolean isLoadNoteSuccess() {
        return this.loadNoteSuccess;
    }

    public void setLoadNoteSuccess(boolean loadNoteSuccess) {
        this.loadNoteSuccess = loadNoteSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; changing one
        // without the other misreads every field after the change.
        dest.writeInt(this.pageType);
        dest.writeInt(this.pageNo);
        dest.writeString(this.filePath);
        dest.writeParcelable(this.bitmap, flags);
    }

    protected BookPageInfo(Parcel in) {
        this.pageType = in.readInt();
        this.pageNo = in.readInt();
        this.filePath = in.readString();
        // A null bitmap written by writeToParcel comes back as null here.
        this.bitmap = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Parcelable.Creator<BookPageInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public BookPageInfo[] newArray(int size) {
            return new BookPageInfo[size];
        }

        @Override
        public BookPageInfo createFromParcel(Parcel source) {
            return new BookPageInfo(source);
        }
    };
}
