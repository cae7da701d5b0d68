/*
 * Reports whether the shelf provider returns at least one row for a book's ssid, which is appended
 * to the shelf book URI.
 */
package com.elnoren.reader.pdz.bookdata;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.reader.ReaderApp;
import com.elnoren.reader.pdz.ReaderConfig;

/**
 * 表中是否存在某一行数据的check
 * 
 */
public class RowExistenceChecker {

	private ContentResolver resolver = ReaderApp.getAppContext().getContentResolver();

	public boolean exists(String ssId) {
		Uri uri = null;
		Cursor cursor = null;
		boolean isExist = false;

		try {
			uri = Uri.withAppendedPath(ReaderConfig.getShelfBookUri(),
					String.valueOf(ssId));
			cursor = resolver.query(uri, null, null, null, null);
			// A null cursor, or any exception thrown during the query, counts as not found and
			// gives false.
			if (cursor == null)
				return false;
			isExist = cursor.moveToNext();
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isExist;
	}

}
