/*
 * Saves and reads a book's recent-reading record through the app's ContentResolver at the recents
 * URI. saveRecent first asks the BookDao passed to setTable whether the book exists. It then calls
 * findRecent to decide between an insert and an update. setTable must therefore run before
 * saveRecent.
 */
package com.elnoren.reader.pdz.bookdata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.reader.ReaderApp;
import com.elnoren.reader.pdz.ReaderConfig;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bookdata.DbConstants.BooksTable;
import com.elnoren.reader.pdz.bookdata.DbConstants.RecentTable;

/**
 * 最近打开(阅读)书籍数据
 * 
 */
public class RecentRecordStore {

	private static final String TAG = "d";

	/**
	 * Set through setTable. While it is still null, the existence check in saveRecent throws
	 * inside the try block, and the method returns false.
	 */
	private BookDao table;
	private ContentResolver resolver = ReaderApp.getAppContext().getContentResolver();

	public void setTable(BookDao table){
		this.table = table;
	}

	/**
	 * 保存最近打开(阅读)数据
	 * 
	 * @param book
	 * @return
	 */
	public boolean saveRecent(Book book)
	{

		try {
			// A book that the table doesn't know gets no recent record. The method returns false
			// without touching the provider.
			if (!table.exists(book.ssId)) {
				return false;
			}
			
			// 没有记录 新增
			if(findRecent(book.ssId) == null){
				ContentValues values = new ContentValues();
				values.put(RecentTable.COLUMN_SSID, book.ssId);
				values.put(RecentTable.COLUMN_PAGE_TYPE, book.extraPageType);
				values.put(RecentTable.COLUMN_PAGE_NO, book.extraPageNo);
				values.put(RecentTable.COLUMN_FROM_TYPE, book.readFromType);
				values.put(RecentTable.COLUMN_EXT_INFO, book.bookPath);
				// 插入记录时 ，插入时间 == 更新时间
				long insertTime, updateTime;
				insertTime = updateTime = System.currentTimeMillis();
				values.put(RecentTable.COLUMN_INSERT_TIME, insertTime);
				values.put(RecentTable.COLUMN_UPDATE_TIME, updateTime);
				resolver.insert(ReaderConfig.getRecentsUri(), values);
			} else {
				//存在记录 更新
				ContentValues values = new ContentValues();

				values.put(RecentTable.COLUMN_SSID, book.ssId);
				values.put(RecentTable.COLUMN_PAGE_TYPE, book.extraPageType);
				values.put(RecentTable.COLUMN_PAGE_NO, book.extraPageNo);
				values.put(RecentTable.COLUMN_FROM_TYPE, book.readFromType);
				values.put(RecentTable.COLUMN_EXT_INFO, book.bookPath);
				values.put(RecentTable.COLUMN_UPDATE_TIME, System.currentTimeMillis());

				// Only updateTime is refreshed here, so insertTime keeps the value from the first
				// save. The row is matched by ssid, the table's primary key. The provider's update
				// and insert results are not checked, so the method returns true whenever nothing
				// threw.
				resolver.update(ReaderConfig.getRecentsUri(), values, RecentTable.COLUMN_SSID + "=?",
						new String[] { "" + book.ssId });
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 查询最近打开(阅读)数据
	 * 
	 * @param ssid
	 *            书籍ssid
	 * @return
	 */
	public Book findRecent(String ssid)
	{
		Cursor cursor = null;
		Book book = null;

		// There is no catch here, so a provider exception reaches the caller. Inside saveRecent,
		// that exception becomes a false result.
		try {
			// 查询
			cursor = resolver.query(
					Uri.withAppendedPath(ReaderConfig.getRecentsUri(), "" + ssid), null,
					RecentTable.COLUMN_SSID + "=?", new String[] { "" + ssid },
					null);

			if (cursor == null)
				return null;
			// Only the first row is read. An empty cursor leaves book null, which saveRecent takes
			// to mean there is no record yet.
			if (cursor.moveToNext()) {
				int index;
				book = new Book();
				// ssid
				index = cursor.getColumnIndex(BooksTable.COLUMN_ID);
				book.ssId = cursor.getString(index);

				//书籍类型
				index = cursor.getColumnIndex(BooksTable.COLUMN_BOOK_TYPE);
				book.bookType = cursor.getInt(index);

				//文件路径
				index = cursor.getColumnIndex(BooksTable.COLUMN_BOOK_PATH);
				book.bookPath = cursor.getString(index);

				//标题
				index = cursor.getColumnIndex(BooksTable.COLUMN_TITLE);
				book.title = cursor.getString(index);

				//页数
				index = cursor.getColumnIndex(BooksTable.COLUMN_PAGE_NUM);
				book.totalPage = cursor.getInt(index);

				//阅读记录的页码
				index = cursor.getColumnIndex("pageNo");
				book.extraPageNo = cursor.getInt(index);
				
				//阅读记录的 来源(最近打开,分类, 搜索等...)
				index = cursor.getColumnIndex("fromType");
				// The stored fromType is read back into extraFromType, whereas saveRecent writes
				// it from readFromType.
				book.extraFromType = cursor.getInt(index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return book;
	}

}
