/*
 * onCreate lets the subclass fill the model list, then attaches each model to this provider. Each
 * query, insert, delete or update resolves its URI through find, which returns the model and
 * writes the match code into a one-element array. The call then goes to that model together with
 * the code. Models reach the lazily opened database through getDatabase.
 */
package com.elnoren.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider made of ProviderModels: each call goes to the first model whose UriMatcher
 * matches the URI. The database is opened on first use. Changes are announced on the URI.
 */
public abstract class BaseProviderMgr extends ContentProvider {

    /**
     * List order decides which model wins when more than one matcher accepts a URI.
     */
    private final List<ProviderModel> providers = new ArrayList<>();
    private SQLiteDatabase database;

    protected abstract SQLiteDatabase createDatabase() throws SQLiteException;

    protected abstract void addProviderModel(List<ProviderModel> providers);

    @Override
    public boolean onCreate() {
        addProviderModel(providers);
        for (ProviderModel provider : providers) {
            provider.attach(this);
        }
        return true;
    }

    /**
     * Synchronized because provider calls can arrive on several threads; a database that was
     * closed is opened again through createDatabase.
     */
    synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = createDatabase();
        }
        return database;
    }

    private ProviderModel find(Uri uri, int[] code) {
        for (ProviderModel provider : providers) {
            int match = provider.getUriMatcher().match(uri);
            // -1 is UriMatcher.NO_MATCH, so any other code means this model handles the URI.
            if (match != -1) {
                code[0] = match;
                return provider;
            }
        }
        // When no model matches, the exception reaches the client that called through the
        // ContentResolver.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int[] code = new int[1];
        ProviderModel provider = find(uri, code);
        Cursor cursor = provider.query(code[0], uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // Cursors are registered on the exact URI queried, so they are told of changes that
            // insert, delete or update announce on it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int[] code = new int[1];
        Uri result = find(uri, code).insert(code[0], uri, values);
        // insert announces a change even when the model returns null; delete and update announce
        // one only when at least one row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        int count = find(uri, code).delete(code[0], uri, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        int count = find(uri, code).update(code[0], uri, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
