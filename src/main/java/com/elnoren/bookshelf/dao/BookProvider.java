/*
 * Routes content URIs for the book table t_books to SQLite calls on the database that
 * ProviderModel supplies. registerUris maps four path shapes to the integer codes below. query,
 * insert, delete and update each receive the matched code and switch on it. Single-row paths take
 * their key from the last path segment and bind it as a parameter. joinArgs places that key before
 * or after the caller's own selection arguments, in the same order as the placeholders.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.provider.ProviderModel;
import com.elnoren.util.AppConstants;

public class BookProvider extends ProviderModel {
    /**
     * Codes returned by the matcher for the paths registered in registerUris; every switch below
     * selects on them.
     */
    private static final int BOOKS = 1;
    private static final int BOOK_ID = 2;
    private static final int BOOK_PATH = 3;
    private static final int BOOK_MD5 = 4;
    private static final String AUTHORITY = AppConstants.PROVIDER_AUTHORITY;

    @Override
    public void registerUris() {
        UriMatcher matcher = getUriMatcher();
        matcher.addURI(AUTHORITY, "books", BOOKS);
        matcher.addURI(AUTHORITY, "book/md5/*", BOOK_MD5);
        matcher.addURI(AUTHORITY, "book/*", BOOK_ID);
        matcher.addURI(AUTHORITY, "bookpath/*", BOOK_PATH);
    }

    @Override
    public Cursor query(int uriMatch, Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        // Any exception thrown inside is printed and turned into a null cursor, including the
        // IllegalArgumentException for an unknown code, so query never throws the way insert,
        // delete and update do.
        try {
            switch (uriMatch) {
                case BOOKS:
                    return getDatabase().query("t_books", projection, selection,
                            selectionArgs, null, null, sortOrder);
                case BOOK_ID: {
                    String bookIdWhere = "_id=?";
                    String where = bookIdWhere;
                    // The id condition comes first, so its value must be the first bind argument:
                    // for book/7 with selection title=? and args [x], the query runs _id=? and
                    // title=? bound to [7, x].
                    if (!TextUtils.isEmpty(selection)) {
                        where = bookIdWhere + " and " + selection;
                    }

                    return getDatabase().query("t_books", projection, where,
                            joinArgs(new String[]{uri.getLastPathSegment()}, selectionArgs),
                            null, null, sortOrder);
                }
                case BOOK_PATH: {
                    // Same shape as BOOK_ID, but keyed on the bookPath column.
                    String idWhere = "bookPath" + "=?";
                    String where = idWhere;
                    if (!TextUtils.isEmpty(selection)) {
                        where = idWhere + " and " + selection;
                    }
                    return getDatabase().query("t_books", projection, where,
                            joinArgs(new String[]{uri.getLastPathSegment()}, selectionArgs),
                            null, null, sortOrder);
                }
                case BOOK_MD5: {
                    // Same shape again, matching the md5 column against the last segment.
                    String idWhere = "md5" + "=?";
                    String where = idWhere;
                    if (!TextUtils.isEmpty(selection)) {
                        where = idWhere + " and " + selection;
                    }
                    return getDatabase().query("t_books", projection, where,
                            joinArgs(new String[]{uri.getLastPathSegment()}, selectionArgs),
                            null, null, sortOrder);
                }
                default: {
                    throw new IllegalArgumentException("Uri IllegalArgument:"
                            + uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public Uri insert(int uriMacth, Uri uri, ContentValues values) {
        switch (uriMacth) {
            case BOOKS:
                // insertOrThrow lets a SQLException reach the caller instead of returning -1; the
                // new row id is appended to BOOKS_URI to form the returned Uri.
                long booksId = getDatabase().insertOrThrow("t_books",
                        "_id", values);
                return Uri.withAppendedPath(AppConstants.BOOKS_URI, "/"
                        + booksId);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int delete(int uriMacth, Uri uri, String selection,
                      String[] selectionArgs) {
        switch (uriMacth) {
            case BOOKS: {
                return getDatabase().delete("t_books", selection,
                        selectionArgs);
            }
            // Deletes only the row named by the last segment; any selection and selectionArgs
            // passed in are not applied here.
            case BOOK_ID: {
                return getDatabase().delete(
                        "t_books",
                        "_id" + "=?",
                        new String[]{uri.getLastPathSegment()});
            }
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int update(int uriMacth, Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {

        switch (uriMacth) {
            case BOOKS: {
                return getDatabase().update("t_books", values,
                        selection, selectionArgs);
            }
            case BOOK_ID: {
                String idWhere = "_id" + "=?";
                String where = idWhere;
                // Here the caller's selection comes first and the id last, so selectionArgs go
                // ahead of the id in joinArgs: selection state=? with [1] on book/7 gives state=?
                // and _id=? bound to [1, 7].
                if (selection != null) {
                    where = selection + " and " + idWhere;
                }
                return getDatabase().update("t_books", values, where,
                        joinArgs(selectionArgs, new String[]{uri.getLastPathSegment()}));
            }
            default: {
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
            }
        }
    }

    // Concatenates bind arguments in placeholder order; either side may be null
    private static String[] joinArgs(String[] head, String[] tail) {
        // When one side is null the other array is returned as is, without copying; both null
        // gives null, which the query and update calls treat as no bind arguments.
        if (head == null) {
            return tail;
        }
        if (tail == null) {
            return head;
        }
        // Otherwise head fills the front and tail follows it, so [7] and [a, b] give [7, a, b].
        String[] joined = new String[head.length + tail.length];
        System.arraycopy(head, 0, joined, 0, head.length);
        System.arraycopy(tail, 0, joined, head.length, tail.length);
        return joined;
    }
}
