/*
 * Content provider for the bookshelf. The simple URIs read and write t_shelf alone. The
 * shelf/books URIs return t_shelf joined with t_books on _id, using the columns in
 * SqliteShelfDao.BOOK_INFO_COLS. Single-item URIs carry the book _id as their last segment; each
 * method adds it as a condition and merges it with any caller arguments through joinArgs, keeping
 * placeholders and arguments in the same order. List reads default to ordering by orderBy
 * descending. Only the simple collection accepts inserts, and only the simple URIs accept deletes
 * and updates.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.BaseProvider;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.util.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ShelfProvider extends BaseProvider {

    private static final int CODE_SHELF_SIMPLE_BOOKS = 1;
    private static final int CODE_SHELF_SIMPLE_BOOK = 2;
    private static final int CODE_SHELF_BOOKS = 3;
    private static final int CODE_SHELF_BOOK = 4;

    private static final String AUTHORITY = AppConfig.AUTHORITY;
    public static final Uri URI_SIMPLE_BOOKS = Uri.parse("content://" + AUTHORITY + "/shelf/simple/books");
    /**
     * The single-item URIs end with a slash so that an id can be appended to form the item path.
     */
    public static final Uri URI_SIMPLE_BOOK = Uri.parse("content://" + AUTHORITY + "/shelf/simple/book/");
    public static final Uri URI_SHELF_BOOKS = Uri.parse("content://" + AUTHORITY + "/shelf/books");
    public static final Uri URI_SHELF_BOOK = Uri.parse("content://" + AUTHORITY + "/shelf/book/");

    @Override
    public void registerUris() {

        UriMatcher sMatcher = getUriMatcher();

        sMatcher.addURI(AUTHORITY, "shelf/simple/books", CODE_SHELF_SIMPLE_BOOKS);
        sMatcher.addURI(AUTHORITY, "shelf/simple/book/*", CODE_SHELF_SIMPLE_BOOK);
        sMatcher.addURI(AUTHORITY, "shelf/books", CODE_SHELF_BOOKS);
        sMatcher.addURI(AUTHORITY, "shelf/book/*", CODE_SHELF_BOOK);
    }


    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (code) {
            case CODE_SHELF_BOOKS:

                // The caller's selection is parenthesised so that an OR inside it cannot escape
                // the join; "a=1 or b=2" becomes "t_shelf._id=t_books._id and (a=1 or b=2)".
                selection = selection != null ?
                        "t_shelf._id=t_books._id and (" + selection + ")" : "t_shelf._id=t_books._id";

                SQLiteDatabase db = getDatabase();
                // The caller's projection is ignored, and the columns are fixed to BOOK_INFO_COLS.
                return !(db instanceof SQLiteDatabase) ? db.query("t_shelf,t_books",
                            SqliteShelfDao.BOOK_INFO_COLS, selection, selectionArgs, null, null, sortOrder == null ? "orderBy desc" : sortOrder)
                : NBSSQLiteInstrumentation.query(db, "t_shelf,t_books",
                        SqliteShelfDao.BOOK_INFO_COLS, selection, selectionArgs, null, null, sortOrder == null ? "orderBy desc" : sortOrder);
            case CODE_SHELF_BOOK:

                // The id placeholder comes before the caller's selection, so its argument goes
                // first: .../shelf/book/42 with "x=?" and ["7"] gives ["42","7"].
                selection = "t_shelf._id=t_books._id and t_shelf._id=?" + (selection != null ? " and (" + selection + ")" : "");
                selectionArgs = joinArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
                SQLiteDatabase db3 = getDatabase();
                return !(db3 instanceof SQLiteDatabase) ? db3.query("t_shelf,t_books",
                            SqliteShelfDao.BOOK_INFO_COLS, selection, selectionArgs, null, null, null)
                        :  NBSSQLiteInstrumentation.query(db3, "t_shelf,t_books",
                                SqliteShelfDao.BOOK_INFO_COLS, selection, selectionArgs, null, null, null);

            case CODE_SHELF_SIMPLE_BOOKS:

                SQLiteDatabase db0 = getDatabase();
                return !(db0 instanceof SQLiteDatabase) ? db0.query("t_shelf", projection, selection, selectionArgs, null, null, sortOrder == null ? "orderBy desc" : sortOrder)
                        : NBSSQLiteInstrumentation.query(db0, "t_shelf", projection, selection, selectionArgs, null, null, sortOrder == null ? "orderBy desc" : sortOrder);
            case CODE_SHELF_SIMPLE_BOOK:

                // Unlike the joined case, an empty selection string is also treated as absent
                // here, and the caller's selection is not parenthesised.
                selection = "_id = ?" +
                        (!TextUtils.isEmpty(selection) ? " and " + selection : "");
                selectionArgs = joinArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);

                SQLiteDatabase db1 = getDatabase();
                return !(db1 instanceof SQLiteDatabase) ? db1.query("t_shelf", projection, selection, selectionArgs, null, null, null)
                            : NBSSQLiteInstrumentation.query(db1, "t_shelf", projection, selection, selectionArgs, null, null, null);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues values) {

        switch (code) {
            case CODE_SHELF_SIMPLE_BOOKS:
                SQLiteDatabase db0 = getDatabase();
                // insertOrThrow throws SQLException on failure instead of returning -1, so id is a
                // real row id.
                long id = !(db0 instanceof SQLiteDatabase) ? db0.insertOrThrow("t_shelf", "_id", values)
                        : NBSSQLiteInstrumentation.insertOrThrow(db0, "t_shelf", "_id", values);
                // The returned URI carries the row id returned by the insert.
                return Uri.withAppendedPath(URI_SIMPLE_BOOK, "/" + id);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {

        switch (code) {
            case CODE_SHELF_SIMPLE_BOOKS:

                SQLiteDatabase db1 = getDatabase();
                // A null selection deletes every shelf row.
                return !(db1 instanceof SQLiteDatabase) ? db1.delete("t_shelf", selection, selectionArgs)
                        : NBSSQLiteInstrumentation.delete(db1, "t_shelf", selection, selectionArgs);
            case CODE_SHELF_SIMPLE_BOOK:

                SQLiteDatabase db0 = getDatabase();
                // The single-item delete uses only the id from the path, and any caller selection
                // is ignored.
                return !(db0 instanceof SQLiteDatabase) ? db0.delete("t_shelf", "_id=?" , new String[]{uri.getLastPathSegment()})
                        : NBSSQLiteInstrumentation.delete(db0, "t_shelf", "_id=?" , new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int update(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        switch (code) {
            case CODE_SHELF_SIMPLE_BOOKS:

                SQLiteDatabase db1 = getDatabase();
                return !(db1 instanceof SQLiteDatabase) ? db1.update("t_shelf", values, selection, selectionArgs)
                        : NBSSQLiteInstrumentation.update(db1, "t_shelf", values, selection, selectionArgs);
            case CODE_SHELF_SIMPLE_BOOK:

                // Here the id condition comes last, so the caller's arguments go first: "a=?" with
                // ["1"] on .../shelf/simple/book/9 gives "a=? and _id=?" with ["1","9"].
                selection = (selection != null ? selection + " and " : "") + "_id=?";
                selectionArgs = joinArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                SQLiteDatabase db0 = getDatabase();
                return !(db0 instanceof SQLiteDatabase) ? db0.update("t_shelf", values, selection, selectionArgs)
                        : NBSSQLiteInstrumentation.update(db0, "t_shelf", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    // 按顺序拼接两组查询参数，任一组为null时直接返回另一组
    private static String[] joinArgs(String[] first, String[] second) {
        // When one input is null the other array is returned unchanged, and if both are null the
        // result is null. Example: ["42"] and ["7","8"] give ["42","7","8"].
        if (first == null) return second;
        if (second == null) return first;
        String[] args = new String[first.length + second.length];
        System.arraycopy(first, 0, args, 0, first.length);
        System.arraycopy(second, 0, args, first.length, second.length);
        return args;
    }
}
