package com.elnoren.download.book;

import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener2;
import com.elnoren.download.control.DownloadController;

/**
 * The book downloader of the web pages' book protocols: {@link com.elnoren.download.helper.BookDownloadHelper}
 * with the pages' calls (put a book on the shelf and download it, forget a finished task).
 */
public class BookDownloadHelper extends com.elnoren.download.helper.BookDownloadHelper {

    /** Puts the book on the shelf unless it is there already, and downloads it (progress to the listener). */
    public void addToShelf(Book book, ShelfDao dao, DownloadListener2 listener) {
        if (!dao.isExist(book.ssid)) {
            dao.insert(book);
        }
        startDownload(book, dao, listener);
    }

    public void addBookToShelf(Book book, ShelfDao dao, DownloadListener2 listener) {
        addToShelf(book, dao, listener);
    }

    /** The book counts as downloaded: its task, if any, is no longer tracked. */
    public void clearTaskState(String taskId) {
        DownloadController.getInstance().finishTask(taskId);
    }
}
