/*
 * Loads every stored bookmark off the main thread and fills in derived fields before delivery.
 * loadInBackground hands off to loadBookmarks, which reads all rows through
 * BookmarkDatabaseHelper, sets an attach flag from DownloadManager2 lookups and copies author and
 * cover out of each row's JSON text. Because onStartLoading always forces a load, each start reads
 * the database again.
 */
package com.elnoren.mobile.bookmark;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.bookmark.database.BookmarkDatabaseHelper;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BookmarkLoader extends AsyncTaskLoader<List<Bookmark>> {
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_COVER = "cover";
    private BookmarkDatabaseHelper dbHelper;
    private final DownloadManager2 downloadManager;

    public BookmarkLoader(Context context) {
        super(context);
        dbHelper = new BookmarkDatabaseHelper(context);
        downloadManager = DownloadManager2.getInstance(context);
    }

    /**
     * Changes the bookmarks in place and returns the same list, so callers see the added fields on
     * the database objects themselves; a null or empty list comes back untouched.
     */
    public List<Bookmark> loadBookmarks() {
        List<Bookmark> bookmarks = dbHelper.getAllBookmarks();
        if (bookmarks == null || bookmarks.isEmpty()) {
            return bookmarks;
        }
        int size = bookmarks.size();
        for (int i = 0; i < size; i++) {
            Bookmark bookmark = bookmarks.get(i);
            // Type 4 bookmarks whose course has a download entry are flagged as attached
            if (bookmark.getType() == 4 && downloadManager.findByCourseId(bookmark.getCourseId()) != null) {
                bookmark.setAttach("1");
            }

            // The attach flag is set before this check, so it is kept even when the JSON text is
            // missing or malformed.
            String jsonInfo = bookmark.getJsonInfo();
            if (StringUtils.isEmpty(jsonInfo)) {
                continue;
            }
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonInfo);
                // optString gives an empty string for an absent key, so author or cover may be set
                // to empty text rather than left as they were.
                String author = jsonObject.optString(KEY_AUTHOR);
                String cover = jsonObject.optString(KEY_COVER);
                bookmark.setAuthor(author);
                bookmark.setCover(cover);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bookmarks;
    }

    @Override
    public List<Bookmark> loadInBackground() {
        return loadBookmarks();
    }

    @Override
    protected List<Bookmark> onLoadInBackground() {
        return super.onLoadInBackground();
    }

    @Override
    protected void onStartLoading() {
        // Starts a new background load on every start rather than delivering a result kept from
        // before.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    public void onCanceled(List<Bookmark> data) {
        super.onCanceled(data);
    }
}
