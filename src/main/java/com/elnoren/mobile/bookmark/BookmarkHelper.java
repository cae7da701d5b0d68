package com.elnoren.mobile.bookmark;

/**
 * The bookmarks tab of the resource shelf: the bookmark list, created by newInstance.
 */
public class BookmarkHelper extends BookmarkFragment {

    public static BookmarkHelper newInstance() {
        return new BookmarkHelper();
    }
}
