/*
 * A serializable holder for one note: a begin position (bContentId, bOffset) and an end position
 * (eContentId, eOffset) within file fileId, plus type, colour, text, page and two timestamps. Each
 * field has a plain getter and setter with no checks, so the code never enforces that the begin
 * position comes before the end.
 */
package com.elnoren.document;

import java.io.Serializable;

/**
 * A marked passage of a book: from content bContentId, offset bOffset to content eContentId,
 * offset eOffset of file fileId, with its kind (type), colour and note text.
 */
public class BookNote implements Serializable {

    /**
     * Fixed so that instances serialized earlier can still be read while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String bookId;
    private int fileId;
    /**
     * The accessors keep this field's lower-case second letter after get and set, giving
     * getbContentId.
     */
    private int bContentId;
    private int bOffset;
    /**
     * No rule here ties the end position to the begin position.
     */
    private int eContentId;
    private int eOffset;
    private int type;
    private int color;
    private String note;
    private int pageNo;
    /**
     * date and time are two independent longs; neither is derived from the other here.
     */
    private long date;
    private long time;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getbContentId() {
        return bContentId;
    }

    public void setbContentId(int bContentId) {
        this.bContentId = bContentId;
    }

    public int getbOffset() {
        return bOffset;
    }

    public void setbOffset(int bOffset) {
        this.bOffset = bOffset;
    }

    public int geteContentId() {
        return eContentId;
    }

    public void seteContentId(int eContentId) {
        this.eContentId = eContentId;
    }

    public int geteOffset() {
        return eOffset;
    }

    public void seteOffset(int eOffset) {
        this.eOffset = eOffset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
