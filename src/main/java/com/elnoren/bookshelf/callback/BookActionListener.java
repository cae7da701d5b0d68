package com.elnoren.bookshelf.callback;

import com.elnoren.bookshelf.BookView;
import com.elnoren.document.Book;

/**
 * What the bookshelf screen does for its books: open, download, select them, add a book, and
 * register for its pause and resume.
 */
public interface BookActionListener {
    void openBook(String bookId, BookView bookView);

    void resumeDownload(String bookId, BookView bookView);

    void onCancelDownload(String bookId, BookView bookView);

    void addLifecycleListener(LifecycleListener listener);

    void removeLifecycleListener(LifecycleListener listener);

    void onBookSelectionChanged(Book book, boolean selected);

    void onAddBookClick();

    void onSelectionCleared();

    void onDownloadRequested(Book book);
}
