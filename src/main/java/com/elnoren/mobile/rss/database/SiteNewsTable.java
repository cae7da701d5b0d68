/*
 * Stores and reads RSS items in one SQLite table per suffix, named "site" plus the suffix, with
 * one cached instance per suffix whose constructor asks DatabaseHelper to create that table. Read
 * methods query the table and turn each row into an RssSiteInfo through readSite, newest pubData
 * first. Write methods insert, update or delete rows matched by the newsID column, and save picks
 * update or insert by first calling exists. markAsRead rewrites only the alreadyreadedusers
 * column, using buildReadUsers, which reads the current row through findById and appends the user
 * to a quoted, comma-separated list.
 */
package com.elnoren.mobile.rss.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssSiteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅源的内容表
 */
public class SiteNewsTable {

    /**
     * Cache from table suffix to its instance, created on first use inside the synchronized
     * getInstance; entries are never removed, so each suffix keeps one instance for the life of
     * the process.
     */
    private static Map<String, SiteNewsTable> instances;
    private DatabaseHelper dbHelper;
    /**
     * Appended to "site" and wrapped in double quotes as the table name in every statement, for
     * example suffix "42" gives the table "site42".
     */
    private String tableSuffix;

    /**
     * Private so instances come only from getInstance; building one runs createTable on a writable
     * database, so the table is set up before any query or write on it.
     */
    private SiteNewsTable(Context context, String tableSuffix) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.tableSuffix = tableSuffix;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        this.dbHelper.createTable(db, tableSuffix);
    }

    /**
     * Synchronized so two threads asking for the same suffix share one instance and createTable
     * runs once for that suffix; the application context is stored, so the cached instance holds
     * no reference to the caller's own context.
     */
    public static synchronized SiteNewsTable getInstance(Context context, String tableSuffix) {
        if (instances == null) {
            instances = new HashMap<String, SiteNewsTable>();
        }

        SiteNewsTable instance = instances.get(tableSuffix);
        if (instance == null) {
            instance = new SiteNewsTable(context.getApplicationContext(), tableSuffix);
            instances.put(tableSuffix, instance);
        }

        return instance;
    }

    /**
     * 获取全部内容
     */
    public List<RssSiteInfo> getAll() {
        // Returns null only when the database is not open; a failed query or an empty table gives
        // an empty list instead.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        List<RssSiteInfo> sites = new ArrayList<RssSiteInfo>();

        Cursor cursor = null;
        try {
           // A query exception is printed and swallowed, leaving cursor null so the method falls
           // through to the empty list below.
           cursor = db.query("\"site" + tableSuffix + "\"", null, null, null, null, null, "pubData desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return sites;
        }

        // Closes the cursor on the early return as well, since every path that obtained a cursor
        // must release it.
        if (cursor.getCount() == 0) {
            cursor.close();
            return sites;
        }

        while (cursor.moveToNext()) {
            sites.add(readSite(cursor));
        }

        cursor.close();
        return sites;
    }

    /**
     * 获取全部内容的数量
     */
    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return 0;
        }

        Cursor cursor = null;
        // count(*) always yields one row, so the first column of the first row holds the total.
        String sql = "select count(*) from \"site" + tableSuffix + "\"";
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return 0;
        }

        int count = 0;
        // If the cursor has no first row the count stays 0, the same value returned when the query
        // fails.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * 分页获取
     * @param pageIndex 页码索引，从0开始
     * @param pageSize 每页的大小
     */
    public List<RssSiteInfo> getPage(int pageIndex, int pageSize) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        List<RssSiteInfo> sites = new ArrayList<RssSiteInfo>();

        // The offset is computed as pageIndex times pageSize, for example page 2 with size 20
        // gives "limit 20 offset 40", which returns rows 41 to 60 of the sorted result.
        String limitClause = " limit " + pageSize + " offset " +  pageIndex * pageSize;
        // rowid breaks ties between rows with the same pubData, so the order is fixed and
        // consecutive pages neither repeat nor skip rows that share a date.
        String sql = "select * from \"site" + tableSuffix + "\" order by pubData desc, rowid" + limitClause;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return sites;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return sites;
        }

        while (cursor.moveToNext()) {
            sites.add(readSite(cursor));
        }

        cursor.close();
        return sites;
    }

    /**
     * Expects the cursor to already sit on a row; columns are looked up by name, and the
     * "abstract" column goes into the abstracts property.
     */
    private RssSiteInfo readSite(Cursor cursor) {
        RssSiteInfo site = new RssSiteInfo();
        site.setId(cursor.getString(cursor.getColumnIndex("newsID")));
        site.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        site.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        site.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
        site.setArticle(cursor.getString(cursor.getColumnIndex("article")));
        site.setArticleLink(cursor.getString(cursor.getColumnIndex("articleLink")));
        site.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
        site.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
        site.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));
        site.setAlreadyReadedUsers(cursor.getString(cursor.getColumnIndex("alreadyreadedusers")));
        site.setSource(cursor.getString(cursor.getColumnIndex("source")));
        site.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
        site.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        site.setReversion(cursor.getString(cursor.getColumnIndex("reversion")));
        return site;
    }

    /**
     * 获取最新的前N条
     * @param count 条数
     */
    public List<RssSiteInfo> getLatest(int count) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        List<RssSiteInfo> sites = new ArrayList<RssSiteInfo>();

        // Same query as getPage with pageIndex 0 and pageSize count, so it returns the first count
        // rows in the same order.
        String limitClause = " limit " + count + " offset 0";
        String sql = "select * from \"site" + tableSuffix + "\" order by pubData desc, rowid"
                + limitClause;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return sites;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return sites;
        }

        while (cursor.moveToNext()) {
            sites.add(readSite(cursor));
        }

        cursor.close();
        return sites;
    }

    /**
     * 根据ID查找内容
     * @param siteId 主键
     */
    public RssSiteInfo findById(String siteId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        Cursor cursor = null;
        try {
            // String.valueOf turns a null id into the text "null", so a null argument searches for
            // that literal value rather than failing.
            cursor = db.query("\"site" + tableSuffix + "\"", null, "newsID = ?", new String[] {String.valueOf(siteId)}, null, null, null);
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

        RssSiteInfo site = null;
        // If several rows share the newsID, only the first one the cursor returns is mapped.
        if (cursor.moveToFirst()) {
            site = readSite(cursor);
        }

        cursor.close();
        return site;
    }

    /**
     * 内容是否存在
     * @param siteId 主键
     */
    public boolean exists(String siteId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("\"site" + tableSuffix + "\"", null, "newsID = ?",
                    new String[] { String.valueOf(siteId) }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        // Any number of matching rows above zero counts as existing.
        int r = cursor.getCount();
        cursor.close();
        return r > 0;
    }

    /**
     * 保存内容
     */
    public boolean save(RssSiteInfo site) {
        // Rejects a missing item or id before touching the database, so neither update nor insert
        // ever sees a null key through this path.
        if (site == null || site.getId() == null) {
            return false;
        }

        // The choice rests on exists at the moment of the call, and the check and the write are
        // separate calls, since save itself is not synchronized.
        if (exists(site.getId())) {
            return update(site);
        } else {
            return insert(site);
        }
    }

    /**
     * 插入内容
     */
    public synchronized boolean insert(RssSiteInfo site) {
        // Synchronized on this instance, so writes to one suffix's table are serialized with each
        // other; instances for other suffixes use their own locks.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        boolean insert = false;
        try {
            ContentValues values = toContentValues(site);
            long result = db.insert("\"site" + tableSuffix + "\"", null, values);
            // SQLiteDatabase.insert returns -1 on failure and otherwise the new rowid, so any
            // positive result means the row was added.
            insert = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert;
    }

    /**
     * Maps all fourteen columns, including alreadyreadedusers, so a row written by insert carries
     * the item's read list as given.
     */
    private ContentValues toContentValues(RssSiteInfo site) {
        ContentValues values = new ContentValues();
        values.put("newsID", site.getId());
        values.put("title", site.getTitle());
        values.put("cover", site.getCover());
        values.put("pubData", site.getPubData());
        values.put("article", site.getArticle());
        values.put("articleLink", site.getArticleLink());
        values.put("resourceType", site.getResourceType());
        values.put("alreadyreadedusers", site.getAlreadyReadedUsers());
        values.put("abstract", site.getAbstracts());
        values.put("insertTime", site.getInsertTime());
        values.put("source", site.getSource());
        values.put("sourceUrl", site.getSourceUrl());
        values.put("version", site.getVersion());
        values.put("reversion", site.getReversion());
        return values;
    }

    /**
     * 更新资源
     * @param site 具有id属性
     * @return 更新成功则返回true
     */
    public synchronized boolean update(RssSiteInfo site) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        // This value set leaves out alreadyreadedusers, so an update keeps the stored value of
        // that column while insert writes all of them.
        ContentValues values = new ContentValues();
        values.put("newsID", site.getId());
        values.put("title", site.getTitle());
        values.put("cover", site.getCover());
        values.put("pubData", site.getPubData());
        values.put("article", site.getArticle());
        values.put("articleLink", site.getArticleLink());
        values.put("abstract", site.getAbstracts());
        values.put("insertTime", site.getInsertTime());
        values.put("source", site.getSource());
        values.put("sourceUrl", site.getSourceUrl());
        values.put("version", site.getVersion());
        values.put("resourceType", site.getResourceType());
        values.put("reversion", site.getReversion());

        boolean updated = false;
        try {
            // Returns true only when at least one row with this newsID was changed, so updating an
            // id that is not stored gives false.
            int r = db.update("\"site" + tableSuffix + "\"", values, "newsID = ?", new String[] {site.getId()});
            updated = r > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * 根据ID删除
     * @param siteId 主键
     */
    public synchronized boolean deleteById(String siteId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        boolean deleted = false;
        try {
            // False both when no row has this id and when the delete throws.
            int r = db.delete("\"site" + tableSuffix + "\"", "newsID = ?", new String[] { siteId });
            deleted = r > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * 删除全部
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        boolean deleted = false;
        try {
            // A null where clause deletes every row; on an already empty table zero rows are
            // affected, so the method returns false.
            int r = db.delete("\"site" + tableSuffix + "\"", null, null);
            deleted = r > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * 将某条内容加入到已读列表
     * @param siteId 内容的id
     * @param username 用户名
     */
    public synchronized boolean markAsRead(String siteId, String username) {
        // The method lock covers only the final update; the read inside buildReadUsers happens
        // before it through findById.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("alreadyreadedusers", buildReadUsers(siteId, username));

        boolean updated = false;
        try {
            // If no row has this id, buildReadUsers still returns a new list with just this user,
            // but the update matches nothing and the method returns false.
            int rows = db.update("\"site" + tableSuffix + "\"", values, "newsID = ?", new String[] {siteId});
            updated = rows > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /*
    先查询再更新，两步之间不具备事务性，因此有可能因为同步问题而丢失部分已读信息。
    */
    private String buildReadUsers(String siteId, String username) {
        StringBuilder readUsers = new StringBuilder();
        // The stored value is one string wrapped in double quotes with names separated by ", ",
        // for example "\"alice, bob\"". A user already in the list is not appended again.
        readUsers.append("\"");

        String oldUsers = null;
        RssSiteInfo site = findById(siteId);
        if (site != null) {
            oldUsers = site.getAlreadyReadedUsers();
        }

        // ""	->  "username"
        // "user1" ->   "user1, username"
        if (oldUsers != null && !oldUsers.equals("")) {
            // Drops the first and last characters, taking them to be the surrounding quotes, so
            // "\"alice, bob\"" becomes "alice, bob" and then splits into alice and bob.
            String userList = oldUsers.substring(1, oldUsers.length() - 1);
            if (Arrays.asList(userList.split(", ")).contains(username)) {
                // Returning the stored string unchanged makes a repeat call for the same user
                // write back the same value.
                return oldUsers;
            }
            readUsers.append(userList);
            readUsers.append(", ");
        }

        readUsers.append(username);
        readUsers.append("\"");
        return readUsers.toString();
    }
}
