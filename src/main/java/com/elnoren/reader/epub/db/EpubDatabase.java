/*
 * Holds the single Room database for bookmarks, notes and fonts, and carries the one upgrade step
 * from version 1. getInstance builds it once from the application context, with main-thread
 * queries allowed and MIGRATION_1_2 registered. Callers then reach the tables only through the
 * three DAO getters.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@Database(entities = { BookMarks.class, PageMark.class, BookFont.class },
        version = 2, exportSchema = false)
public abstract class EpubDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "creader_epub.db";

    // Read without the lock once set; volatile makes a fully built instance visible to other
    // threads.
    private static volatile EpubDatabase INSTANCE;

    public abstract BookMarkDao bookMarkDao();

    public abstract PageMarkDao noteDao();

    public abstract BookFontDao bookFontDao();

    static synchronized EpubDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (EpubDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity alive.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private static EpubDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, EpubDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    // Runs only for files at version 1, and bookMark and note are left untouched. The column list
    // must match the BookFont entity exactly, because the open helper checks every table after
    // migrating and throws on any difference. IF NOT EXISTS makes a repeated run harmless.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@io.reactivex.annotations.NonNull SupportSQLiteDatabase database) {
            // Version 2 adds the bookFont table; plain SQLiteDatabase instances go through the NBS instrumentation.
            if (!((Object) database instanceof SQLiteDatabase)) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, "
                        + "`downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, "
                        + "`image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, "
                        + "`downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database,
                        "CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, "
                        + "`downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, "
                        + "`image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, "
                        + "`downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }
        }
    };
}
