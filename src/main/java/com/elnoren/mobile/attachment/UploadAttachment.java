/*
 * Pairs an Attachment with upload bookkeeping (type code, id, isUploaded, from) and makes the
 * bundle Parcelable. The Parcel constructor reads in exactly the order writeToParcel writes: type,
 * attachment, id, isUploaded, from.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadAttachment implements Parcelable {

    private int attachmentType;
    private Attachment attachment;
    private String id;
    private int isUploaded;
    private int from;

    public UploadAttachment() {
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    protected UploadAttachment(Parcel parcel) {
        this.attachmentType = parcel.readInt();
        // The Attachment class loader is needed to rebuild the nested Parcelable; a null
        // attachment written by writeParcelable reads back as null.
        this.attachment = parcel.readParcelable(Attachment.class.getClassLoader());
        this.id = parcel.readString();
        this.isUploaded = parcel.readInt();
        this.from = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.attachmentType);
        // The flags are passed on so the nested Attachment is written under the same conditions as
        // its wrapper.
        parcel.writeParcelable(this.attachment, i);
        parcel.writeString(this.id);
        parcel.writeInt(this.isUploaded);
        parcel.writeInt(this.from);
    }

    /**
     * Android reads this field by name to rebuild instances from a Parcel, so it must stay public
     * static final.
     */
    public static final Creator<UploadAttachment> CREATOR = new Creator<UploadAttachment>() {
        @Override
        public UploadAttachment createFromParcel(Parcel parcel) {
            return new UploadAttachment(parcel);
        }

        @Override
        public UploadAttachment[] newArray(int i) {
            return new UploadAttachment[i];
        }
    };
}
