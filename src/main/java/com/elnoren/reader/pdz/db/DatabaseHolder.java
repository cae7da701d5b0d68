package com.elnoren.reader.pdz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.dao.DbTableManager;
import com.elnoren.reader.pdz.bookdata.DbConstants;
import com.elnoren.reader.pdz.bookdata.ExtraTables;
import com.elnoren.reader.pdz.database.DbTable;

/**
 * The page-image reader's database (the same file the bookshelf provider keeps its books in),
 * opened once for the app. The reader's own tables (bookmarks and reading state, fonts, comments)
 * are created there when they are missing.
 */
public final class DatabaseHolder {

    private static SQLiteDatabase database;

    private DatabaseHolder() {
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            Context context = AppContextHolder.getAppContext();
            database = context.openOrCreateDatabase(DbConstants.DATABASE_NAME, Context.MODE_PRIVATE, null);
            DbTable[] tables = {new ExtraTables.BookMarkTable(), new ExtraTables.BookFontTable(),
                    new ExtraTables.CommentTable()};
            for (DbTable table : tables) {
                DbTableManager.ensureTable(database, table, null);
            }
        }
        return database;
    }
}
