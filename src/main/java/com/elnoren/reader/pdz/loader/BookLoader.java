package com.elnoren.reader.pdz.loader;

import android.text.TextUtils;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.Result2;

import java.io.File;

/**
 * Base of the loaders of one page-image book format (PDZ, PDG, PDF): load() checks the book
 * file, its certificate or user binding, its metadata and page index, and gives the book, an
 * error, or a pending result when the user must log in or bind first. createPageLoader gives the
 * loader of its pages.
 */
public abstract class BookLoader {

    protected Book book;

    public BookLoader(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    public abstract Result2 load();

    protected abstract boolean loadMeta();

    protected abstract boolean loadCert();

    protected abstract boolean loadPageInfos();

    public abstract NoteSource createPageLoader();

    /** Whether the book's file (or folder, for PDG books) exists. */
    protected boolean bookExists() {
        if (book == null || TextUtils.isEmpty(book.bookPath)) {
            return false;
        }
        return new File(book.bookPath).exists();
    }
}
