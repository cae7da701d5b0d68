/*
 * Carries one just-sent topic discussion from the editor screen back to its caller as a
 * Parcelable. writeToParcel and the Parcel constructor move the four fields in one fixed order:
 * noticeId, uuid, title, content. CREATOR is the static hook Android calls to rebuild the object
 * on the receiving side.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic discussion just sent from the editor, returned as the "EDResult" extra; the editor
 * inserts it (as JSON) into the page as a topic card.
 */
public class EditorDiscussionResult implements Parcelable {
    private int noticeId;
    private String uuid;
    private String title;
    private String content;

    public EditorDiscussionResult() {
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor that would need special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel format: a field added later has to be written and read at the
        // same position, or every later field is read shifted.
        dest.writeInt(noticeId);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(content);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; readString gives back null for a field that
     * was null when written.
     */
    protected EditorDiscussionResult(Parcel in) {
        noticeId = in.readInt();
        uuid = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public static final Creator<EditorDiscussionResult> CREATOR = new Creator<EditorDiscussionResult>() {
        @Override
        public EditorDiscussionResult createFromParcel(Parcel source) {
            return new EditorDiscussionResult(source);
        }

        @Override
        public EditorDiscussionResult[] newArray(int size) {
            return new EditorDiscussionResult[size];
        }
    };
}
