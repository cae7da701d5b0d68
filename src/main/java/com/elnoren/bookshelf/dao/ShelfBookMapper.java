package com.elnoren.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.document.Book;

/**
 * Maps a row of the shelf's book queries (t_books joined with t_shelf or t_recent) to a Book,
 * reading each column by name, so a column the query does not project stays at its default.
 */
public class ShelfBookMapper extends AbstractRowMapper<Book> {

    public static final ShelfBookMapper INSTANCE = new ShelfBookMapper();

    @Override
    public Book mapRow(Cursor cursor) throws SQLiteException {
        Book book = new Book();
        book.ssid = getString(cursor, "_id");
        book.bookType = getInt(cursor, "bookType");
        book.bookPath = getString(cursor, "bookPath");
        book.title = getString(cursor, "title");
        book.author = getString(cursor, "author");
        book.pageNum = getInt(cursor, "pageNum");
        book.cover = getString(cursor, "cover");
        book.book_source = getInt(cursor, "bookSource");
        book.pageNo = getInt(cursor, "pageNo");
        book.fromType = getInt(cursor, "fromType");
        book.extInfo = getString(cursor, "extInfo");
        book.completed = getInt(cursor, "completed");
        book.classify = getString(cursor, "classify");
        book.bookProtocol = getString(cursor, "bookProtocol");
        return book;
    }
}
