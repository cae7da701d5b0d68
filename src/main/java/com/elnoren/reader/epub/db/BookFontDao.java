/*
 * Room access to stored font rows: reads the whole table or one row by objectId, and writes rows
 * matched on their primary key id.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.reader.epub.BookFont;

import java.util.List;

@Dao
public interface BookFontDao {

    /**
     * SQLite table names ignore case, so BookFont here reaches the bookFont table.
     */
    @Query("select * from BookFont")
    List<BookFont> getAll();

    /**
     * Yields null when no row matches.
     */
    @Query("select * from BookFont where objectId = :objectId")
    BookFont findByObjectId(String objectId);

    @Update
    int updateArray(BookFont... bookFonts);

    @Update
    int updateList(List<BookFont> bookFonts);

    @Update
    int update(BookFont bookFont);

    /**
     * On an id clash REPLACE deletes the old row first, so this and insertOrReplace act alike;
     * returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(BookFont bookFont);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(BookFont bookFont);

    @Delete
    int delete(BookFont bookFont);

    @Query("delete from BookFont where id = :id")
    int deleteById(int id);
}
