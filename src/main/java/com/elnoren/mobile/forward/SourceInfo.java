/*
 * Parcelable record describing where a forwarded item came from: a source type, a type, a list of
 * attachments, and three string identifiers for circles, topic and creator. The Parcel constructor
 * reads these six values back in the same order that writeToParcel writes them, so both must be
 * changed together.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class SourceInfo implements Parcelable {
    private int source_type;
    private int type;

    private List<Attachment> attachment;

    private String source_circles;
    private String source_topicId;
    private String source_createrId;

    /**
     * Leaves both ints at 0 and the list and all three strings null.
     */
    public SourceInfo() {

    }

    protected SourceInfo(Parcel in) {
        source_type = in.readInt();
        type = in.readInt();
        // A list written as null comes back as null, so callers of getAttachment must allow for
        // that.
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        source_circles = in.readString();
        source_topicId = in.readString();
        source_createrId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ints go first, then the typed attachment list, then the three strings. This
        // sequence is the parcel layout that the Parcel constructor expects.
        dest.writeInt(source_type);
        dest.writeInt(type);
        dest.writeTypedList(attachment);
        dest.writeString(source_circles);
        dest.writeString(source_topicId);
        dest.writeString(source_createrId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel in) {
            return new SourceInfo(in);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object as well.
     */
    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(String source_circles) {
        this.source_circles = source_circles;
    }

    public String getSource_topicId() {
        return source_topicId;
    }

    public void setSource_topicId(String source_topicId) {
        this.source_topicId = source_topicId;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }
}
