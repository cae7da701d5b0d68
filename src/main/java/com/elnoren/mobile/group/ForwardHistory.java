/*
 * Records one place the user forwarded to, keyed by userId and id, together with targetType, the
 * target's JSON text, topSign, orderNumber and updateTime. These seven stored fields go into a
 * Parcel in a fixed order that the Parcel constructor reads back in the same order. The four typed
 * target objects sit beside them as in-memory views. After a round trip through a Parcel those
 * views are null, so the receiving side has only json and targetType to go on.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;

/**
 * A recent forward target (group, note book, chat or folder) kept per user; json holds the target itself.
 * Parcels carry the stored fields only; the transient target objects are not parcelled.
 */
public class ForwardHistory implements Parcelable {
    private String userId;
    private String id;
    private int targetType;
    private String json;
    private int topSign;
    private int orderNumber;
    private long updateTime;
    /**
     * The transient keyword also keeps these four fields out of Java serialization. Each is set
     * separately by the caller, and nothing in this class ties it to json or targetType.
     */
    private transient Group group;
    private transient NoteBook noteBook;
    private transient ConversationInfo conversationInfo;
    private transient Resource folder;

    public ForwardHistory() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: String, String, int, String, int, int,
     * long. Any mismatch shifts every later value.
     */
    protected ForwardHistory(Parcel in) {
        userId = in.readString();
        id = in.readString();
        targetType = in.readInt();
        json = in.readString();
        topSign = in.readInt();
        orderNumber = in.readInt();
        updateTime = in.readLong();
    }

    /**
     * Declaring this field before the parcel methods is fine, because the platform looks it up by
     * its name, not by its position.
     */
    public static final Creator<ForwardHistory> CREATOR = new Creator<ForwardHistory>() {
        @Override
        public ForwardHistory createFromParcel(Parcel in) {
            return new ForwardHistory(in);
        }

        @Override
        public ForwardHistory[] newArray(int size) {
            return new ForwardHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags goes unused here because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(id);
        dest.writeInt(targetType);
        dest.writeString(json);
        dest.writeInt(topSign);
        dest.writeInt(orderNumber);
        dest.writeLong(updateTime);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }

    public void setConversationInfo(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }

    public Resource getFolder() {
        return folder;
    }

    public void setFolder(Resource folder) {
        this.folder = folder;
    }
}
