/*
 * Declares the reads and writes for bookmark rows in the bookMark table, selected by book, uuid
 * and user. Every list query orders by fileId ascending and then by newest createTime first.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.reader.epub.mark.BookMarks;

import java.util.List;

@Dao
public interface BookMarkDao {
	
	/**
	 * Matches only rows whose userId is the empty string; rows with a NULL userId are not
	 * returned.
	 */
	@Query("select * from bookMark where bookId = :bookId and userId = '' order by fileId asc,createTime desc")
	List<BookMarks> getByBookId(String bookId);

	@Query("delete from bookMark where bookId = :bookId and uuid = :uuid")
	int deleteByBookIdAndUuid(String bookId, String uuid);
	
	@Insert
	long insert(BookMarks mark);

	@Query("select * from bookMark where uuid = :uuid")
	BookMarks getByUuid(String uuid);

	@Query("select * from bookMark where uuid = :uuid and bookId = :bookId")
	BookMarks getByUuidAndBookId(String uuid , String bookId);
	
	/**
	 * REPLACE swaps out a conflicting row, whereas the plain insert above uses the default
	 * strategy and fails on a conflict.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	long insertOrReplace(BookMarks mark);
	
	@Delete
	int delete(BookMarks mark);
	
	@Update()
	int update(BookMarks mark);
	
	@Update
	int updateList(List<BookMarks> marks);
	
	@Update
	int updateAll(BookMarks...marks);
	
	@Query("select * from bookMark where bookId = :bookId and userId = :puid order by fileId asc , createTime desc")
	List<BookMarks> getByBookIdAndUser(String bookId, String puid);

	/**
	 * Leaves out rows whose operation equals the argument. Rows with a NULL operation are left out
	 * too, because != against NULL is never true.
	 */
	@Query("select * from bookMark where bookId = :bookId and userId = :puid and operation != :operation order by fileId asc , createTime desc")
	List<BookMarks> getByBookIdAndUserExcludingOperation(String bookId, String puid, int operation);
}
