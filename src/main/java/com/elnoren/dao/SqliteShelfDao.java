/*
 * Keeps the shelf in two kinds of rows reached through content URIs. Shelf rows (completed,
 * bookProtocol, classify, orderBy and the two times) use ShelfProvider.URI_SIMPLE_BOOK(S). Book
 * rows use the /book/ path under PROVIDER_AUTHORITY and BOOKS_URI, and joined reads use
 * URI_SHELF_BOOK(S) and come back through a RowMapper. insert writes the book row first when it is
 * missing, then the shelf row through insertShelfAddBook. Single-row changes all go through
 * updateShelf. Most methods turn an exception into false or null, but getAllshelfbooks lets it
 * reach the caller.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.bookshelf.dao.ShelfProvider;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;

import java.util.List;

/**
 * ShelfDao over the shelf database that BooksProviderMgr serves (tables t_shelf and t_books).
 */
public class SqliteShelfDao extends BaseDao implements ShelfDao {

    /** The columns of the t_shelf,t_books join, named as BOOK_INFO_MAPPER reads them. */
    public static final String[] BOOK_INFO_COLS = {
            "t_shelf._id as _id",
            "t_shelf.completed as completed",
            "t_shelf.bookProtocol as bookProtocol",
            "t_shelf.classify as classify",
            "t_shelf.orderBy as orderBy",
            "t_shelf.insertTime as insertTime",
            "t_shelf.updateTime as updateTime",
            "t_books.bookType as bookType",
            "t_books.bookPath as bookPath",
            "t_books.title as title",
            "t_books.author as author",
            "t_books.publisher as publisher",
            "t_books.publishdate as publishdate",
            "t_books.pageNum as pageNum",
            "t_books.startPage as startPage",
            "t_books.bookSource as bookSource",
            "t_books.cover as cover",
            "t_books.md5 as md5",
            "t_books.pageUrl as pageUrl"
    };

