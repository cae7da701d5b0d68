/*
 * Wraps a list of Attachment objects so the whole list can be passed as a single Parcelable.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class AttachmentList implements Parcelable{
    private List<Attachment> attachmentList;

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public AttachmentList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count followed by each element's own data, with no
        // per-element class names. For a null list it writes -1.
        dest.writeTypedList(this.attachmentList);
    }

    protected AttachmentList(Parcel in) {
        // Builds a new list through Attachment.CREATOR. When a null list was written it returns
        // null, so getAttachmentList can return null on the receiving side.
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    public static final Creator<AttachmentList> CREATOR = new Creator<AttachmentList>() {
        @Override
        public AttachmentList createFromParcel(Parcel source) {
            return new AttachmentList(source);
        }

        @Override
        public AttachmentList[] newArray(int size) {
            return new AttachmentList[size];
        }
    };
}
