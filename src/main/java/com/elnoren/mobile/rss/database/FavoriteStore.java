/*
 * Stores favorite articles per owner, each owner in its own SQLite table named "favorite" plus the
 * URL-encoded owner, always quoted in SQL. getInstance keeps one store per encoded owner in a
 * static map, and the constructor creates that owner's table before use. Reads turn rows into
 * RssFavoriteInfo through fromCursor, and writes build ContentValues through toContentValues with
 * the same column names; newsID is the key that save, update, replace and the removals match on.
 * Write methods lock on the store instance, so save's lookup and write run as one step against
 * other writers of the same owner.
 */
package com.elnoren.mobile.rss.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.DbTableManager;
import com.gartetor.document.RssFavoriteInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐收藏Store
 * 
 */
@NBSInstrumented
public class FavoriteStore {
	private DatabaseHelper dbHelper;
	/**
	 * URL-encoded owner; it is spliced into every table name and written into each row's owner
	 * column.
	 */
	private String owner;

	/**
	 * Keyed by encoded owner and created lazily inside the synchronized getInstance, which is its
	 * only reader and writer.
	 */
	private static Map<String, FavoriteStore> instances;

	/**
	 * Table creation errors are printed and ignored, so the store is still returned.
	 */
	private FavoriteStore(Context ctx, String owner) {
		dbHelper = DatabaseHelper.getInstance(ctx);
		this.owner = owner;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// 检测是否存在
			DbTableManager.createTable(db, new FavoriteTable(), "favorite" + owner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static FavoriteStore getInstance(Context ctx, String owner) {
		if (instances == null) {
			instances = new HashMap<String, FavoriteStore>();
		}
		try {
			// Encoding first makes the map key and the table name agree; "a b" becomes "a+b". If
			// encoding throws, the raw owner is used.
			owner = URLEncoder.encode(owner, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FavoriteStore instance = instances.get(owner);
		if (instance == null) {
			instance = new FavoriteStore(ctx.getApplicationContext(), owner);
			instances.put(owner, instance);
		}
		return instance;
	}

	/**
	 * Returns 0 for an empty table and also for a closed database or a failed query, so callers
	 * cannot tell these cases apart.
	 */
	public int count() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return 0;
		}
		String sql = "select count(*) from \"favorite" + owner + "\"";
		Cursor cursor = null;
		try {
			cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db, sql, null) : db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return 0;
		}
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 取出所有推荐收藏
	 * 
	 * @return 所有推荐收藏
	 */
	public List<RssFavoriteInfo> getAll() {
		// Returns null only when the database is closed; a failed query gives an empty list
		// instead.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}

		List<RssFavoriteInfo> favoriteList = new ArrayList<RssFavoriteInfo>();
		Cursor cursor = null;
		try {
			String tableName = "\"favorite" + owner + "\"";
			String orderLimit = " order by RowId desc";
			// query places its table argument right after FROM, so appending the order clause here
			// sorts rows newest row id first.
			tableName = tableName + orderLimit;
			cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, tableName, null, null, null, null, null, null) : db.query(tableName, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return favoriteList;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return favoriteList;
		}
		while (cursor.moveToNext()) {
			RssFavoriteInfo favorite = fromCursor(cursor);
			favoriteList.add(favorite);
		}
		cursor.close();
		return favoriteList;
	}

	/**
	 * 分页取得推荐收藏
	 * 
	 * @param page 页
	 * @param pageSize 页大小
	 * @return 该页的推荐收藏
	 */
	public List<RssFavoriteInfo> getPage(int page, int pageSize) {
		List<RssFavoriteInfo> favoriteList = new ArrayList<RssFavoriteInfo>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return favoriteList;
		}

		// page is zero-based: page 2 with pageSize 20 gives limit 20 offset 40, i.e. rows 41 to 60
		// in newest-first order.
		String limit = " limit " + pageSize + " offset " + page * pageSize;
		String sql = "select * from \"favorite" + owner + "\" order by RowId desc" + limit;
		Cursor cursor = null;
		try {
			cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db, sql, null) : db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return favoriteList;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return favoriteList;
		}
		while (cursor.moveToNext()) {
			RssFavoriteInfo favorite = fromCursor(cursor);
			favoriteList.add(favorite);
		}
		cursor.close();
		return favoriteList;
	}

	/**
	 * 根据文章newsID获取收藏文章对象
	 * 
	 * @param newsId 新闻Id
	 * @return 收藏文章对象
	 */
	public RssFavoriteInfo findByNewsId(String newsId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}