    /**
     * Reads the unqualified names given by the aliases in BOOK_INFO_COLS, for example completed
     * for t_shelf.completed. _id is therefore the shelf row's key, and the two times are read as
     * long.
     */
    public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper<Book>() {
        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            Book book = new Book();
            book.ssid = getString(cursor, "_id");
            book.completed = getInt(cursor, "completed");
            book.bookProtocol = getString(cursor, "bookProtocol");
            book.classify = getString(cursor, "classify");
            book.orderBy = getInt(cursor, "orderBy");
            book.insertTime = getLong(cursor, "insertTime");
            book.updateTime = getLong(cursor, "updateTime");
            book.bookType = getInt(cursor, "bookType");
            book.bookPath = getString(cursor, "bookPath");
            book.title = getString(cursor, "title");
            book.author = getString(cursor, "author");
            book.publisher = getString(cursor, "publisher");
            book.publishdate = getString(cursor, "publishdate");
            book.pageNum = getInt(cursor, "pageNum");
            book.startPage = getInt(cursor, "startPage");
            book.book_source = getInt(cursor, "bookSource");
            book.cover = getString(cursor, "cover");
            book.md5 = getString(cursor, "md5");
            book.pageUrl = getString(cursor, "pageUrl");
            return book;
        }
    };

    protected final ContentResolver contentResolver;

    /**
     * Takes the resolver once; every later call goes through it.
     */
    public SqliteShelfDao(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    private static Uri shelfRow(String ssid) {
        // The ssid is encoded into one path segment under the shelf-row URI, so it addresses
        // t_shelf only and not the joined view.
        return Uri.withAppendedPath(ShelfProvider.URI_SIMPLE_BOOK, Uri.encode(ssid));
    }

    @Override
    public boolean isExist(String ssid) {
        try {
            // Asks for _id alone; a query that throws reports the book as not shelved.
            return exist(contentResolver.query(shelfRow(ssid), new String[]{"_id"}, null, null, null));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean insert(Book book) {
        try {
            // Built the same way as SqliteBookDao's book URI, so both classes reach the same
            // t_books row.
            Uri bookRow = Uri.parse("content://" + AppConstants.PROVIDER_AUTHORITY + "/book/" + Uri.encode(book.ssid));
            // The book row is written only when missing. An existing row keeps its stored metadata
            // even if this Book carries different fields.
            if (!exist(contentResolver.query(bookRow, new String[]{"_id"}, null, null, null))) {
                contentResolver.insert(AppConstants.BOOKS_URI, toBookValues(book));
            }
        } catch (Exception e) {
            // A failure here returns before any shelf row is written.
            return false;
        }
        // Reached whether or not the book row already existed, so a book already in t_books still
        // gets its shelf row.
        return insertShelfAddBook(book);
    }

    @Override
    public boolean insertShelfAddBook(Book book) {
        try {
            long now = System.currentTimeMillis();
            // insertTime is set only when it is 0, which keeps an earlier time on a re-insert,
            // while updateTime is always reset. Both are written back into the caller's Book, so
            // for a new book both end up equal to the same now.
            if (book.insertTime == 0) {
                book.insertTime = now;
            }
            book.updateTime = now;
            ContentValues values = new ContentValues();
            values.put("_id", book.ssid);
            values.put("completed", book.completed);
            values.put("bookProtocol", book.bookProtocol);
            values.put("classify", book.classify);
            values.put("orderBy", book.orderBy);
            values.put("insertTime", book.insertTime);
            values.put("updateTime", book.updateTime);
            // The returned Uri is ignored; the method returns true whenever insert does not throw.
            contentResolver.insert(ShelfProvider.URI_SIMPLE_BOOKS, values);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Holds the same keys as SqliteBookDao.toValues, and the two must change together or the two
     * paths would write different columns.
     */
    private static ContentValues toBookValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("_id", book.ssid);
        values.put("bookType", book.bookType);
        values.put("bookPath", book.bookPath);
        values.put("title", book.title);
        values.put("author", book.author);
        values.put("publisher", book.publisher);
        values.put("publishdate", book.publishdate);
        values.put("pageNum", book.pageNum);
        values.put("startPage", book.startPage);
        values.put("bookSource", book.book_source);
        values.put("cover", book.cover);
        values.put("md5", book.md5);
        values.put("pageUrl", book.pageUrl);
        return values;
    }

    @Override
    public boolean delete(String ssid) {
        try {
            // Removes only the t_shelf row and leaves the book's t_books row. Returns true only
            // when a row was actually deleted.
            return contentResolver.delete(shelfRow(ssid), null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Book get(String ssid, RowMapper<Book> mapper) {
        try {
            // Queries the shelf-book URI rather than the plain shelf row, with every column,
            // because the given mapper may read book columns as well as shelf columns.
            return get(contentResolver.query(Uri.withAppendedPath(ShelfProvider.URI_SHELF_BOOK, Uri.encode(ssid)),
                    null, null, null, null), mapper);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<Book> getAllshelfbooks() {
        // There is no try here, so a provider exception propagates. The list comes back in the
        // order the provider's cursor gives.
        return query(contentResolver.query(ShelfProvider.URI_SHELF_BOOKS, null, null, null, null), BOOK_INFO_MAPPER);
    }

    /**
     * Shared by the order, completed-flag and protocol updates. Returns true only when at least
     * one row changed, so an unknown ssid or a thrown exception gives false.
     */
    private boolean updateShelf(String ssid, ContentValues values) {
        try {
            return contentResolver.update(shelfRow(ssid), values, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean updateOrder(String ssid, int orderBy) {
        ContentValues values = new ContentValues();
        values.put("orderBy", orderBy);
        return updateShelf(ssid, values);
    }

    @Override
    public boolean updateCompletedFlag(String ssid) {
        // Shorthand for state 1, the completed download.
        return updateCompletedFlag(ssid, 1);
    }

    @Override
    public boolean updateCompletedFlag(String ssid, int completed) {
        ContentValues values = new ContentValues();
        // Stores the value as given; nothing here limits it to 0, 1 or 2.
        values.put("completed", completed);
        return updateShelf(ssid, values);
    }

    @Override
    public boolean updateBookProtocol(String ssid, String bookProtocol) {
        // The old protocol must be read before the write below, or it would always equal the new
        // one and the method would always return false.
        String old = null;
        try {
            Cursor cursor = contentResolver.query(shelfRow(ssid), new String[]{"bookProtocol"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        old = cursor.getString(0);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading it throws.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A failed read is treated like having no earlier protocol, which makes the method
            // return false.
            old = null;
        }
        ContentValues values = new ContentValues();
        values.put("bookProtocol", bookProtocol);
        // The outcome of the write is not used; the return value depends only on the old and new
        // protocols.
        updateShelf(ssid, values);
        return old != null && !old.equals(bookProtocol);
    }
}
