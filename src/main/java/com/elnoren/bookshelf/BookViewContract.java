package com.elnoren.bookshelf;

import android.content.Context;

/**
 * What a shelf BookView shows: the download states it shows. The actions a tap or a long click on
 * it asks for go to callback.BookActionListener and callback.BookViewOpenListener.
 */
public interface BookViewContract {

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
