/*
 * Stores and reads reminder rows in the SQLite table RemindTable, and on delete by id also clears
 * that reminder's rows in imageAttTable. Each method except insertAll gets a fresh database from
 * RemindDbHelper, runs one statement or query through the NBSSQLiteInstrumentation wrapper, and
 * closes the cursor and database before returning, so no connection is held between calls and
 * calls need no set order. Query methods copy cursor rows into RemindBean objects, setting
 * noteJsonString and needNoti after construction. Rows carry an account column: insert writes
 * ReminderConstants.placeholder, and several queries filter on that same value. Read state, red
 * dot and notification flags are integer columns changed by small single-column setters.
 */
package com.elnoren.reminder.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reminder.bean.RemindBean;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒dao
 */
@NBSInstrumented
public class RemindDao {

    /**
     * Source of database connections; every method takes its own connection from it and closes
     * that connection itself.
     */
    private RemindDbHelper dbHelper;
    private Context context;

    public RemindDao(Context context) {
        this.dbHelper = new RemindDbHelper(context);
        this.context = context;
    }

    /**
     * Inserts beans one at a time, and each insert opens and closes its own connection; a null or
     * empty list does nothing, and the new ids are not returned.
     */
    public void insertAll(List<RemindBean> reminds) {
        if (reminds != null && reminds.size() > 0) {
            for (RemindBean remindBean : reminds) {
                insert(remindBean);
            }
        }
    }

