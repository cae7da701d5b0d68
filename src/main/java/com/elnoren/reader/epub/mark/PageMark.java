/*
 * Describes one annotation on a book's text, stored as a Room row in the note table and also
 * passed between components in a Parcel. It holds two position triples, server-side ids,
 * timestamps, a version and an operation code. Fields marked @Ignore are not stored by Room but
 * are still written to the Parcel, so they come back at their defaults when loaded from the
 * database. The Parcel constructor and writeToParcel must keep exactly the same field order.
 */
package com.elnoren.reader.epub.mark;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 页面批注对象
 */
@Entity(tableName = "note")
public class PageMark implements Parcelable {

    /**
     * Kinds of line style; the type field holds a plain int, so nothing here ties a stored value
     * to one of these constants.
     */
    public enum TYPE {
        UNDERLINE,      //下划线
        CURVE,          //波浪线
        HIGHLIGHT       //高亮
    }

    /**
     * 该批注再服务端所做的操作
     */
    public enum OPERATION {
        /**
         * The operation field defaults to DEFAULT.ordinal(), which is 0; if other values are
         * stored the same way, reordering these constants would change what saved rows mean.
         */
        DEFAULT, MODIFY, DELETE
    }

    @PrimaryKey
    @NonNull
    private String uuid;
    private String bookId;
    private String content;
    private String mark;

    /**
     * The database column names differ from the field names here: noteId for noteCid and userId
     * for puid.
     */
    @ColumnInfo(name = "noteId")
    private String noteCid; //服务端生成的id
    @ColumnInfo(name = "userId")
    private String puid;    //服务端生成的userId
    /**
     * Two position triples, fileId/contentId/offset and the same names with a 2 suffix; all of
     * them, and type, start at 0.
     */
    private int fileId, contentId, offset, fileId2, contentId2, offset2, type;
    private long createTime, modifyTime, version;
    private int operation = OPERATION.DEFAULT.ordinal();

    /**
     * Not stored; when true, the mark drawers take the selection path with the highlight and
     * handles.
     */
    @Ignore
    private boolean marking;            //是否正处于选择文字的tab过程中

    @Ignore
    private int deleted;

    @Ignore
    private int hasNote;        //是否包含批注内容
    @Ignore
    private int containSelf;    //是否包含用户自己的批注
    /**
     * A value above 0 makes the drawers paint a count badge instead of the user's own underline.
     */
    @Ignore
    private int count;          //其他用户数量
    @Ignore
    private String noteCids;    //服务端生成的其他用户的批注id

    /**
     * No-arg constructor used when fields are filled by setters; every field keeps its default,
     * with operation at DEFAULT's ordinal.
     */
    public PageMark() {

    }

    /**
     * Reads values in the same order writeToParcel writes them: the contentId pair comes before
     * the offsets and fileIds, unlike the declaration order. Changing one side without the other
     * shifts every later value.
     */
    public PageMark(Parcel in) {
        uuid = in.readString();
        bookId = in.readString();
        content = in.readString();
        mark = in.readString();

        noteCid = in.readString();
        puid = in.readString();
        contentId = in.readInt();
        contentId2 = in.readInt();
        offset = in.readInt();
        offset2 = in.readInt();
        fileId = in.readInt();
        fileId2 = in.readInt();
        version = in.readLong();
        createTime = in.readLong();
        modifyTime = in.readLong();
        type = in.readInt();
        operation = in.readInt();
        // The boolean travels as an int, so only 1 reads as true and any other value reads as
        // false.
        marking = in.readInt() == 1;
        deleted = in.readInt();

        hasNote = in.readInt();
        count = in.readInt();
        containSelf = in.readInt();
        noteCids = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getFileId2() {
        return fileId2;
    }

    public void setFileId2(int fileId2) {
        this.fileId2 = fileId2;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getContentId2() {
        return contentId2;
    }

    public void setContentId2(int contentId2) {
        this.contentId2 = contentId2;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset2() {
        return offset2;
    }

    public void setOffset2(int offset2) {
        this.offset2 = offset2;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    /**
     * Turns both null and "" into "", so this getter never returns null; the field itself may
     * still be null, and that raw value is what writeToParcel writes.
     */
    public String getContent() {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            return content;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public boolean isMarking() {
        return marking;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getHasNote() {
        return hasNote;
    }

    public void setHasNote(int hasNote) {
        this.hasNote = hasNote;
    }

    /**
     * Returns the raw int flag; nothing here maps it to true or false.
     */
    public int isContainSelf() {
        return containSelf;
    }

    public void setContainSelf(int containSelf) {
        this.containSelf = containSelf;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNoteCids() {
        return noteCids;
    }

    public void setNoteCids(String noteCids) {
        this.noteCids = noteCids;
    }

    /**
     * Parcelable factory; createFromParcel delegates entirely to the Parcel constructor.
     */
    public static final Creator<PageMark> CREATOR = new Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel in) {
            return new PageMark(in);
        }

        @Override
        public PageMark[] newArray(int size) {
            return new PageMark[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(bookId);
        dest.writeString(content);
        dest.writeString(mark);
        dest.writeString(noteCid);
        dest.writeString(puid);
        dest.writeInt(contentId);
        dest.writeInt(contentId2);
        dest.writeInt(offset);
        dest.writeInt(offset2);
        dest.writeInt(fileId);
        dest.writeInt(fileId2);
        dest.writeLong(version);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeInt(type);
        dest.writeInt(operation);
        // Encoded as 1 or 0 to match the == 1 check on the read side.
        dest.writeInt(marking ? 1 : 0);
        dest.writeInt(deleted);
        dest.writeInt(hasNote);
        dest.writeInt(count);
        dest.writeInt(containSelf);
        dest.writeString(noteCids);
    }
}
