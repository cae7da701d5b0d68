/*
 * Routes content URIs for the category table t_classifys to SQLite calls, addressing single
 * categories by their uuid column rather than by row id. The list path supports query, insert,
 * delete and update. The per-uuid path supports query and delete. The queryID path runs a fixed
 * lookup of a uuid by name. The three public Uri constants give callers ready-made forms of these
 * paths.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.provider.ProviderModel;
import com.elnoren.util.AppConstants;

public class ClassifyProvider extends ProviderModel {

    // 所有的分类类型
    private static final int CLASSIFYS = 1;
    // 根据UUID查询或删除单个分类
    private static final int CLASSIFY = 2;
    // 根据名称查询分类UUID
    private static final int CLASSIFY_QUERY_ID = 3;

    private static final String AUTHORITY = AppConstants.PROVIDER_AUTHORITY;
    public static final Uri CLASSIFYS_URI = Uri.parse("content://"
            + AUTHORITY + "/classifys");
    public static final Uri CLASSIFY_URI = Uri.parse("content://"
            + AUTHORITY + "/classify/");
    public static final Uri CLASSIFY_QUERY_ID_URI = Uri.parse("content://"
            + AUTHORITY + "/classify/queryID");

    @Override
    public void registerUris() {
        UriMatcher matcher = getUriMatcher();
        matcher.addURI(AUTHORITY, "classifys", CLASSIFYS);
        matcher.addURI(AUTHORITY, "classify/queryID", CLASSIFY_QUERY_ID);
        matcher.addURI(AUTHORITY, "classify/*", CLASSIFY);
    }

    @Override
    public Cursor query(int uriMatch, Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatch) {
            case CLASSIFYS: {
                // Without an order from the caller, categories come back by ascending insertTime.
                if (sortOrder == null) {
                    sortOrder = "insertTime";
                }
                return getDatabase().query(
                        "t_classifys",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
            }
            case CLASSIFY: {
                String bookIdWhere = "uuid" + "=?";
                // appendSelectionArgs puts the uuid first to match the uuid=? that leads the where
                // clause: classify/abc with selection name=? and [x] binds [abc, x]. No sortOrder
                // is applied on this path.
                String[] whereArgs = DatabaseUtils.appendSelectionArgs(
                        new String[]{uri.getLastPathSegment()}, selectionArgs);
                String where = bookIdWhere;
                if (!TextUtils.isEmpty(selection)) {
                    where = bookIdWhere + " and " + selection;
                }
                return getDatabase().query(
                        "t_classifys",
                        projection,
                        where,
                        whereArgs,
                        null,
                        null,
                        null);
            }
            case CLASSIFY_QUERY_ID:
                // Projection and selection are not used; selectionArgs must hold exactly the one
                // name bound to name=?, and the cursor has only the uuid column.
                return getDatabase().rawQuery(
                        "select uuid from t_classifys where name=?",
                        selectionArgs);
            default: {
                throw new IllegalArgumentException("Uri IllegalArgument:"
                        + uri);
            }
        }
    }

    @Override
    public Uri insert(int uriMatch, Uri uri, ContentValues values) {
        switch (uriMatch) {
            case CLASSIFYS:
                // Fixed _id and orderBy values are written into the caller's ContentValues, so
                // that object changes. The returned Uri is built from the uuid the caller
                // supplied, not from a row id, and insertOrThrow lets insert errors reach the
                // caller.
                values.put("_id", "0");
                values.put("orderBy", "0");
                getDatabase().insertOrThrow(
                        "t_classifys",
                        "uuid",
                        values);
                return Uri.withAppendedPath(CLASSIFY_URI, "/" + values.get("uuid"));
            default: {
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
            }
        }
    }

    @Override
    public int delete(int uriMatch, Uri uri, String selection,
                      String[] selectionArgs) {
        switch (uriMatch) {
            case CLASSIFYS: {
                return getDatabase().delete(
                        "t_classifys",
                        selection,
                        selectionArgs);
            }
            case CLASSIFY: {
                // Deletes by the uuid from the last segment; selection and selectionArgs are not
                // applied.
                return getDatabase().delete(
                        "t_classifys",
                        "uuid" + "=?",
                        new String[]{uri.getLastPathSegment()});
            }
            default: {
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
            }
        }
    }

    @Override
    public int update(int uriMatch, Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        // Only the list path can be updated; a classify/<uuid> Uri falls to the default and
        // throws.
        switch (uriMatch) {
            case CLASSIFYS: {
                return  getDatabase().update(
                        "t_classifys",
                        values,
                        selection,
                        selectionArgs);
            }
            default: {
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
            }
        }
    }
}
