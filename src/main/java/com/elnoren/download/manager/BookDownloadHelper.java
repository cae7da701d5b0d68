package com.elnoren.download.manager;

import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener2;

/**
 * The shelf's download controller: {@link com.elnoren.download.helper.BookDownloadHelper} with
 * the calls that start, resume and add a book's download, its progress going to the listener
 * (the book's view on the shelf).
 */
public class BookDownloadHelper extends com.elnoren.download.helper.BookDownloadHelper {

    public void startBookDownload(Book book, ShelfDao shelfDao, DownloadListener2 listener) {
        startDownload(book, shelfDao, listener);
    }

    /** A stopped download goes on from the bytes already saved. */
    public void resumeDownload(Book book, ShelfDao shelfDao, DownloadListener2 listener) {
        startDownload(book, shelfDao, listener);
    }

    /**
     * A book of an OPDS catalogue: its protocol is its download address (set as pdzUrl by the
     * caller). The app folder and text encodings are the catalogue's; the download needs none.
     */
    public void startOpdsDownload(Book book, ShelfDao shelfDao, DownloadListener2 listener,
                                  String appDir, String charset, String encoding) {
        startDownload(book, shelfDao, listener);
    }

    /** Puts the book on the shelf unless it is there already, and downloads it. */
    public void addBook(Book book, ShelfDao shelfDao, DownloadListener2 listener) {
        if (!shelfDao.isExist(book.ssid)) {
            shelfDao.insert(book);
        }
        startDownload(book, shelfDao, listener);
    }
}