    /**
     * 添加一条提醒
     *
     * @param reminder 添加的提醒
     * @return 添加提醒的id
     */
    public int insert(RemindBean reminder) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 初始化要添加的数据
        ContentValues values = new ContentValues();
        // createTime is later used as a lookup key by deleteByCreateTime and getByCreateTime, so
        // it serves as a second way to find a row besides remindId.
        values.put("createTime", reminder.getCreatTime());
        values.put("happenTime", reminder.getHappenTime());
        values.put("remindTime", reminder.getRemindTime());
        values.put("remindContent", reminder.getRemindContent());
        values.put("isRead", reminder.getIsRead());
        // A new reminder always starts with redFlag 0, whatever the bean holds.
        values.put("redFlag", 0);
        values.put("noteJsonString", reminder.getNoteJsonString()); // 关联笔记内容
        // Every inserted row gets the placeholder account, the value that getFirstUnread,
        // searchByContent, searchByNoteJson and countRedFlags filter on, so rows added here are
        // visible to those queries.
        values.put("account", ReminderConstants.placeholder); // 用户账号
        values.put("needNoti", reminder.getNeedNoti());
        // 插入数据(此处带回新增的id)
        Long id = NBSSQLiteInstrumentation.insert(db, "RemindTable", null, values);
        // 关闭db
        db.close();
        // SQLiteDatabase.insert returns the new rowid or -1 on error; intValue keeps -1 as -1 and
        // keeps the low 32 bits of larger ids.
        return new Long(id).intValue();
    }

    /**
     * 通过id删除一条提醒
     *
     * @param remindId 提醒id
     * @return 删除的行
     */
    public int deleteById(int remindId) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造删除条件
        String where = "remindId = ?";
        // The id is bound as a string argument, e.g. 42 becomes "42".
        String[] values = {"" + remindId};
        // num counts only RemindTable rows; the attachment delete below does not change the
        // returned value.
        int num = NBSSQLiteInstrumentation.delete(db, "RemindTable", where, values);
        // 删除本地存储的图片附件
        where = "reminderId = ?";
        // 附件关联的提醒id
        values = new String[]{remindId + ""};
        // Runs even when no reminder row matched, so attachments stored under that id are removed
        // either way.
        NBSSQLiteInstrumentation.delete(db, "imageAttTable", where, values);
        // 关闭数据库
        db.close();
        return num;
    }

    /**
     * 通过createTime删除一条提醒
     *
     * @param createTime 提醒createTime
     * @return 删除的行
     */
    public int deleteByCreateTime(Long createTime) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造删除条件
        String where = "createTime = ?";
        String[] values = {"" + createTime};
        // Removes every row with that createTime, so num can be above 1; only RemindTable is
        // touched here, unlike deleteById.
        int num = NBSSQLiteInstrumentation.delete(db, "RemindTable", where, values);
        // 关闭数据库
        db.close();
        return num;
    }

    /**
     * 更新提醒
     *
     * @param remind 提醒
     * @return 更新的行
     */
    public int update(RemindBean remind) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造更新的数据
        ContentValues values = new ContentValues();
        // Rewrites all content columns except redFlag and account, so the red dot state and the
        // account set at insert survive an update.
        values.put("createTime", remind.getCreatTime());
        values.put("happenTime", remind.getHappenTime());
        values.put("remindTime", remind.getRemindTime());
        values.put("remindContent", remind.getRemindContent());
        values.put("isRead", remind.getIsRead());
        values.put("noteJsonString", remind.getNoteJsonString());
        values.put("needNoti", remind.getNeedNoti());
        // 构造更新条件
        String where = "remindId=?";
        String[] values2 = {remind.getId() + ""};
        // The row is chosen by the bean's id; if no row has that id, num is 0 and nothing is
        // inserted.
        int num = NBSSQLiteInstrumentation.update(db, "RemindTable", values, where, values2);
        // 关闭数据库
        db.close();
        return num;
    }

    /**
     * 通过id查询提醒
     */
    public RemindBean getById(int remindId) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造要查询的字段
        String[] columns = {"remindId", "createTime", "happenTime", "remindTime",
                "remindContent", "isRead", "noteJsonString", "needNoti"};
        // 构造查询的条件
        String selection = "remindId=?";
        String[] selectionArgs = {remindId + ""};
        // 构造返回的提醒
        RemindBean remind = null;
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection,
                selectionArgs, null, null, null);
        // Each matching row overwrites remind, so the last row wins; no match leaves null.
        while (cursor.moveToNext()) {
            Long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime"));
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            String remindContent = cursor.getString(cursor.getColumnIndex("remindContent"));
            // 封装
            remind = new RemindBean(remindId, createTime, happenTime, remindTime, remindContent, isRead);
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString"));
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti"));
            // These two fields are not constructor arguments, so they are set on the bean
            // afterwards.
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

        }
        cursor.close();
        db.close();
        return remind;
    }


    /**
     * 查询最前面的未读信息
     */
    public RemindBean getFirstUnread() {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造要查询的字段
        String[] columns = {"remindId", "createTime", "happenTime", "remindTime",
                "remindContent", "isRead"};
        // 构造查询的条件
        String selection = "isRead=? and account=?";
        // Only unread rows (isRead 0) under the placeholder account are considered.
        String[] selectionArgs = {"0", ReminderConstants.placeholder};
        // 构造返回的提醒
        RemindBean remind = null;
        // Sorted by happenTime descending, so the first row is the unread reminder with the
        // largest happenTime; e.g. happenTimes 100, 300 and 200 give the one at 300.
        Cursor cursor = NBSSQLiteInstrumentation.query(db,
                "RemindTable", columns, selection, selectionArgs, null, null, "happenTime desc");
        // No unread row returns null; noteJsonString and needNoti are not queried, so they are not
        // set on the returned bean.
        if (cursor.moveToFirst()) {
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId"));
            Long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime"));
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            String remindContent = cursor.getString(cursor.getColumnIndex("remindContent"));
            // 封装
            remind = new RemindBean(remindId, createTime, happenTime, remindTime, remindContent, isRead);
        }
        cursor.close();
        db.close();
        return remind;
    }


    /**
     * 通过createTime查询提醒
     */
    public RemindBean getByCreateTime(Long createTime) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造要查询的字段
        String[] columns = {"remindId", "createTime", "happenTime", "remindTime",
                "remindContent", "isRead", "noteJsonString", "needNoti"};
        String selection = "createTime=?";
        String[] selectionArgs = {createTime + ""};
        // 构造返回的提醒
        RemindBean remind = null;
        // Every row sharing this createTime is read.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection, selectionArgs, null, null, null);
        int remindId = -1;
        // Each row replaces the previous bean, so with duplicates the last row wins; no match
        // returns null.
        while (cursor.moveToNext()) {
            remindId = cursor.getInt(cursor.getColumnIndex("remindId"));
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime"));
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            String remindContent = cursor.getString(cursor.getColumnIndex("remindContent"));
            // 封装
            remind = new RemindBean(remindId, createTime, happenTime, remindTime, remindContent, isRead);
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString"));
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti"));
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

        }
        cursor.close();
        db.close();

        return remind;
    }


    /**
     * 通过account和isRead获取提醒
     *
     * @param account 账号
     * @param isRead  读取状态
     */
    public ArrayList<RemindBean> getByAccountAndRead(String account, int isRead) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造返回的提醒List
        ArrayList<RemindBean> reminds = new ArrayList<RemindBean>();
        // 构造查询条件
        String[] columns = {"remindId", "createTime", "happenTime", "remindTime",
                "remindContent", "isRead", "noteJsonString", "needNoti"};
        String selection = "account=? and isRead=?";
        // Unlike most queries here, the account is the caller's argument; isRead is bound as text,
        // e.g. 1 becomes "1".
        String selectionArgs[] = {account, isRead + ""};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection, selectionArgs, null, null, null);
        // Each matching row is added in cursor order; no match gives an empty list, never null.
        while (cursor.moveToNext()) {
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId"));
            Long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime"));
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
            int isReadDb = cursor.getInt(cursor.getColumnIndex("isRead"));
            String remindContent = cursor.getString(cursor.getColumnIndex("remindContent"));
            // 封装
            RemindBean remind = new RemindBean(remindId, createTime, happenTime, remindTime, remindContent, isReadDb);
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString"));
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti"));
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

            reminds.add(remind);
        }
        cursor.close();
        db.close();
        return reminds;
    }


    /**
     * 通过content查询content中有supplyStr的提醒
     *
     * @param supplyStr 需要检索的内容
     * @return 查询到提醒
     */
    public ArrayList<RemindBean> searchByContent(String supplyStr) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造返回的提醒List
        ArrayList<RemindBean> reminds = new ArrayList<RemindBean>();
        // 构造查询条件
        String[] columns = {"remindId", "createTime", "happenTime", "remindTime",
                "remindContent", "isRead", "noteJsonString", "needNoti"};
        String selection = "remindContent like ? and account=?";
        // The text is wrapped in percent signs to match anywhere in remindContent, e.g. "milk"
        // becomes "%milk%"; percent or underscore inside supplyStr also act as LIKE wildcards, and
        // SQLite LIKE ignores ASCII case by default.
        String selectionArgs[] = {"%" + supplyStr + "%", ReminderConstants.placeholder};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection, selectionArgs, null, null, null);
        // Every match is returned as its own bean; no match gives an empty list.
        while (cursor.moveToNext()) {
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId"));
            Long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime"));
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            String remindContent = cursor.getString(cursor.getColumnIndex("remindContent"));
            // 封装
            RemindBean remind = new RemindBean(remindId, createTime, happenTime, remindTime, remindContent, isRead);
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString"));
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti"));
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

            reminds.add(remind);
        }
        cursor.close();
        db.close();
        return reminds;
    }

    /**
     * 设置提醒读取状态
     *
     * @param remindId 提醒id
     * @param isRead   读取状态
     * @return 更新的行
     */
    public int setRead(int remindId, int isRead) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造要更新的字段
        ContentValues values = new ContentValues();
        values.put("isRead", isRead);
        // 构造更新的条件
        String whereClause = "remindId=?";
        String[] values2 = {remindId + ""};
        // num is the number of rows changed, 0 when no row has that id.
        int num = NBSSQLiteInstrumentation.update(db, "RemindTable", values, whereClause, values2);
        // 关闭数据库连接
        db.close();
        return new Long(num).intValue();
    }

    /**
     * 查询提醒对应的红点状态
     */
    public int getRedFlag(int remindId) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造要查询的字段
        String[] columns = {"redFlag"};
        // 构造查询的条件
        String selection = "remindId = ?";
        String[] selectionArgs = {remindId + ""};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection, selectionArgs, null, null, null);
        // 查不到时默认为1
        int redFlag = 1;
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            redFlag = cursor.getInt(cursor.getColumnIndex("redFlag"));
        }
        // 关闭指针
        cursor.close();
        // 关闭数据库
        db.close();
        return redFlag;
    }


    /**
     * 设置提醒对应红点状态
     *
     * @param remindId 提醒id
     * @param redFlag  红点状态
     * @return 设置失败返回0
     */
    public int setRedFlag(int remindId, int redFlag) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造要更新的字段
        ContentValues values = new ContentValues();
        values.put("redFlag", redFlag);
        // 构造更新的条件
        String whereClause = "remindId=?";
        String[] values2 = {remindId + ""};
        // Returns the changed-row count, 0 when no row has that id.
        int num = NBSSQLiteInstrumentation.update(db, "RemindTable", values, whereClause, values2);
        // 关闭连接
        db.close();
        return new Long(num).intValue();
    }

    /**
     * 设置提醒是否需要notification
     *
     * @param remindId 提醒id
     * @param needNoti 是否需要notification
     * @return 修改的行
     */
    public int setNeedNoti(int remindId, int needNoti) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造要更新的字段
        ContentValues values = new ContentValues();
        values.put("needNoti", needNoti);
        // 构造更新的条件
        String whereClause = "remindId=?";
        String[] values2 = {remindId + ""};
        // Same pattern as setRead: one column changed for one id, returning the row count.
        int num = NBSSQLiteInstrumentation.update(db, "RemindTable", values, whereClause, values2);
        // 关闭连接
        db.close();
        return new Long(num).intValue();
    }


    /**
     * 将所有的redFlag设为0
     */
    public int clearRedFlags() {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造更新的数据和条件
        ContentValues values = new ContentValues();
        values.put("redFlag", 0);
        // A null where clause updates every row in the table, whatever its account.
        int num = NBSSQLiteInstrumentation.update(db, "RemindTable", values, null, null);
        // 关闭数据库连接
        db.close();
        return new Long(num).intValue();
    }


    /**
     * 查询所有提红点数量
     */
    public int countRedFlags() {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造查询条件
        String[] columns = {"redFlag"};
        String selection = "redFlag=? and account=?";
        String selectionArgs[] = {"1", ReminderConstants.placeholder};
        // Only the row count is used; the fetched redFlag values are never read.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection, selectionArgs, null, null, null);
        // getCount gives the number of rows with redFlag 1 under the placeholder account.
        int count = cursor.getCount();
        // 关闭指针
        cursor.close();
        // 关闭数据库连接
        db.close();
        return new Long(count).intValue();
    }

    /**
     * 通过noteJsonString查询其中有supplyStr的提醒
     *
     * @param supplyStr 需要检索的内容
     * @return 查询到提醒
     */
    public RemindBean searchByNoteJson(String supplyStr) {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"remindId", "createTime", "happenTime", "remindTime",
                "remindContent", "isRead", "noteJsonString", "needNoti"};
        String selection = "noteJsonString like ? and account=?";
        // Substring match inside noteJsonString, e.g. an objectId "abc" becomes "%abc%", so any
        // note text containing it matches.
        String selectionArgs[] = {"%" + supplyStr + "%", ReminderConstants.placeholder};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection, selectionArgs, null, null, null);
        RemindBean remind = null;
        // With several matches the last row in cursor order is returned; none returns null.
        while (cursor.moveToNext()) {
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId"));
            Long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime"));
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            String remindContent = cursor.getString(cursor.getColumnIndex("remindContent"));
            // 封装
            remind = new RemindBean(remindId, createTime, happenTime, remindTime, remindContent, isRead);
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString"));
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti"));
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);
        }
        cursor.close();
        db.close();
        return remind;
    }


    /**
     * 查询所有未读提醒
     */
    public ArrayList<RemindBean> getUnread() {
        // 获得数据库连接
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 构造返回的提醒List
        ArrayList<RemindBean> reminds = new ArrayList<RemindBean>();
        // 构造查询条件
        String[] columns = {"remindId", "createTime", "happenTime", "remindTime",
                "remindContent", "isRead", "noteJsonString", "needNoti"};
        // Filters only on isRead, with no account condition, so unread rows of any account are
        // returned.
        String selection = "isRead=?";
        String selectionArgs[] = {"0"};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "RemindTable", columns, selection, selectionArgs, null, null, null);
        // Every unread row becomes a bean; no match gives an empty list.
        while (cursor.moveToNext()) {
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId"));
            Long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime"));
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            String remindContent = cursor.getString(cursor.getColumnIndex("remindContent"));
            // 封装
            RemindBean remind = new RemindBean(remindId, createTime, happenTime, remindTime, remindContent, isRead);
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString"));
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti"));
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

            reminds.add(remind);
        }
        // 关闭游标
        cursor.close();
        // 关闭数据库连接
        db.close();
        return reminds;
    }
}
