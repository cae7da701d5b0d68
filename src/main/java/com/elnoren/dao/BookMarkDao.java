/*
 * Reads and writes the book_mark table through the database CloudDbSession hands out, fetched
 * again on every call. When that database is null, inserts return -1, deletes return 0 and
 * queryBookmarks returns an empty list. insertBookmark checks for a duplicate place first and then
 * adds a titled bookmark. queryBookmarks reads those titled rows back as Bookmark objects.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.util.CloudDbSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's bookmarks in the book_mark table of the cloud-note database (CloudDbSession):
 * bmtype 0 marks a page, bmtype 1 a titled place on it; extra holds the place's record.
 */
public class BookMarkDao {

    /**
     * Values stored in the bmtype column; queryBookmarks returns only TYPE_TEXT rows.
     */
    public static final int TYPE_PAGE = 0;
    public static final int TYPE_TEXT = 1;

    private Context context;

    public BookMarkDao(Context context) {
        this.context = context;
    }

    /**
     * Adds a titled bookmark. Returns its row id, -2 when the book already has a bookmark at this
     * place, or -1 when it cannot be stored.
     */
    public long insertBookmark(String bookId, String title, int pageType, int pageNo, String record, String remark) {
        SQLiteDatabase db = CloudDbSession.getDatabase();
        // A null bookId returns -1 before querying, since a null selection argument cannot be
        // bound.
        if (db == null || bookId == null) {
            return -1;
        }
        // A null record is stored and matched as an empty string, so two null-record bookmarks at
        // the same page count as duplicates.
        String extra = record == null ? "" : record;
        // The duplicate check matches book, page type, page and place but ignores bmtype and
        // title, so a page bookmark with the same extra also blocks this one.
        Cursor cursor = db.query("book_mark", new String[]{"_id"},
                "ssid = ? and page_type = ? and page_no = ? and extra = ?",
                new String[]{bookId, String.valueOf(pageType), String.valueOf(pageNo), extra},
                null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return -2;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Stored with font size 0, no font, and the record in extra.
        return insertTextBookMark(bookId, title, pageType, pageNo, remark, 0, null, extra);
    }

    public long insertPageBookMark(String ssid, int pageType, int pageNo, int fontSize, String font, String extra) {
        // Page bookmarks get an empty title and remark.
        return insert(ssid, TYPE_PAGE, "", pageType, pageNo, "", fontSize, font, extra);
    }

    public long insertTextBookMark(String ssid, String title, int pageType, int pageNo, String remark,
                                   int fontSize, String font, String extra) {
        return insert(ssid, TYPE_TEXT, title, pageType, pageNo, remark, fontSize, font, extra);
    }

    private long insert(String ssid, int bmType, String title, int pageType, int pageNo, String remark,
                        int fontSize, String font, String extra) {
        SQLiteDatabase db = CloudDbSession.getDatabase();
        if (db == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("bmtype", bmType);
        values.put("title", title);
        values.put("page_type", pageType);
        values.put("page_no", pageNo);
        values.put("remark", remark);
        values.put("font_type", font);
        values.put("font_no", fontSize);
        values.put("extra", extra);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("book_mark", null, values);
    }

    /** The book's titled bookmarks, by page type and page. */
    public List<Bookmark> queryBookmarks(String bookId) {
        List<Bookmark> bookmarks = new ArrayList<>();
        SQLiteDatabase db = CloudDbSession.getDatabase();
        if (db == null || bookId == null) {
            return bookmarks;
        }
        // Sorted by page type, then page, with ties on the same page falling back to _id order.
        Cursor cursor = db.query("book_mark", new String[]{"_id", "title", "page_type", "page_no", "extra"},
                "ssid = ? and bmtype = ?", new String[]{bookId, String.valueOf(TYPE_TEXT)},
                null, null, "page_type, page_no, _id");
        try {
            // Column indexes follow the projection order above: 0 _id, 1 title, 2 page_type, 3
            // page_no, 4 extra.
            while (cursor.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                bookmark.id = cursor.getLong(0);
                bookmark.title = cursor.getString(1);
                bookmark.pageType = cursor.getInt(2);
                bookmark.pageNo = cursor.getInt(3);
                bookmark.record = cursor.getString(4);
                bookmarks.add(bookmark);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return bookmarks;
    }

    public int deleteBookmark(long id) {
        SQLiteDatabase db = CloudDbSession.getDatabase();
        if (db == null) {
            return 0;
        }
        // Returns the number of rows removed, 0 when no row has that id.
        return db.delete("book_mark", "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Removes every bookmark of the book. */
    public int deleteBookmarksByBook(String bookId) {
        return deleteBySsid(bookId);
    }

    /**
     * Removes page and titled bookmarks alike, since bmtype is not in the filter; a null ssid
     * deletes nothing.
     */
    public int deleteBySsid(String ssid) {
        SQLiteDatabase db = CloudDbSession.getDatabase();
        if (db == null || ssid == null) {
            return 0;
        }
        return db.delete("book_mark", "ssid = ?", new String[]{ssid});
    }

    /** A titled bookmark: the page it marks and the place on it (record). */
    public static class Bookmark {
        /**
         * The row's _id, the key deleteBookmark takes.
         */
        public long id;
        public String title;
        public int pageType;
        public int pageNo;
        public String record;

        public String getTitle() {
            return title;
        }

        public int getPageType() {
            return pageType;
        }

        public int getPageNo() {
            return pageNo;
        }

        public String getRecord() {
            return record;
        }
    }
}
