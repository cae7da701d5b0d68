/*
 * Stores the current meeting's member list in one SQLite table, holding each account's audio
 * state, video state and role. The constructor opens a writable database through DatabaseHelper,
 * and every public method first checks that handle, returning 0 or an empty map once it is null.
 * syncAllUsers is the full-refresh path: it reads the old rows through queryUserMap, wipes the
 * table and rewrites it inside one transaction, carrying over mute state and role. The other
 * methods delete, insert, update or read rows by account, which the table compares without regard
 * to letter case.
 */
package com.calvodor.multiVoice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.meeting.MeetingUser;
import com.calvodor.sdkbase.RKCloudLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会议成员数据库管理器
 */
@NBSInstrumented
public class MeetingUserDao {

    private final static String tag = "b"; // log tag
    private SQLiteDatabase database;  // 数据库操作实例
    /**
     * Owns the connection behind database; finalize closes the database handle first and then this
     * helper.
     */
    private DatabaseHelper dbHelper;
    private Context context;

    /**
     * Opens the database eagerly, so construction does disk I/O, and a failure in
     * getWritableDatabase propagates to the caller uncaught.
     */
    public MeetingUserDao(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Runs only when the garbage collector finalizes this object; it closes and nulls both
     * handles, after which every method takes its null-handle early return.
     */
    @Override
    protected void finalize() throws Throwable {
        // 释放数据库资源
        RKCloudLog.d(tag, "-----------------start finalize---------------------------");
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        super.finalize();
        RKCloudLog.d(tag, "-----------------end finalize---------------------------");
    }

    /**
     * 清理所有会议成员
     *
     * @return 删除成员的数量
     */
    public final long clearAllUsers() {
        if (database == null) {
            return 0;
        }
        // An exception is logged and leaves num at 0, so a caller cannot tell a failed delete from
        // an already empty table.
        long num = 0;
        try {
            num = database.delete(MeetingUserSchema.TABLE_NAME, null, null);
        } catch (Exception e) {
            RKCloudLog.w(tag, "clearAllDatas--exception info:" + e.getMessage());
        }
        return num;
    }

    /**
     * 删除指定账号的会议成员
     *
     * @param attendeeAccount attendeeAccount
     * @return 删除成员的数量
     */
    public final long deleteUser(String attendeeAccount) {
        if (database == null) {
            return 0;
        }
        long num = 0;
        try {
            // The account column uses NOCASE collation, so deleteUser("ALICE") also removes a row
            // stored as "alice"; because account is the primary key, the count is at most 1.
            String whereClause = String.format("%s=?", MeetingUserSchema.COL_ACCOUNT); // where 账号=?
            String[] whereArgs = new String[]{attendeeAccount}; // where 具体的值
            num = database.delete(MeetingUserSchema.TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            RKCloudLog.w(tag, "clearAllDatas--exception info:" + e.getMessage());
        }
        return num;
    }

    /**
     * 插入1条记录，必须含帐号
     *
     * @param user user
     * @return 插入成功返回新记录的行号，插入失败返回-1，数据库不可用时返回0；所以用>0判成功
     */
    public final long insertUser(MeetingUser user) {
        if (database == null) {
            return 0;
        }

        long num = 0;
        //组合数据
        ContentValues values = new ContentValues();
        // Account is the primary key, so inserting "Bob" while "bob" is stored breaks the
        // constraint and insert returns -1 rather than throwing.
        values.put(MeetingUserSchema.COL_ACCOUNT, user.getAttendeeAccount());
        values.put(MeetingUserSchema.COL_AUDIO_STATE, user.audioState);
        values.put(MeetingUserSchema.COL_VIDEO_STATE, user.videoState);
        values.put(MeetingUserSchema.COL_ROLE, user.role);

        // An exception here is swallowed without logging and leaves num at 0.
        try {
            num = database.insert(MeetingUserSchema.TABLE_NAME, null, values);
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * 更新一名成员，依据账号为条件；更新不存在的记录时，更新条数为0
     *
     * @param userAccount 用户账号
     * @param values      需更新的数据对
     * @return 更新数量
     */
    public final long updateUser(String userAccount, ContentValues values) {
        if (database == null) {
            return 0;
        }
        long num = 0;
        try {
            // values may name any column; the account match ignores case for the same NOCASE
            // reason as in deleteUser, and an account with no row gives 0.
            String whereClause = String.format("%s=?", MeetingUserSchema.COL_ACCOUNT);
            String[] whereArgs = new String[]{userAccount};
            num = database.update(MeetingUserSchema.TABLE_NAME, values, whereClause, whereArgs);// 返回更新几条
            RKCloudLog.d(tag, "updateUser--result:" + num);
        } catch (Exception e) {
            RKCloudLog.w(tag, "updateUser--exception info:" + e.getMessage());
        }
        return num;
    }

    /**
     * 全量同步会议成员数据库：清空后重新写入，保留本地已有成员的静音状态与角色
     *
     * @param users users
     * @return 成功插入的数量
     */
    public final long syncAllUsers(List<MeetingUser> users) {
        if (database == null) {
            return 0;
        }

        long num = 0;
        // The old rows must be read before the delete below, because they are the only source of
        // the mute state and role carried over to the new rows.
        Map<String, MeetingUser> userMap = queryUserMap();//取得所有本地成员列表<账号,数据>
        database.beginTransaction();//开启全量同步事务
        try {
            database.delete(MeetingUserSchema.TABLE_NAME, null, null);

            MeetingUser tempUser;
            // Each incoming object is changed in place: for example, stored "Alice" with role 1
            // and incoming "ALICE" with role 2 both give key "alice", so ALICE is written with
            // role 1 and Alice's mute state.
            for (MeetingUser user : users) {
                // Lookup ignores letter case, matching the column's NOCASE collation.
                tempUser = userMap.get(accountKey(user.getAttendeeAccount()));
                if (tempUser != null) {
                    user.setMute(tempUser.isMute());
                    user.role = tempUser.role;
                }

                ContentValues values = new ContentValues();
                values.put(MeetingUserSchema.COL_ACCOUNT, user.getAttendeeAccount());
                values.put(MeetingUserSchema.COL_AUDIO_STATE, user.audioState);
                values.put(MeetingUserSchema.COL_VIDEO_STATE, user.videoState);
                values.put(MeetingUserSchema.COL_ROLE, user.role);

                // An account repeated in users (ignoring case) hits the primary key, so insert
                // returns -1 without throwing and that entry is neither written nor counted; an
                // empty list leaves the table empty and returns 0.
                long id = database.insert(MeetingUserSchema.TABLE_NAME, null, values);
                if (id > 0) {
                    num++;
                }
            }
            //设置事务处理成功，不设置会自动回滚不提交。
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception here skips setTransactionSuccessful, so endTransaction rolls back and
            // no rows are reported as written.
            RKCloudLog.w(tag, "sync all user infos--exception info:" + e.getMessage());
            num = 0;
        } finally {
            // 结束事务
            database.endTransaction();
        }

        RKCloudLog.d(tag, "sync all user infos--count:" + num);
        return num;
    }

    /**
     * Locale.ROOT keeps the lower-casing independent of the device locale, so "I" becomes "i" even
     * on a device set to Turkish.
     */
    private static String accountKey(String account) {
        return account == null ? null : account.toLowerCase(Locale.ROOT);
    }

    /**
     * 全量查询所有会议成员列表
     *
     * @return <账号, 数据>
     */
    private Map<String, MeetingUser> queryUserMap() {
        if (database == null) {
            return new HashMap<>();
        }
        Map<String, MeetingUser> userMap = null;

        Cursor cursor = null;
        try {
            cursor = database.query(MeetingUserSchema.TABLE_NAME, null, null, null, null, null, null);

            // An empty table skips the loop, and the final return then supplies an empty map, so
            // callers never receive null.
            if (cursor != null && cursor.getCount() > 0) {
                userMap = new HashMap<>(cursor.getCount());
                Map<String, Integer> columnIndexMap = new HashMap<>();
                // Column indexes are looked up once, on the first row, and reused for the rest; if
                // reading fails partway through, the members read so far are still returned.
                for (cursor.moveToFirst(), columnIndexMap.clear(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (columnIndexMap.isEmpty()) {//首次读取各列的index
                        columnIndexMap.put(MeetingUserSchema.COL_ACCOUNT, cursor.getColumnIndex(MeetingUserSchema.COL_ACCOUNT));
                        columnIndexMap.put(MeetingUserSchema.COL_AUDIO_STATE, cursor.getColumnIndex(MeetingUserSchema.COL_AUDIO_STATE));
                        columnIndexMap.put(MeetingUserSchema.COL_VIDEO_STATE, cursor.getColumnIndex(MeetingUserSchema.COL_VIDEO_STATE));
                        columnIndexMap.put(MeetingUserSchema.COL_ROLE, cursor.getColumnIndex(MeetingUserSchema.COL_ROLE));
                    }

                    MeetingUser tempUser = new MeetingUser();
                    //数据库数据在成员变量上的映射
                    tempUser.setAttendeeAccount(cursor.getString(columnIndexMap.get(MeetingUserSchema.COL_ACCOUNT))); //获取元素内容
                    tempUser.audioState = cursor.getInt(columnIndexMap.get(MeetingUserSchema.COL_AUDIO_STATE));
                    tempUser.videoState = cursor.getInt(columnIndexMap.get(MeetingUserSchema.COL_VIDEO_STATE));
                    tempUser.role = cursor.getInt(columnIndexMap.get(MeetingUserSchema.COL_ROLE));
                    // Every member rebuilt from the table is marked with memberState 1.
                    tempUser.memberState = 1;
                    // Keys are the lower-cased stored account strings; with NOCASE uniqueness no
                    // two rows share a key.
                    userMap.put(accountKey(tempUser.getAttendeeAccount()), tempUser);
                }
            }
        } catch (Exception e) {
            RKCloudLog.w(tag, "queryAllUsers--exception info:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 确保返回不为空
        return userMap != null ? userMap : new HashMap<String, MeetingUser>();
    }

    /**
     * 全量查询所有会议中成员
     *
     * @return <account, Attendee>
     */
    public final Map<String, RKCloudMeetingUserBean> queryAllUsers() {
        if (database == null) {
            return new HashMap<>();
        }
        Map<String, RKCloudMeetingUserBean> userMap = null;

        Cursor cursor = null;
        try {
            cursor = database.query(MeetingUserSchema.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                userMap = new HashMap<>(cursor.getCount());
                Map<String, Integer> columnIndexMap = new HashMap<>();
                for (cursor.moveToFirst(), columnIndexMap.clear(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (columnIndexMap.isEmpty()) {
                        columnIndexMap.put(MeetingUserSchema.COL_ACCOUNT, cursor.getColumnIndex(MeetingUserSchema.COL_ACCOUNT));
                        columnIndexMap.put(MeetingUserSchema.COL_AUDIO_STATE, cursor.getColumnIndex(MeetingUserSchema.COL_AUDIO_STATE));
                        columnIndexMap.put(MeetingUserSchema.COL_VIDEO_STATE, cursor.getColumnIndex(MeetingUserSchema.COL_VIDEO_STATE));
                        columnIndexMap.put(MeetingUserSchema.COL_ROLE, cursor.getColumnIndex(MeetingUserSchema.COL_ROLE));
                    }

                    // Rows are rebuilt exactly as in queryUserMap, memberState 1 included, and
                    // each MeetingUser is stored as an RKCloudMeetingUserBean value.
                    MeetingUser tempUser = new MeetingUser();

                    tempUser.setAttendeeAccount(cursor.getString(columnIndexMap.get(MeetingUserSchema.COL_ACCOUNT)));
                    tempUser.audioState = cursor.getInt(columnIndexMap.get(MeetingUserSchema.COL_AUDIO_STATE));
                    tempUser.videoState = cursor.getInt(columnIndexMap.get(MeetingUserSchema.COL_VIDEO_STATE));
                    tempUser.role = cursor.getInt(columnIndexMap.get(MeetingUserSchema.COL_ROLE));
                    tempUser.memberState = 1;
                    // Unlike queryUserMap, keys keep the stored spelling, so looking up "alice"
                    // finds nothing when the row is stored as "Alice".
                    userMap.put(tempUser.getAttendeeAccount(), tempUser);
                }
            }
        } catch (Exception e) {
            RKCloudLog.w(tag, "queryAllUsers--exception info:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userMap != null ? userMap : new HashMap<String, RKCloudMeetingUserBean>();
    }

}
