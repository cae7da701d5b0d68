/*
 * Gives access to bookmarks stored through BookmarkDao. loadNotes reads a book's bookmark rows in
 * a Task and posts them as a Result2 list. The insert, delete and exists checks run directly on
 * the calling thread, and saveNote runs its style update as a Job. A bookmark is addressed by
 * filePath together with its height and width values. An empty filePath makes the direct calls
 * return false without touching the database.
 */
package com.elnoren.reader.pdz.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.text.TextUtils;

import com.elnoren.reader.pdz.data.BaseLoader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookMark;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.bookdata.BookmarkDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookmarkLoader extends BaseLoader {

    final BookmarkDao database = new BookmarkDao();

    public LiveData<Result2> loadNotes(final Book book) {
        final MutableLiveData<Result2> data = new MutableLiveData<>();
        execute(new Task() {
            @Override
            public Object call() throws Exception {
                return loadBookmarks();
            }
            @Override
            public void onSuccess(Object result) {
                postResult((List<BookMark>) result);
            }

            List<BookMark> loadBookmarks() throws Exception {
                // Rows are selected by book.ssId; any exception here, including one from a null
                // cursor, ends in onError.
                Cursor cursor = database.queryBookmarks(book.ssId);
                List<BookMark> bookmarks = new ArrayList<>();
                cursor.moveToPosition(-1); // queryBookmarks leaves the cursor on its first row
                while (cursor.moveToNext()) {
                    BookMark bookmarkData = new BookMark();
                    // Column indexes 0 to 7 must follow the column order of the queryBookmarks
                    // result.
                    bookmarkData.filePath = cursor.getString(0);
                    bookmarkData.title = cursor.getString(1);
                    bookmarkData.height = cursor.getInt(2);
                    bookmarkData.width = cursor.getInt(3);
                    bookmarkData.subtitle = cursor.getString(4);
                    bookmarkData.publisher = cursor.getString(5);
                    bookmarkData.fileSize = cursor.getLong(6);
                    bookmarkData.modifiedTime = cursor.getLong(7);
                    bookmarks.add(bookmarkData);
                }
                cursor.close();
                return bookmarks;

            }

            void postResult(List<BookMark> result) {
                data.postValue(Result2.success(result));
            }

            @Override
            public void onError(Throwable error) {
                data.postValue(Result2.error(error.getMessage()));
            }
        });
        return data;
    }


    public boolean insertNote(BookMark note) {
        if (!TextUtils.isEmpty(note.filePath)) {
            // Only filePath, title, height and width are stored, and the other four arguments are
            // passed as null or 0. A positive row id counts as success.
            long id = database.insertBookmark(note.filePath, note.title, note.height, note.width, null, 0, null, null);
            return id > 0;
        }
        return false;
    }

    public boolean deleteNote(BookMark note) {
        if (!TextUtils.isEmpty(note.filePath)) {
            return database.deletePageBookmark(note.filePath, note.height, note.width);
        }
        return false;
    }

    public void saveNote(final BookMark note) {
        execute(new Job() {
            @Override
            public void run() throws Exception {
                // The outcome of this update is not reported back to the caller.
                database.saveBookmarkStyle(note.filePath, note.height, note.width, 0, "", "");
            }
        });
    }
    public Map<String, Object> loadNoteCounts(Book book) {
        // The DAO's map is returned as is, on the calling thread.
        return database.getBookmarkStyle(book.ssId);
    }

    public boolean existsNote(BookMark note) {
        if (!TextUtils.isEmpty(note.filePath)) {
            return database.hasPageBookmark(note.filePath, note.height, note.width);
        }
        return false;
    }
}
