package com.elnoren.reader.document;

/**
 * A place in a book's content: file (chapter), content id and offset. Bookmarks keep it as a
 * record string "fileID,contentID,offset".
 */
public class BookPagesInfo {
    private int fileID;
    private int contentID;
    private int offset;

    public BookPagesInfo() {
    }

    /** Reads a record made by getRecord; an empty or malformed record gives the book's start. */
    public BookPagesInfo(String record) {
        if (record == null) {
            return;
        }
        String[] parts = record.split(",");
        if (parts.length != 3) {
            return;
        }
        try {
            fileID = Integer.parseInt(parts[0].trim());
            contentID = Integer.parseInt(parts[1].trim());
            offset = Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            fileID = 0;
            contentID = 0;
            offset = 0;
        }
    }

    public String getRecord() {
        return fileID + "," + contentID + "," + offset;
    }

    public int getFileID() {
        return fileID;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    public int getContentID() {
        return contentID;
    }

    public void setContentID(int contentID) {
        this.contentID = contentID;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
