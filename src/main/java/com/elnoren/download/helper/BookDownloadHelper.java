package com.elnoren.download.helper;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.tasks.DownloadHttpClient;

/**
 * The book downloader the shelf screens use: {@link com.elnoren.download.tasks.BookDownloadHelper}
 * (bound to the download service after {@code init(context)}) with the shelf's own calls.
 */
public class BookDownloadHelper extends com.elnoren.download.tasks.BookDownloadHelper {

    public void cancelDownload(String taskId) {
        cancelTask(taskId);
    }

    public void deleteDownload(String taskId) {
        removeTask(taskId);
    }

    /** Puts the book on the shelf unless it is there already, and fetches its package. */
    public void addToShelf(Book book, ShelfDao dao) {
        if (!dao.isExist(book.ssid)) {
            dao.insert(book);
        }
        download(book, dao);
    }

    /** Fetches the cover at url into path (left alone when the file is there already). */
    public void downloadCover(Context context, String ssid, String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }
        DownloadTask task = new DownloadTask("cover_" + ssid, url, path, DownloadHttpClient.create(null, null, null), null);
        new Thread(task).start();
    }
}
