package com.elnoren.core.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One part of a BaseProviderMgr content provider: it registers its URIs on its own UriMatcher and
 * answers the calls whose URI matched, with the match code, on the manager's database.
 */
public abstract class ProviderModel {

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private BaseProviderMgr manager;

    void attach(BaseProviderMgr manager) {
        this.manager = manager;
        registerUris();
    }

    public UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    public SQLiteDatabase getDatabase() {
        return manager.getDatabase();
    }

    public abstract void registerUris();

    public abstract Cursor query(int uriMatch, Uri uri, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder);

    public abstract Uri insert(int uriMatch, Uri uri, ContentValues values);

    public abstract int delete(int uriMatch, Uri uri, String selection, String[] selectionArgs);

    public abstract int update(int uriMatch, Uri uri, ContentValues values, String selection,
                               String[] selectionArgs);
}
