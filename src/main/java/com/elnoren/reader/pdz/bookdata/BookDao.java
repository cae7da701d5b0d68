/*
 * Stores and reads book records through the app's ContentResolver. A single book is addressed by
 * appending its ssid to ReaderConfig.getBookUri(), while inserts go to the collection URI from
 * getBooksUri(). saveBook and updateBook each call exists first, so an insert happens only for an
 * unknown ssid and an update only for a known one. Otherwise they return false without writing.
 */
package com.elnoren.reader.pdz.bookdata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.reader.pdz.ReaderConfig;
import com.elnoren.reader.pdz.bean.Book;

import java.util.HashMap;
import java.util.Map;

public class BookDao {


	/**
	 * Taken once from the Context given to the constructor; every query, insert and update in this
	 * class goes through it.
	 */
	private ContentResolver resolver;
	
	public BookDao(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 检查书籍是否存在
	 * @param bsid 书籍ssid
	 */
	public boolean exists(String bsid) {
		// Any exception, including a failed query, is reported as false, so callers cannot tell a
		// missing book from a provider error; the finally block closes the cursor on every path.
		Cursor cur = null;
		try {
			Uri uri = Uri.withAppendedPath(ReaderConfig.getBookUri(), bsid);
			cur = resolver.query(uri, null, null, null, null);
			if (cur == null)
				return false;
			return cur.moveToNext();
		} catch(Exception e) {
			return false;
		}finally {
			if(cur != null)
				cur.close();
		}
	}
	
	/**
	 * 新增书籍
	 * @param book 书籍
	 */
	public boolean saveBook(Book book) {
		
		if (!exists(book.ssId)) {
			ContentValues cv = new ContentValues();
			// metaData is optional; without it the title, author, subject, publisher, publishdate
			// and pageNum keys are left out of the insert.
			if (book.metaData != null) {
				cv.put("title", book.metaData.title);
				cv.put("author", book.metaData.author);
				cv.put("subject", book.metaData.subject);
				cv.put("publisher", book.metaData.publisher);
				cv.put("publishdate", book.metaData.publishdate);
				cv.put("pageNum", book.metaData.pageNum);
			}
			cv.put("_id", book.ssId);
			cv.put("startPage", book.startPage);
			cv.put("bookType", book.bookType);
			cv.put("bookPath", book.bookPath);
			cv.put("bookSource", book.book_source);
			// Leaving cover out rather than putting null means the new row gets whatever the
			// provider stores for an absent column.
			if(book.cover != null)
				cv.put("cover", book.cover);
			cv.put("md5", book.md5);
			cv.put("pageUrl", book.pageUrl);
			try {
				resolver.insert(ReaderConfig.getBooksUri(), cv);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 查询书籍信息
	 * @param ssid 书籍ssid
	 */
	public Map<String, Object> getBookInfo(String ssid) {
		Cursor cur = null;
		try {
			Uri uri = Uri.withAppendedPath(ReaderConfig.getBookUri(), String.valueOf(ssid));
			cur = resolver.query(uri, null, null, null, null);
			if (cur == null)
				return null;
			// Stays null when the URI matches no row, so a null result means either not found or a
			// query error.
			Map<String, Object> info = null;
			if (cur.moveToNext()) {
				info = new HashMap<String, Object>();
				info.put("ssid", cur.getString(cur.getColumnIndex("_id")));
				info.put("title", cur.getString(cur.getColumnIndex("title")));
				info.put("author", cur.getString(cur.getColumnIndex("author")));
				info.put("booktype", cur.getInt(cur.getColumnIndex("bookType")));
				info.put("bookpath", cur.getString(cur.getColumnIndex("bookPath")));
				info.put("md5", cur.getString(cur.getColumnIndex("md5")));
				info.put("pageurl", cur.getString(cur.getColumnIndex("pageUrl")));
			}
			return info;
		} catch(Exception e) {
			return null;
		}finally {
			if(cur != null)
				cur.close();
		}
	}
	
	
	/**
	 * 更新书籍
	 * @param book 书籍
	 */
	public boolean updateBook(Book book) {
		if(exists(book.ssId))
		{
			ContentValues cv = new ContentValues();
			// Unlike saveBook, the title comes from book.title rather than metaData, and pageNum
			// is written from endPage instead of metaData.pageNum.
			cv.put("title", book.title);
			if (book.metaData != null) {
				cv.put("author", book.metaData.author);
				cv.put("subject", book.metaData.subject);
				cv.put("publisher", book.metaData.publisher);
				cv.put("publishdate", book.metaData.publishdate);
			}
			cv.put("_id", book.ssId);
			cv.put("pageNum", book.endPage);
			cv.put("startPage", book.startPage);
			cv.put("bookType", book.bookType);
			cv.put("bookPath", book.bookPath);
			cv.put("bookSource", book.book_source);
			if(book.cover != null)
				cv.put("cover", book.cover);
			cv.put("md5", book.md5);
			cv.put("pageUrl", book.pageUrl);
			try {
				Uri uri = Uri.withAppendedPath(ReaderConfig.getBookUri(), String.valueOf(book.ssId));
				// The returned row count is not checked, so true only means update threw no
				// exception.
				resolver.update(uri, cv, null, null);
				return true;
			} catch(Exception e){
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

}
