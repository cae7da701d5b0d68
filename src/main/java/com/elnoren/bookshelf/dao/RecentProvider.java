/*
 * Content provider for the recent-reading table t_recent. Reads join t_recent with t_books and
 * t_shelf on ssid, so only entries whose book exists in both tables are returned. A read is
 * ordered by latest updateTime, limited to a top count, or narrowed to one ssid. Inserts, deletes
 * and updates act on t_recent alone. Codes without a case here throw IllegalArgumentException.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elnoren.core.dao.BaseProvider;
import com.elnoren.util.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class RecentProvider extends BaseProvider {

    private static final int CODE_RECENTS = 1;
    private static final int CODE_RECENT = 2;
    public static final int CODE_RECENT_TOP = 3;

    private static final String AUTHORITY = AppConfig.AUTHORITY;
    public static final Uri URI_RECENTS = Uri.parse("content://" + AUTHORITY + "/recents");
    public static final Uri URI_RECENTS_TOP = Uri.parse("content://" + AUTHORITY + "/recents/top");

    /**
     * This is the base join for all three read cases, which append an ordering, a limit or an ssid
     * condition; its column names are the ones BOOK_MAPPER in ContentBookDao looks up.
     */
    private static final String SELECT_RECENT_SQL = "select t_books.bookType,t_books.bookPath," +
            "t_books._id," +
            "t_books.title,t_books.author,t_books.pageNum,t_recent.pageNo," +
            "t_recent.fromType,t_recent.extInfo" +
            " from t_books,t_recent,t_shelf" +
            " where t_recent.ssid=t_books._id and t_recent.ssid=t_shelf._id";

    @Override
    public void registerUris() {

        UriMatcher sMatcher = getUriMatcher();

        // recents/top/<n> carries the limit as its third segment, and recents/<ssid> carries one
        // ssid.
        sMatcher.addURI(AUTHORITY, "recents", CODE_RECENTS);
        sMatcher.addURI(AUTHORITY, "recents/top/*", CODE_RECENT_TOP);
        sMatcher.addURI(AUTHORITY, "recents/*", CODE_RECENT);
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        switch (code) {
            case CODE_RECENT_TOP:
                SQLiteDatabase db3 = getDatabase();
                // ContentUris.parseId reads the last segment as a long, so .../recents/top/8 adds
                // " limit 8"; a non-numeric segment makes it throw NumberFormatException.
                String sql3=SELECT_RECENT_SQL+" order by t_recent.updateTime desc limit "+ContentUris.parseId(uri);
                // The database is declared as SQLiteDatabase, so any non-null instance takes the
                // instrumented branch here and in every case below.
                return !(db3 instanceof SQLiteDatabase) ? db3.rawQuery(sql3, null):NBSSQLiteInstrumentation.rawQuery(db3, sql3, null);
            case CODE_RECENTS:
                SQLiteDatabase db2 = getDatabase();
                String sql2=SELECT_RECENT_SQL+" order by t_recent.updateTime desc ";
                return !(db2 instanceof SQLiteDatabase) ? db2.rawQuery(sql2, null):NBSSQLiteInstrumentation.rawQuery(db2, sql2, null);
            case CODE_RECENT:
                SQLiteDatabase db0 = getDatabase();
                String sql0=SELECT_RECENT_SQL+" and t_recent.ssid=?";
                // The ssid is bound as an argument; in the read cases the caller's projection,
                // selection, arguments and sort order are not used.
                String[] args0 = new String[]{uri.getLastPathSegment()};
                return !(db0 instanceof SQLiteDatabase) ? db0.rawQuery(sql0, args0):NBSSQLiteInstrumentation.rawQuery(db0, sql0, args0);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues values) {
        switch (code) {
            case CODE_RECENTS:
                SQLiteDatabase db0 = getDatabase();
                if (!(db0 instanceof SQLiteDatabase)) {
                    db0.insertOrThrow("t_recent", "title", values);
                } else {
                    NBSSQLiteInstrumentation.insertOrThrow(db0, "t_recent", "title", values);
                }
                // The returned URI is built from the ssid in the values, not from the new row id;
                // insertOrThrow raises SQLException on failure.
                return Uri.withAppendedPath(URI_RECENTS, "/" + values.get("ssid"));
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {
        switch (code) {
            case CODE_RECENTS:
                SQLiteDatabase db1 = getDatabase();
                // The collection case passes the caller's selection unchanged, so a null selection
                // clears t_recent.
                return !(db1 instanceof SQLiteDatabase) ? (db1.delete("t_recent", selection, selectionArgs))
                     : NBSSQLiteInstrumentation.delete(db1, "t_recent", selection, selectionArgs);
            // The single-item case deletes by the ssid in the path segment, as query does.
            case CODE_RECENT:
                SQLiteDatabase db2 = getDatabase();
                // Any selection passed by the caller is ignored here.
                String[] args2 = new String[]{uri.getLastPathSegment()};
                return !(db2 instanceof SQLiteDatabase) ? db2.delete("t_recent", "ssid=?", args2)
                        : NBSSQLiteInstrumentation.delete(db2, "t_recent", "ssid=?", args2);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int update(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (code) {
            case CODE_RECENTS:
                SQLiteDatabase db0 = getDatabase();
                // Only the collection URI accepts updates, so callers narrow the rows through
                // their own selection, as ContentBookDao does with ssid=?.
                return !(db0 instanceof SQLiteDatabase) ?  db0.update("t_recent", values, selection, selectionArgs)
                : NBSSQLiteInstrumentation.update(db0, "t_recent", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }
}
