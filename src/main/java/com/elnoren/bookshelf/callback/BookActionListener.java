package com.elnoren.bookshelf.callback;

import com.elnoren.bookshelf.BookView;
import com.elnoren.document.Book;

/**
 * What the bookshelf screen does for its books: open, download, select them, add a book, and
 * register for its pause and resume. A BookView tells it of its taps and long clicks and of its
 * attach to and detach from the window.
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

    /** A long click on a book view: the shelf goes to its batch edit. */
    void enterEditMode();

    void onAttached(BookView bookView);

    void onDetached(BookView bookView);
}
