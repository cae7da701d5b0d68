/*
 * A Parcelable container that carries a forward request between Android components: the source
 * type and forward mode as ints, the SourceData describing the item being forwarded, and the
 * attachments to send. The Parcel constructor reads the four values back in exactly the order
 * writeToParcel writes them, so any new field must be added at the same position in both methods.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * 转发参数包装
 */
public class ForwardParams implements Parcelable {
    private int sourceType;// 源信息类型
    private int forwardMode;// 转发方式

    private SourceData sourceData;// 源信息
    private List<Attachment> attachmentList;// 转发的附件

    /**
     * Leaves both ints at 0 and both references null until the setters fill them.
     */
    public ForwardParams() {
    }

    protected ForwardParams(Parcel in) {
        sourceType = in.readInt();
        forwardMode = in.readInt();
        // readParcelable finds the class from the name that writeParcelable stored, so a null
        // sourceData comes back as null rather than failing.
        sourceData = in.readParcelable(SourceData.class.getClassLoader());
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeInt(forwardMode);
        dest.writeParcelable(sourceData, flags);
        // A null list is written as a length of -1, and createTypedArrayList turns that back into
        // null, not into an empty list.
        dest.writeTypedList(attachmentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            return new ForwardParams(in);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getForwardMode() {
        return forwardMode;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

}
