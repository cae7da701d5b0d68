/*
 * Describes a position in the book by file id, page number, content id and offset, with optional
 * links to a Bookmark and a PageMark and a nesting level.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;

public class ReaderLocation {
    public int fileId;
    public int pageNumber;
    public String contentId;
    public int offset;
    public Bookmark bookmark;
    public PageMark pageMark;
    public int level;

    public ReaderLocation() {
    }

    /**
     * The copy takes file id, page number, content id and a copy of the bookmark; offset, pageMark
     * and level keep their defaults.
     */
    public ReaderLocation copy() {
        ReaderLocation rl = new ReaderLocation();
        rl.fileId = this.fileId;
        rl.pageNumber = this.pageNumber;
        rl.contentId = this.contentId;
        if (this.bookmark != null) {
            rl.bookmark = this.bookmark.copy();
        }
        return rl;
    }
}
