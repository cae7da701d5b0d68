/*
 * Declares start and end callbacks, each taking a native Bookmark.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Bookmark;

public interface BookmarkListener {

    void onBookmarkStart(Bookmark bookmark);

    void onBookmarkEnd(Bookmark bookmark);

}