		Cursor cursor = null;
		try {
			String from = "\"favorite" + owner + "\"";
			String where = "newsID = ?";
			// String.valueOf on a null String returns "null", so a null newsId searches for that
			// text rather than throwing here.
			String[] args = new String[] { String.valueOf(newsId) };
			cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, from, null, where, args, null, null, null) : db.query(from, null, where, args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		RssFavoriteInfo favorite = null;
		// If several rows share the newsID, only the first one the cursor returns is used.
		if (cursor.moveToFirst()) {
			favorite = fromCursor(cursor);
		}

		cursor.close();

		return favorite;
	}

	/**
	 * 游标转换成推荐收藏
	 * 
	 * @param cursor 推荐收藏游标
	 * @return 推荐收藏
	 */
	private RssFavoriteInfo fromCursor(Cursor cursor) {
		// Column abstract maps to setAbstracts and siteId maps to setChnlUuid; the other columns
		// map by matching name.
		RssFavoriteInfo favorite = new RssFavoriteInfo();
		// cursor.getColumnIndex("")获取列的索引
		favorite.setCataId(cursor.getString(cursor.getColumnIndex("cataID")));// 栏目ID
		favorite.setNewsId(cursor.getString(cursor.getColumnIndex("newsID")));
		favorite.setTitle(cursor.getString(cursor.getColumnIndex("title")));// 新闻标题
		favorite.setCover(cursor.getString(cursor.getColumnIndex("cover")));// 封面
		favorite.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
		favorite.setArticle(cursor.getString(cursor.getColumnIndex("article")));
		favorite.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));// 文章摘要
		favorite.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));// 插入数据库时间
		favorite.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
		favorite.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		favorite.setAuthor(cursor.getString(cursor.getColumnIndex("author")));// 作者
		favorite.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
		favorite.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
		favorite.setSource(cursor.getString(cursor.getColumnIndex("source")));
		favorite.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
		favorite.setChnlUuid(cursor.getString(cursor.getColumnIndex("siteId")));
		favorite.setVersion(cursor.getInt(cursor.getColumnIndex("version")));

		return favorite;
	}

	/**
	 * 检测推荐收藏是否存在
	 * 
	 * @param newsID 推荐收藏的newsID
	 * @return 是否存在
	 */
	public boolean exists(String newsID) {
		// Same newsID lookup as findByNewsId, but it only counts the rows instead of building
		// objects.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		Cursor cursor = null;
		try {
			String from = "\"favorite" + owner + "\"";
			String where = "newsID = ?";
			String[] args = new String[] { String.valueOf(newsID) };
			cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, from, null, where, args, null, null, null) : db.query(from, null, where, args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return false;
		}

		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * 保存推荐收藏
	 * 
	 * @param favorite 推荐收藏
	 * @return 是否成功
	 */
	public synchronized boolean save(RssFavoriteInfo favorite) {
		// A favorite without a newsID could not be matched by any later lookup, so it is rejected
		// with false.
		if (favorite == null || favorite.getNewsId() == null) {
			return false;
		}

		// Acts as an upsert on newsID: an existing row is overwritten in place, otherwise a new
		// row is inserted. This method holds the instance lock, and insert and update re-enter it,
		// so no other synchronized writer can run between the lookup and the write.
		RssFavoriteInfo curFav = findByNewsId(favorite.getNewsId());
		return curFav != null ? update(curFav, favorite) : insert(favorite);
	}

	/**
	 * 插入推荐收藏
	 * 
	 * @param favorite 推荐收藏
	 * @return 是否成功
	 */
	public synchronized boolean insert(RssFavoriteInfo favorite) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		try {
			String from = "\"favorite" + owner + "\"";
			ContentValues cv = toContentValues(favorite);
			// insert returns -1 on error, and any thrown exception is printed; both cases end in
			// false.
			return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.insert(db, from, null, cv) : db.insert(from, null, cv)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新推荐收藏
	 * 
	 * @param old 原来收藏
	 * @param newFav 新收藏
	 * @return 是否成功
	 */
	public synchronized boolean update(RssFavoriteInfo old, RssFavoriteInfo newFav) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		try {
			String from = "\"favorite" + owner + "\"";
			ContentValues cv = toContentValues(newFav);
			String where = "newsID = ?";
			// The row is matched by newFav's newsID; update returns the number of rows changed, so
			// false also means that no row had that newsID.
			String[] args = new String[] { newFav.getNewsId() };
			return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.update(db, from, cv, where, args) : db.update(from, cv, where, args)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取推荐收藏的ContentValues
	 * 
	 * @param favorite 推荐收藏
	 * @return ContentValues对象
	 */
	private ContentValues toContentValues(RssFavoriteInfo favorite) {
		ContentValues cv = new ContentValues();
		cv.put("cataID", favorite.getCataId());
		cv.put("newsID", favorite.getNewsId());
		cv.put("title", favorite.getTitle());
		cv.put("cover", favorite.getCover());
		cv.put("pubData", favorite.getPubData());
		cv.put("article", favorite.getArticle());
		cv.put("abstract", favorite.getAbstracts());
		cv.put("insertTime", favorite.getInsertTime());
		cv.put("resourceType", favorite.getResourceType());
		// The owner column always gets this store's encoded owner, whatever the object's own owner
		// field holds.
		cv.put("owner", owner);
		cv.put("author", favorite.getAuthor());
		cv.put("isbn", favorite.getIsbn());
		cv.put("detailUrl", favorite.getDetailUrl());
		cv.put("source", favorite.getSource());
		cv.put("sourceUrl", favorite.getSourceUrl());
		cv.put("siteId", favorite.getChnlUuid());
		cv.put("version", favorite.getVersion());
		return cv;
	}

	/**
	 * 替换推荐收藏
	 * 
	 * @param old 原来收藏
	 * @param newFav 新收藏
	 * @return 是否成功
	 */
	public synchronized boolean replace(RssFavoriteInfo old, RssFavoriteInfo newFav) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		try {
			String from = "\"favorite" + owner + "\"";
			ContentValues cv = toContentValues(newFav);
			String where = "newsID = ?";
			String[] args = new String[] { newFav.getNewsId() };
			// Performs the same update by newFav's newsID as update does.
			return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.update(db, from, cv, where, args) : db.update(from, cv, where, args)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据newsID删除指定收藏
	 * 
	 * @param newsId 期刊文章Id
	 * @return 是否成功
	 */
	public synchronized boolean removeByNewsId(String newsId) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		try {
			String from = "\"favorite" + owner + "\"";
			String where = "newsID = ?";
			String[] args = new String[] { newsId };
			// Deletes every row with this newsID; the result is false when none matched or the
			// delete threw.
			return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, from, where, args) : db.delete(from, where, args)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据newsID删除指定创建者(owner)的收藏
	 * 
	 * @param newsId 期刊文章Id
	 * @param owner 要删除收藏的发布者
	 * @return 是否成功
	 */
	public boolean removeOwner(String newsId, String owner) {
		// Locks the same monitor as the synchronized methods; the owner parameter shadows the
		// field, so table names use this.owner.
		synchronized (FavoriteStore.this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (!db.isOpen()) {
				return false;
			}
			// 如果没有传入要删除的文件拥有者(owner)，直接从数据库中删除整条数据
			if (owner == null) {
				try {
					String from = "\"favorite" + this.owner + "\"";
					String where = "newsID = ?";
					String[] args = new String[] { newsId };
					// With a null owner the whole row is deleted, just as in removeByNewsId.
					return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, from, where, args) : db.delete(from, where, args)) > 0;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				// 判断要删除的文件在数据库中是否存在
				RssFavoriteInfo favorite = findByNewsId(newsId);
				// A missing row yields false before any owner is touched.
				if (favorite == null) {
					return false;
				}
				// 判断要删除的文件是否属于要删除的拥有者，如果属于则更新文件不属于该拥有者
				if (favorite.isOneOwner(owner)) {
					favorite.deleteOneOwner(owner);
				}
				// 如果删除的拥者还有剩余，则更新文件拥有者，否则直接删除数据
				if (favorite.getOwner() != null && !favorite.getOwner().equals("")) {
					try {
						String from = "\"favorite" + this.owner + "\"";
						ContentValues cv = toContentValues(favorite);
						String where = "newsID = ?";
						String[] args = new String[] { favorite.getNewsId() };
						return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.update(db, from, cv, where, args) : db.update(from, cv, where, args)) > 0;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				} else {
					try {
						String from = "\"favorite" + this.owner + "\"";
						String where = "newsID = ?";
						String[] args = new String[] { newsId };
						return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, from, where, args) : db.delete(from, where, args)) > 0;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		}
	}

	/**
	 * 清空推荐收藏
	 * 
	 * @return 是否成功
	 */
	public synchronized boolean clear() {
		// Deletes all rows of this owner's table only; other owners' tables are left untouched,
		// and an empty table gives false.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		try {
			String from = "\"favorite" + owner + "\"";
			return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, from, null, null) : db.delete(from, null, null)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
