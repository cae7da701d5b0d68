/*
 * Reads and writes book rows through the ContentResolver, not through a database handle. Each
 * single-book call addresses a content URI ending in /book/ plus the encoded ssid, and inserts go
 * to BOOKS_URI. toValues and BOOK_INFO_MAPPER mirror each other over the same thirteen columns,
 * with _id holding ssid and bookSource holding book_source. Every method that reaches the resolver
 * turns any exception into false or null rather than throwing.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;
import com.google.inject.Inject;

/**
 * BookDao over the t_books table that BookProvider serves.
 */
public class SqliteBookDao extends BaseDao implements BookDao {

    /** Maps a t_books row (as BookProvider returns it) to a Book. */
    public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper<Book>() {
        // Looks up each column by its name, so the column order of the provider's cursor does not
        // matter.
        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            Book book = new Book();
            book.ssid = getString(cursor, "_id");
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

    /**
     * Taken from the injected Context once and shared by every call.
     */
    protected final ContentResolver contentResolver;

    @Inject
    public SqliteBookDao(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    private static Uri bookRow(String ssid) {
        // Uri.encode escapes reserved characters, so an ssid such as "a/b" becomes the single
        // segment "a%2Fb" instead of two path levels.
        return Uri.parse("content://" + AppConstants.PROVIDER_AUTHORITY + "/book/" + Uri.encode(ssid));
    }

    @Override
    public boolean exist(String ssid) {
        try {
            // Asks only for the _id column and leaves the yes-or-no decision to the inherited
            // exist(Cursor); a query that throws counts as "not there".
            return exist(contentResolver.query(bookRow(ssid), new String[]{"_id"}, null, null, null));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean insertIfNotExist(Book book) {
        // A false result means either that the row was already there or that the insert threw, and
        // callers cannot tell which. The check leaves an existing row's fields untouched.
        if (exist(book.ssid)) {
            return false;
        }
        try {
            // The Uri returned by insert is ignored, so true means only that no exception was
            // thrown.
            contentResolver.insert(AppConstants.BOOKS_URI, toValues(book));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean update(Book book) {
        try {
            ContentValues values = toValues(book);
            // The key is dropped from the values because the row is addressed by the URI, and the
            // update must not rewrite _id.
            values.remove("_id");
            // Returns true only when at least one row changed, so an ssid with no row gives false.
            return contentResolver.update(bookRow(book.ssid), values, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Book getBook(String ssid) {
        // Uses the t_books mapper; get lets callers pass a mapper that reads other columns.
        return get(ssid, BOOK_INFO_MAPPER);
    }

    @Override
    public Book get(String ssid, RowMapper<Book> mapper) {
        try {
            // The null projection asks for every column, because the mapper may read any of them
            // by name.
            return get(contentResolver.query(bookRow(ssid), null, null, null, null), mapper);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean updateMd5(String ssid, String md5) {
        ContentValues values = new ContentValues();
        // Only md5 is written, so the book's other columns keep their stored values.
        values.put("md5", md5);
        try {
            return contentResolver.update(bookRow(ssid), values, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The keys here must match the names BOOK_INFO_MAPPER reads; renaming one side alone loses
     * that field on a save-and-load round trip.
     */
    private static ContentValues toValues(Book book) {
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
}
