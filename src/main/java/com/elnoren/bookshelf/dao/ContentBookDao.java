/*
 * Stores and reads the recent-reading list through the content resolver, using the URIs served by
 * RecentProvider, and maps returned rows into Book objects with BOOK_MAPPER. insertOrUpdate first
 * requires the book to exist in the injected BookDao. It then looks the book up by ssid to choose
 * between inserting it with fresh insert and update times and updating it with a new update time.
 * Reads return the full list, a top-N list or the filtered list from queryRecentBooks. Several
 * methods turn exceptions into false or null instead of throwing.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

@Singleton
public class ContentBookDao extends BaseDao implements RecentBookDao {

    private static final String TAG=ContentBookDao.class.getSimpleName();
    @Inject
    protected ContentResolver contentResolver;
    @Inject
    BookDao bookDao;


    /**
     * Column indexes are looked up on the first row mapped and cached inside this shared static
     * mapper, so every later cursor must have the same column layout as the first, such as the
     * join returned by RecentProvider's reads.
     */
    public static final RowMapper<Book> BOOK_MAPPER = new AbstractRowMapper<Book>() {
        private int pageNoIndex,titleIndex,authorIndex,fromTypeIndex,extInfoIndex;
        // Integer.MAX_VALUE marks that the indexes have not been resolved yet.
        private int idIndex = Integer.MAX_VALUE;
        private int bookPathIndex, bookTypeIndex,pageNumIndex;

        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            return toBook(cursor);
        }

        public Book toBook(Cursor cursor) throws SQLiteException {
            if (idIndex == Integer.MAX_VALUE) {
                idIndex = cursor.getColumnIndex("_id");
                bookTypeIndex = cursor.getColumnIndex("bookType");
                bookPathIndex = cursor.getColumnIndex("bookPath");
                titleIndex = cursor.getColumnIndex("title");
                authorIndex = cursor.getColumnIndex("author");
                pageNumIndex = cursor.getColumnIndex("pageNum");
                pageNoIndex = cursor.getColumnIndex("pageNo");
                fromTypeIndex = cursor.getColumnIndex("fromType");
                extInfoIndex = cursor.getColumnIndex("extInfo");
            }

            Book book = new Book();
            // The _id column of the joined query is t_books._id, which becomes ssid and matches
            // the ssid key of the recent table.
            book.ssid = cursor.getString(idIndex);
            book.bookType = cursor.getInt(bookTypeIndex);
            book.bookPath = cursor.getString(bookPathIndex);
            book.title = cursor.getString(titleIndex);
            book.author = cursor.getString(authorIndex);
            book.pageNum = cursor.getInt(pageNumIndex);
            book.pageNo = cursor.getInt(pageNoIndex);
            book.fromType=cursor.getInt(fromTypeIndex);
            book.extInfo=cursor.getString(extInfoIndex);

            return book;
        }
    };

    @Override
    public boolean containsBook(String id, int bookType) {
        // Returns false for any id and type without querying.
        return false;
    }

    @Override
    public boolean deleteAll() {
        try {
            // A null selection deletes every row of the recent table.
            contentResolver.delete(RecentProvider.URI_RECENTS, null, null);
        } catch (Exception e) {
          return false;
        }
        return true;
    }

    @Override
    public boolean deleteBySsid(String id) {
        try {
            // The id in the path matches the provider's single-item pattern, and that case deletes
            // by the path segment only, so the selection and arguments passed here are not what it
            // uses.
            contentResolver.delete(Uri.withAppendedPath(RecentProvider.URI_RECENTS, "" + id), "ssid=?", new String[]{"" + id});
        } catch (Exception e) {
           return false;
        }
        return true;
    }

    @Override
    public boolean insertOrUpdate(Book book) {
        Log.v(TAG,"----insertOrUpdate----");
        // The exception is thrown before the try block, so it reaches the caller instead of being
        // turned into false.
        if (!bookDao.exist(book.ssid)) {
            Log.v(TAG,"------!bookDao.exist(book--");
            throw new IllegalArgumentException("No such book! (ssid=" + book.ssid + ")");
        }

        try {
            Log.v(TAG,"-----BOOK_SIMPLE_INFO_MAPPER---");
            // getBySsid returns null both when no row exists and when the query fails, so a failed
            // lookup leads to an insert attempt.
            Book selectBook = getBySsid(book.getSsid(), BOOK_MAPPER);
            if (selectBook == null) {
                // 当增加一本新书的时候,将updateTime设置成InsertTime的值
                Log.v(TAG,"-----*当增加一本新书的时候,将updateTime设置成InsertTime的值*--");
                book.setInsertTime(System.currentTimeMillis());
                book.setUpdateTime(book.getInsertTime());
                contentResolver.insert(RecentProvider.URI_RECENTS, toValues(book));
            } else {
                Log.v(TAG,"----(selectBook!!=null)---");
                book.setUpdateTime(System.currentTimeMillis());
                // Rows are matched on ssid; insertTime in the values is whatever the caller's book
                // carries, so it is written back together with the new updateTime.
                contentResolver.update(RecentProvider.URI_RECENTS, toValues(book), "ssid=?", new String[]{"" + book.ssid});
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public List<Book> queryAll(RowMapper<Book> mapper) {
        return query(contentResolver.query(RecentProvider.URI_RECENTS, null, null, null, null), mapper);
    }
    @Override
    public List<Book> queryTop(int limit, RowMapper<Book> mapper) {
        // The limit becomes the last path segment, which the provider parses as the SQL limit; for
        // example, queryTop(5, m) requests .../recents/top/5.
        return query(contentResolver.query(Uri.withAppendedPath(RecentProvider.URI_RECENTS_TOP, "" + limit), null, null, null, null), mapper);
    }

    @Override
    public Book getBySsid(String id, RowMapper<Book> mapper) {
        try {
            // The provider's single-item read binds only the path segment, so the selection given
            // here does not change the result.
            return get(contentResolver.query(Uri.withAppendedPath(RecentProvider.URI_RECENTS, "" + id), null, "ssid=?", new String[]{"" + id}, null), mapper);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 对增加一本书或者更新信息时准备要插入的最近阅读表的信息
     */
    private ContentValues toValues(Book book) {

        // Only recent-table fields are written; title, author, path and page count come from the
        // joined book table on read.
        ContentValues values = new ContentValues();
        values.put("ssid", book.getSsid());
        values.put("pageType", book.pageType);
        values.put("pageNo", book.pageNo);
        values.put("fromType", book.fromType);
        values.put("extInfo", book.extInfo);

        values.put("insertTime", book.insertTime);
        values.put("updateTime", book.updateTime);
        return values;
    }
    
    @Override
    public List<Book> queryRecentBooks(RowMapper<Book> mapper) {
        List<Book> list=queryAll(mapper);
        if(list.size()==0) return list;
        // Removing the item at i shifts later items left, so i is stepped back to re-examine the
        // slot. Example: fromType values [0,1,1,0] leave [0,0].
        for(int i=0;i<list.size();i++){
            //将fromType为1的书过滤掉不显示
            if(list.get(i).fromType==1){
                list.remove(list.get(i));
                i--;
            }
        }
        // At most eight books are returned, and subList gives a view backed by the queried list.
        if(list.size()>8){
            return list.subList(0,8);
        }
        return list;
    }
}
