/*
 * A mutable text position made of fileId, contentId and offset, with a page number kept alongside.
 */
package com.elnoren.reader.epub.nativeapi;

public class Bookmark {
    public int pageNumber;

    public int fileId;
    public int contentId;
    public int offset;

    /**
     * Copies field by field, so later changes to the copy leave this instance untouched.
     */
    public Bookmark copy() {
        Bookmark copy = new Bookmark();
        copy.fileId = fileId;
        copy.contentId = contentId;
        copy.offset = offset;
        copy.pageNumber = pageNumber;
        return copy;
    }

    public void reset() {
        this.fileId = 0;
        this.contentId = 0;
        this.offset = 0;
        this.pageNumber = 0;
    }

    /**
     * Compares the position only and ignores pageNumber, so the same spot with a different page
     * number still matches; a null argument gives false.
     */
    public boolean location(Bookmark copy) {
        return copy != null && copy.fileId == fileId
                && copy.contentId == contentId
                && copy.offset == offset;
    }

    @Override
    public String toString() {
        return "Bookmark{" +
                "fileId=" + fileId +
                ", contentId=" + contentId +
                ", offset=" + offset +
                ", pageNumber=" + pageNumber +
                '}';
    }
}
