package com.elnoren.bookshelf.callback;

import com.elnoren.bookshelf.BookView;

/**
 * Hears a book view ask to open what it stands for.
 */
public interface BookViewOpenListener {
    void onOpenBook(BookView bookView);
}
