package com.elnoren.reader.epub.mark;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A bookmark of an EPUB book (Room table bookMark): the position (fileId, contentId, offset) of
 * the page it marks, the page's text, and the operation still to be sent to the server.
 */
@Entity(tableName = "bookMark")
public class BookMarks {

    /**
     * The operation the server has still to apply to this bookmark, stored as its ordinal.
     */
    public enum OPERATION {
        DEFAULT, MODIFY, DELETE
    }

    @PrimaryKey
    @NonNull
    private String uuid;
    private String bookId;
    private String userId;
    private String content;
    private int fileId;
    private int contentId;
    private int offset;
    private long createTime;
    private long version;
    private int operation = OPERATION.DEFAULT.ordinal();

    public BookMarks() {
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
}
