/*
 * Loads page marks and bookmarks for the reader's mark lists, each on a background loader whose
 * result is delivered through LiveData. Every public method builds an anonymous LiveDataLoader,
 * registers it with the base view model through add, and starts it with load. Inside the loader,
 * the EpubDataManager singleton supplies a list, which is wrapped in a new MarkStore and returned
 * as a success resource. Any Throwable is logged with its full stack trace and turned into an
 * error resource that carries the message and no data, so observers receive a failure instead of
 * the exception.
 */
package com.elnoren.reader.epub;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

public class BookMarkViewModel extends BaseViewModel {
    private static final String TAG = "EPUB_READER";

    /**
     * Reads page marks for one book. The loader's key argument is not used; the bookId captured
     * from this call is what reaches the data manager.
     */
    public LiveData<Resource2<MarkStore>> loadPageMarks(final Context context, final String bookId) {
        LiveDataLoader<String, MarkStore> task = new LiveDataLoader<String, MarkStore>() {
            @NonNull
            @Override
            protected Resource2<MarkStore> loadInBackground(String key) {
                try {
                    List<PageMark> pageMarks = EpubDataManager.getInstance(context.getApplicationContext()).getDeletedPageMarks(bookId);
                    MarkStore store = new MarkStore();
                    store.setPageMarks(pageMarks);
                    return Resource2.success(store);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    // getMessage() can be null, as for a bare NullPointerException, so the error
                    // resource may carry no text.
                    return Resource2.error(e.getMessage(), null);
                }
            }
        };
        // The loader is registered with the base view model before load is called on it.
        add(task);
        return task.load(bookId);
    }

    /**
     * position is read as a two-element array: entry 0 is passed as a string and entry 1 is parsed
     * as an int, so {"a", "12"} queries with "a" and 12. A non-numeric second entry or a shorter
     * array throws inside the try and comes back as an error resource.
     */
    public LiveData<Resource2<MarkStore>> loadPageMarksByPosition(final Context context, final String[] position) {
        LiveDataLoader<String[], MarkStore> task = new LiveDataLoader<String[], MarkStore>() {
            @NonNull
            @Override
            protected Resource2<MarkStore> loadInBackground(String[] keys) {
                try {
                    List<PageMark> pageMarks = EpubDataManager.getInstance(context.getApplicationContext()).getDeletedPageMarks(position[0], Integer.parseInt(position[1]));
                    MarkStore store = new MarkStore();
                    store.setPageMarks(pageMarks);
                    return Resource2.success(store);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    return Resource2.error(e.getMessage(), null);
                }
            }
        };
        add(task);
        return task.load(position);
    }

    /**
     * Same flow as loadPageMarks, but it fetches bookmarks and fills the store's bookmark list
     * instead of its page-mark list.
     */
    public LiveData<Resource2<MarkStore>> loadBookmarks(final Context context, final String bookId) {
        LiveDataLoader<String, MarkStore> task = new LiveDataLoader<String, MarkStore>() {
            @NonNull
            @Override
            protected Resource2<MarkStore> loadInBackground(String key) {
                try {
                    List<BookMarks> bookmarks = EpubDataManager.getInstance(context.getApplicationContext()).getDeletedBookMarks(bookId);
                    MarkStore store = new MarkStore();
                    store.setBookMarks(bookmarks);
                    return Resource2.success(store);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    return Resource2.error(e.getMessage(), null);
                }
            }
        };
        add(task);
        return task.load(bookId);
    }

    /**
     * Looks marks up by text id instead of book id, through modifyAndGetPageMarks, which runs on
     * the loader's background thread.
     */
    public LiveData<Resource2<MarkStore>> loadPageMarksByContent(final Context context, final String textId) {
        LiveDataLoader<String, MarkStore> task = new LiveDataLoader<String, MarkStore>() {
            @NonNull
            @Override
            protected Resource2<MarkStore> loadInBackground(String key) {
                try {
                    List<PageMark> pageMarks = EpubDataManager.getInstance(context.getApplicationContext()).modifyAndGetPageMarks(textId);
                    MarkStore store = new MarkStore();
                    store.setPageMarks(pageMarks);
                    return Resource2.success(store);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    return Resource2.error(e.getMessage(), null);
                }
            }
        };
        add(task);
        return task.load(textId);
    }

    /**
     * Text-id counterpart of loadBookmarks, calling modifyAndGetBookMarks and filling the bookmark
     * list.
     */
    public LiveData<Resource2<MarkStore>> loadBookmarksByContent(final Context context, final String textId) {
        LiveDataLoader<String, MarkStore> task = new LiveDataLoader<String, MarkStore>() {
            @NonNull
            @Override
            protected Resource2<MarkStore> loadInBackground(String key) {
                try {
                    List<BookMarks> bookmarks = EpubDataManager.getInstance(context.getApplicationContext()).modifyAndGetBookMarks(textId);
                    MarkStore store = new MarkStore();
                    store.setBookMarks(bookmarks);
                    return Resource2.success(store);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    return Resource2.error(e.getMessage(), null);
                }
            }
        };
        add(task);
        return task.load(textId);
    }
}
