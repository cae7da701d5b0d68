/*
 * Room data-access interface for the note table that stores PageMark rows. Room builds the
 * implementation from these annotations and binds each :name placeholder to the parameter of the
 * same name. Most reads sort by fileId ascending, then createTime descending.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

@Dao
public interface PageMarkDao {

    /**
     * Matches only rows whose userId equals the literal in the query; rows with a NULL userId are
     * not returned.
     */
    @Query("select * from note where bookId = :bookId and userId = '' order by fileId asc,createTime desc")
    List<PageMark> getPageMarks(String bookId);

    @Query("select * from note where bookId = :bookId and fileId = :fileId order by fileId asc , createTime desc")
    List<PageMark> getPageMarksByFileId(String bookId, int fileId);

    @Query("select * from note where bookId = :bookId and fileId = :fileId and operation != :operation order by fileId asc , createTime desc")
    List<PageMark> getPageMarksByFileIdAndOperation(String bookId, int fileId, int operation);

    @Query("select * from note where bookId = :bookId and userId = :puid order by fileId asc , createTime desc")
    List<PageMark> getPageMarksByUserId(String bookId, String puid);

    /**
     * Within a file, sorts by contentId instead of createTime.
     */
    @Query("select * from note where bookId = :bookId and userId = :puid and operation != :operation order by fileId asc , contentId asc")
    List<PageMark> getPageMarksByUserIdAndOperation(String bookId, String puid, int operation);

    @Query("delete from note where bookId = :bookId and uuid = :uuid")
    int deletePageMarkByUuid(String bookId, String uuid);

    /**
     * The default conflict strategy aborts, so a clash throws instead of overwriting.
     */
    @Insert
    long insertPageMark(PageMark pageMark);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long replacePageMark(PageMark pageMark);

    /**
     * Matches the row by the entity's primary key and returns the number of rows changed.
     */
    @Update
    int updatePageMark(PageMark pageMark);

    @Update
    int updatePageMarks(PageMark... pageMarks);

    @Update
    int updatePageMarks(List<PageMark> pageMarks);

    @Delete
    int deletePageMark(PageMark pageMark);
}
