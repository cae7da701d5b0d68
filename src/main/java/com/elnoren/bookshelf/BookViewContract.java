package com.elnoren.bookshelf;

import android.content.Context;

import com.elnoren.document.Book;

/**
 * What a shelf BookView shows and whom it tells: the download states it shows, the actions a tap
 * on it asks for, and its long click.
 */
public interface BookViewContract {

    /** The actions a book view asks of the shelf. */
    interface BookActionListener {
        void openBook(String bookId, BookView bookView);

        void startDownload(String bookId, BookView bookView);

        void pauseDownload(String bookId, BookView bookView);

        void enterEditMode();

        void onAttached(BookView bookView);

        void onDetached(BookView bookView);

        void onBookSelected(Book book, boolean selected);
    }

    interface BookViewOpenListener {
        void onBookViewLongClick(BookView bookView);
    }

    /** The states of a book's download that its view shows. */
    interface BookViewStateView {
        void onDownloadStarted(String bookSsid);

        void onDownloadPaused();

        void onDownloadCancelled();

        void onDownloadBegin(String bookSsid);

        void onDownloadProgress(String bookSsid, long completedSize, long totalSize, long speed);

        void onDownloadComplete(String fileSsid);

        void onDownloadError(String bookSsid, Throwable e);

        void onDownloadWaiting(String bookSsid);

        void sendBookInfo();

        boolean onDownloadProgressUpdate(String url, Context context, long current, long total);

        boolean isInEditMode();

        boolean isSelected();
    }
}
