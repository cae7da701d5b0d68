/*
 * Stores and reads schedule rows in ScheduleTable and label rows in LabelTable of one SQLite
 * database, turning rows into ScheduleInfo and ScheduleLabelInfo objects and back. A single shared
 * instance, built on the first getInstance call, holds the helper that opens the database; most
 * methods open it, run one or two statements, and turn any exception into a default return value
 * such as 0, -1, false, null or an empty list. Rows are scoped by an account column, and a doType
 * column carries a state: the display queries keep doType below 3, markLabelDeleted sets 3, and
 * the two reset methods delete rows at 3 and zero the rest. A schedule points at its label by
 * holding the label's sid in lableId and its name in lable. The two list builders at the end
 * combine the label and schedule queries into one flat list split into sections by header entries.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from listRemindSchedules, every database call here is written as a branch on db instanceof
 * SQLiteDatabase. For a non-null db that test is true, so the NBSSQLiteInstrumentation form of the
 * call runs, and its return value becomes the method's result. The database object is never closed
 * in this class; only cursors are closed.
 */
@NBSInstrumented
public class ScheduleDao {

    /**
     * Holds the application context taken from whatever context the first caller passed, so the
     * shared instance does not keep that caller's activity alive; it is used to build the helper
     * and to read the section title strings.
     */
    private Context context;
    /**
     * Built lazily by getInstance and kept for the life of the process; nothing here clears it, so
     * the helper made on the first call serves every later caller.
     */
    private static ScheduleDao instance;
    /**
     * Built once in the constructor. Most methods open the database through it, but
     * updateSchedule, resetDoTypeByAccount, updateLabel, updateLabelIdByLabel, updateReadState,
     * resetLabelsByAccount, countTodaySchedules and countDueReminders go through
     * ScheduleDatabaseHelper.getInstance instead.
     */
    private ScheduleDatabaseHelper dbHelper;

    /**
     * Private, so instances come only from getInstance. A null context fails with
     * NullPointerException at getApplicationContext before the helper is built.
     */
    private ScheduleDao(Context context) {
        super();
        this.context = context.getApplicationContext();
        dbHelper = new ScheduleDatabaseHelper(this.context);
    }

    /**
     * Returns the shared instance, building it on the first call; later calls ignore their context
     * argument, so the instance keeps the application context reached from the first caller.
     */
    public static ScheduleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleDao(context);
        }
        return instance;
    }

    /**
     * Inserts one ScheduleTable row built from the object and returns the new row id as an int, or
     * -1 when an exception is caught; SQLiteDatabase.insert itself also reports a failed insert as
     * -1. The object's cid and doType are not written, so the row id comes from the table and
     * doType from the column default.
     */
    public int insertSchedule(ScheduleInfo scheduleinfo) {
        int id = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", scheduleinfo.getSid());
            values.put("title", scheduleinfo.getTitle());
            values.put("content", scheduleinfo.getContent());
            values.put("priority", scheduleinfo.getPriority());
            values.put("priorityname", scheduleinfo.getPriorityname());
            values.put("prioritynew", scheduleinfo.getPrioritynew());
            values.put("remindtime", scheduleinfo.getRemindtime());
            values.put("happentime", scheduleinfo.getHappentime());
            // The creation time is stamped from the clock in epoch milliseconds, so any creattime
            // already set on the object is ignored on insert; updateSchedule, by contrast, writes
            // the object's own creattime.
            values.put("creattime", System.currentTimeMillis());
            values.put("remindState", scheduleinfo.getRemindState());
            values.put("donestate", scheduleinfo.getDonestate());
            values.put("readstate", scheduleinfo.getReadstate());
            values.put("lable", scheduleinfo.getLable());
            values.put("lableId", scheduleinfo.getLableId());
            values.put("orderposition", scheduleinfo.getOrderposition());
            values.put("typefrom", scheduleinfo.getTypefrom());
            values.put("attContent", scheduleinfo.getAttContent());
            values.put("account", scheduleinfo.getAccount());

            Long aLong;
            if(!(db instanceof SQLiteDatabase)){
                aLong = db.insert("ScheduleTable", null, values);
            }else {
                aLong = NBSSQLiteInstrumentation.insert(db, "ScheduleTable", null, values);
            }
            // The long row id returned by insert is narrowed to int through Long.intValue for the
            // return value.
            id = new Long(aLong).intValue();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reports whether any ScheduleTable row, of any account, carries this sid. Only the sid column
     * is fetched because only the row count matters. An exception is swallowed and answered with
     * false, the same as no match, and the finally block closes the cursor even after the early
     * return.
     */
    public boolean hasSchedule(int sid) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"sid"};
            String[] values = {String.valueOf(sid)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "sid=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "sid=?", values, null, null, null);
            }
            if (cursor != null && cursor.getCount() >= 1) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Looks up doType for the row with this local id. No match or a caught exception gives -1,
     * while getDoTypeBySid gives 0 for the same cases, so callers cannot treat the two results
     * alike.
     */
    public int getDoTypeById(int id) {
        Cursor cursor = null;
        int doType = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "doType"};
            String[] values = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "id=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "id=?", values, null, null, null);
            }
            // moveToNext on a new cursor moves to its first row, so only the first matching row is
            // read.
            if (cursor != null && cursor.moveToNext()) {
                doType = cursor.getInt(cursor.getColumnIndex("doType"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return doType;
    }

    /**
     * Same lookup keyed on sid; if several rows share the sid, the first one the cursor returns
     * decides. No match or an exception gives 0, which is also the doType the reset methods write,
     * so a miss cannot be told from a reset row.
     */
    public int getDoTypeBySid(int sid) {
        Cursor cursor = null;
        int doType = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "doType"};
            String[] values = {String.valueOf(sid)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "sid=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "sid=?", values, null, null, null);
            }
            if (cursor != null && cursor.moveToNext()) {
                doType = cursor.getInt(cursor.getColumnIndex("doType"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return doType;
    }

    /**
     * Loads the first row with this sid into a new ScheduleInfo, or returns null when none matches
     * or any step throws. The row's local id becomes the object's cid, the sid comes from the
     * argument, and doType is neither selected nor set, so it keeps ScheduleInfo's default.
     */
    public ScheduleInfo getScheduleBySid(int sid) {
        ScheduleInfo scheduleinfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Every name read with getColumnIndex below must be in this projection; getColumnIndex
            // returns -1 for a column that is not, the read at -1 fails, and the catch then turns
            // the whole result into null.
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "readstate", "content", "donestate", "remindtime", "happentime",
                    "creattime", "remindState", "lable", "lableId", "priority", "priorityname", "orderposition", "typefrom", "attContent"};
            String[] values = {String.valueOf(sid)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "sid=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "sid=?", values, null, null, null);
            }

            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donestate);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(account);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);
            }
        } catch (Exception e) {
            // A failure part way through discards the partly filled object so callers get null,
            // the same answer as not found.
            scheduleinfo = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleinfo;
    }

    /**
     * Sets doType on the row with this local id and returns how many rows changed: 0 means the id
     * was absent, and -1 means an exception was swallowed, so a failed write can be told from a
     * missing row.
     */
    public int updateDoType(int id, int doType) {
        int updateSid = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("doType", doType);

            String[] value = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                updateSid = db.update("ScheduleTable", values, "id=?", value);
            }else {
                updateSid = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }

        } catch (Exception e) {
        }
        return updateSid;
    }

    /**
     * Deletes the ScheduleTable row with this local id and returns the number removed; an
     * exception is printed and also gives 0, the same as a missing id.
     */
    public int deleteScheduleById(int id) {
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String where = "id = ?";
            String[] whereValue = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                ret = db.delete("ScheduleTable", where, whereValue);
            }else {
                ret = NBSSQLiteInstrumentation.delete(db, "ScheduleTable", where, whereValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Deletes every ScheduleTable row with this sid, whatever its account, and returns the count;
     * 0 covers both no match and a caught exception.
     */
    public int deleteScheduleBySid(int sid) {
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String where = "sid = ?";
            String[] whereValue = {String.valueOf(sid)};
            if(!(db instanceof SQLiteDatabase)){
                ret = db.delete("ScheduleTable", where, whereValue);
            }else {
                ret = NBSSQLiteInstrumentation.delete(db, "ScheduleTable", where, whereValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Overwrites the row whose id equals the object's cid with the object's values, including
     * creattime, sid and account, and returns the rows changed, or 0 on failure. typefrom and
     * doType are not written, so they keep their stored values. The sid is written, not matched,
     * so the object must carry the cid of an existing row; a cid that matches nothing changes
     * nothing and also returns 0.
     */
    public int updateSchedule(ScheduleInfo scheduleinfo) {
        int updateSid = 0;
        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("title", scheduleinfo.getTitle());
            values.put("content", scheduleinfo.getContent());
            values.put("priority", scheduleinfo.getPriority());
            values.put("priorityname", scheduleinfo.getPriorityname());
            values.put("prioritynew", scheduleinfo.getPrioritynew());
            values.put("happentime", scheduleinfo.getHappentime());
            values.put("remindtime", scheduleinfo.getRemindtime());
            values.put("creattime", scheduleinfo.getCreattime());
            values.put("remindState", scheduleinfo.getRemindState());
            values.put("donestate", scheduleinfo.getDonestate());
            values.put("readstate", scheduleinfo.getReadstate());
            values.put("orderposition", scheduleinfo.getOrderposition());
            values.put("lable", scheduleinfo.getLable());
            values.put("lableId", scheduleinfo.getLableId());
            values.put("attContent", scheduleinfo.getAttContent());
            values.put("sid", scheduleinfo.getSid());
            values.put("account", scheduleinfo.getAccount());
            String[] value = {scheduleinfo.getCid() + ""};
            if(!(db instanceof SQLiteDatabase)){
                updateSid = db.update("ScheduleTable", values, "id=?", value);
            }else {
                updateSid = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }
        } catch (Exception e) {
            updateSid = 0;
            e.printStackTrace();
        }
        return updateSid;
    }

    /**
     * Two statements with no transaction around them. First every ScheduleTable row with doType 3
     * is deleted, for all accounts since the where clause has no account; then every remaining row
     * of this account gets doType 0. The delete must come first: run the other way round, this
     * account's doType 3 rows would be zeroed and survive. Only the update count is returned; the
     * delete count is dropped, and an exception leaves 0.
     */
    public int resetDoTypeByAccount(String account) {
        int updateLabelSid = 0;
        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", 0);

            String where = "doType = ?";
            // The value 3 is bound as a text argument; it is the same cutoff the display queries
            // use in doType<3.
            String[] whereValue = {"3"};
            if(!(db instanceof SQLiteDatabase)){
                db.delete("ScheduleTable", where, whereValue);
            }else {
                NBSSQLiteInstrumentation.delete(db, "ScheduleTable", where, whereValue);
            }

            String[] value = {account};
            if(!(db instanceof SQLiteDatabase)){
                updateLabelSid = db.update("ScheduleTable", values, "account=?", value);
            }else {
                updateLabelSid = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "account=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateLabelSid;
    }

    /**
     * Sets both lableId and lable on one schedule found by local id. Keeping the two in step
     * matters because getScheduleListWithLabels groups by lableId and
     * getScheduleListWithLabelNames by lable text. Returns the rows changed, or 0 after an
     * exception.
     */
    public int updateLabel(int id, int lableid, String labelName) {
        int updateResult = 0;
        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("lableId", lableid);
            values.put("lable", labelName);

            String[] value = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                updateResult = db.update("ScheduleTable", values, "id=?", value);
            }else {
                updateResult = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateResult;
    }

    /**
     * Gives every schedule of the account whose lable text equals label the new lableId, leaving
     * lable as it is. A row with a null lable never equals the bound string, so such rows are not
     * touched. Returns rows changed, or 0 on failure.
     */
    public int updateLabelIdByLabel(String label, int lableid, String account) {
        int updateResult = 0;
        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("lableId", lableid);

            String[] value = {label, account};
            if(!(db instanceof SQLiteDatabase)){
                updateResult = db.update("ScheduleTable", values, "lable=? and account=?", value);
            }else {
                updateResult = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "lable=? and account=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateResult;
    }

    /**
     * Returns all of the account's schedules whose doType is above 0, with doType copied into each
     * object. Rows set back to 0 by resetDoTypeByAccount are left out.
     */
    public List<ScheduleInfo> getActiveSchedules(String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "doType", "prioritynew", "account", "title", "readstate", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"};
            String[] values = new String[]{account, "0"};
            // The string in orderBy is the selection and is passed as the where argument; the
            // query has no ORDER BY, so rows come in whatever order SQLite returns. The arguments
            // fill the placeholders in order: account, then the threshold 0.
            String orderBy = "account=? and doType>?";
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, orderBy, values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, orderBy, values, null, null, null);
            }

            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                int doType = cursor.getInt(cursor.getColumnIndex("doType"));

                // A new object per row, so each list entry is a separate instance even though the
                // local variable is reused.
                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donestate);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);
                scheduleinfo.setDoType(doType);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Loads the row with this local id, or null when it is absent or on error. Unlike
     * getScheduleBySid, the cid is set from the argument and the sid is read from the row; doType
     * is not fetched.
     */
    public ScheduleInfo getScheduleById(int id) {
        ScheduleInfo scheduleinfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid","prioritynew", "account", "title", "readstate", "content", "donestate", "remindtime", "happentime",
                    "creattime", "remindState", "lable", "lableId", "priority", "priorityname", "orderposition", "typefrom", "attContent"};
            String[] values = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "id=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "id=?", values, null, null, null);
            }

            if (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donestate);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(account);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);
            }
        } catch (Exception e) {
            scheduleinfo = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleinfo;
    }

    /**
     * Lists the account's schedules with the given donestate and doType below 3. The order
     * argument is joined into the ORDER BY text, not bound, so it must name a ScheduleTable column
     * or expression; it sorts descending with happentime descending after it. For example
     * "priority" gives "priority desc,happentime desc", and the list builders pass "happentime",
     * which gives "happentime desc,happentime desc". doType is selected but not copied into the
     * objects.
     */
    public List<ScheduleInfo> listSchedulesByStateAndOrder(int donestate, String order, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "readstate", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"};
            String[] values = new String[]{donestate + "", account};
            String orderBy = order + " desc,happentime desc";
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, orderBy);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, orderBy);
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donest = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donest);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Like listSchedulesByStateAndOrder but without the doType filter, so rows marked with doType
     * 3 are included too, and with a fixed sort.
     */
    public List<ScheduleInfo> listSchedulesByStateAccount(int donestate, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "readstate", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"};
            String[] values = new String[]{donestate + "", account};
            // The account value is bound to the second placeholder and rows are sorted by
            // happentime, newest first.
            String orderBy = "happentime desc";
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "donestate=? and account=?", values, null, null, orderBy);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "donestate=? and account=?", values, null, null, orderBy);
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donest = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donest);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists the account's schedules, any donestate, whose lable text equals label and whose doType
     * is below 3, in no defined order. Matching is by stored name, so a schedule whose lable was
     * cleared to the empty string by deleteLabel or markLabelDeleted only matches an empty label
     * argument.
     */
    public List<ScheduleInfo> listSchedulesByLabelAccount(String label, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "readstate", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"};
            String[] values = new String[]{label, account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "lable=? and account=? and doType<3 ", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "lable=? and account=? and doType<3 ", values, null, null, null);
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donestate);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same as listSchedulesByLabelAccount with donestate fixed to 0 in the SQL, so only open
     * schedules come back. There is no ORDER BY, so the label sections
     * getScheduleListWithLabelNames builds from this keep SQLite's return order.
     */
    public List<ScheduleInfo> listUndoneSchedulesByLabel(String label, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "readstate", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"};
            String[] values = new String[]{label, account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "lable=? and account=? and donestate=0 and doType<3 ", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "lable=? and account=? and donestate=0 and doType<3 ", values, null, null, null);
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donestate);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * labelid is compared with the schedule's lableId column, which holds a label's sid. Passing 0
     * selects schedules without a label. Like the other undone lists, this query leaves out rows
     * with doType 3.
     */
    public List<ScheduleInfo> listUndoneSchedulesByLabelId(int labelid, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "account", "title", "content", "priority", "prioritynew", "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"};
            // Three arguments for the three placeholders, in order: the label id as text, the open
            // state 0, then the account; doType<3 is written into the SQL.
            String[] values = new String[]{labelid + "", "0", account};
            if(!(db instanceof SQLiteDatabase)){
                // Newest happentime first.
                cursor = db.query("ScheduleTable", columns, "lableId=? and donestate=? and account=? and doType<3", values, null, null, "happentime desc");
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "lableId=? and donestate=? and account=? and doType<3", values, null, null, "happentime desc");
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPrioritynew(prioritynew);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donestate);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the account's open schedules with doType below 3 whose lable is empty or null,
     * newest happentime first. It is the name-based counterpart of listUndoneSchedulesByLabelId(0,
     * account): a row with lable text but lableId 0 is found there and not here, and a row with a
     * lableId but empty lable is found here and not there.
     */
    public List<ScheduleInfo> listUndoneUnlabeledSchedules( String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "account", "title", "content", "priority", "prioritynew", "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"};
            String[] values = new String[]{ "0", account};
            if(!(db instanceof SQLiteDatabase)){
                // Both tests are needed because NULL never equals the empty string in SQL. The
                // parentheses keep the OR apart: without them AND binds first, and every row with
                // an empty lable would match whatever its donestate, account or doType.
                cursor = db.query("ScheduleTable", columns, "( lable = ''or lable is null ) and donestate=? and account=? and doType<3", values, null, null, "happentime desc");
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "( lable = ''or lable is null ) and donestate=? and account=? and doType<3", values, null, null, "happentime desc");
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));


                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPrioritynew(prioritynew);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donestate);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists the account's schedules in the given donestate with doType below 3, by orderposition
     * ascending and, among equal positions, newest creattime first. For example rows (position 2),
     * (position 1, created 100) and (position 1, created 200) come back as the created-200 row,
     * the created-100 row, then the position-2 row.
     */
    public List<ScheduleInfo> listSchedulesByStateOrderPosition(int donestate, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "readstate", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"};
            String[] values = new String[]{donestate + "", account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, "orderposition asc,creattime desc");
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, "orderposition asc,creattime desc");
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donest = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donest);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same filter, sorted only by prioritynew descending, so rows with equal prioritynew have no
     * defined order among themselves. updatePriority changes priority alone, so it does not move a
     * row in this order; prioritynew follows priority only through updateSchedule, insertSchedule
     * or syncPriorityNew.
     */
    public List<ScheduleInfo> listSchedulesByStatePriority(int donestate, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "readstate", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"};
            String[] values = new String[]{donestate + "", account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, "prioritynew desc");
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, "prioritynew desc");
            }

            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donest = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donest);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same filter, earliest happentime first; it is the only list here that sorts happentime
     * ascending.
     */
    public List<ScheduleInfo> listSchedulesByStateHappenTime(int donestate, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "prioritynew", "account", "title", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"};
            String[] values = new String[]{donestate + "", account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, "happentime asc");
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "donestate=? and account=? and doType<3", values, null, null, "happentime asc");
            }
            ScheduleInfo scheduleinfo = null;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindtime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int donest = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readstate = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleinfo = new ScheduleInfo();
                scheduleinfo.setCid(id);
                scheduleinfo.setTitle(title);
                scheduleinfo.setContent(content);
                scheduleinfo.setLable(lable);
                scheduleinfo.setPriority(priority);
                scheduleinfo.setPriorityname(priorityname);
                scheduleinfo.setCreattime(creattime);
                scheduleinfo.setRemindtime(remindtime);
                scheduleinfo.setHappentime(happentime);
                scheduleinfo.setDonestate(donest);
                scheduleinfo.setReadstate(readstate);
                scheduleinfo.setRemindState(remindState);
                scheduleinfo.setOrderposition(orderposition);
                scheduleinfo.setLableId(lableId);
                scheduleinfo.setTypefrom(typefrom);
                scheduleinfo.setAttContent(attContent);
                scheduleinfo.setAccount(accnt);
                scheduleinfo.setSid(sid);
                scheduleinfo.setPrioritynew(prioritynew);

                list.add(scheduleinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Stores a new sid on the row with this local id and returns rows changed, or 0 on failure.
     * The lookups keyed on sid, such as getScheduleBySid, hasSchedule and deleteScheduleBySid,
     * find the row by this value afterwards.
     */
    public int updateScheduleSid(int id, int sid) {
        int updateSid = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", sid);

            String[] value = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                updateSid = db.update("ScheduleTable", values, "id=?", value);
            }else {
                updateSid = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateSid;
    }

    /**
     * Sets donestate on the row whose id is the object's cid; the object itself is not changed, so
     * a caller holding it still sees the old donestate. A row set to 1 leaves the open-schedule
     * lists and joins the done section of both list builders.
     */
    public int updateDoneState(ScheduleInfo schedule, int state) {
        int updateDoneStateResult = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("donestate", state);

            String[] value = {schedule.getCid() + ""};
            if(!(db instanceof SQLiteDatabase)){
                updateDoneStateResult = db.update("ScheduleTable", values, "id=?", value);
            }else {
                updateDoneStateResult = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateDoneStateResult;
    }

    /**
     * The new readstate comes first and the local id second. Any readstate other than 0 takes the
     * row out of countTodaySchedules, countDueReminders and listRemindSchedules, which all require
     * readstate 0.
     */
    public int updateReadState(int readstate, int id) {
        int updateDoneStateResult = 0;
        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("readstate", readstate);

            String[] value = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                updateDoneStateResult = db.update("ScheduleTable", values, "id=?", value);
            }else {
                updateDoneStateResult = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateDoneStateResult;
    }

    /**
     * Sets remindState on the row with the object's cid. countDueReminders counts only remindState
     * 1, so moving a row off 1 drops it from that count.
     */
    public int updateRemindState(ScheduleInfo schedule, int remindstate) {
        int rs = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("remindState", remindstate);
            String[] value = {schedule.getCid() + ""};
            if(!(db instanceof SQLiteDatabase)){
                rs = db.update("ScheduleTable", values, "id=?", value);
            }else {
                rs = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Writes priority only, on the row with the object's cid; returns rows changed, or 0 on
     * failure.
     */
    public int updatePriority(ScheduleInfo schedule, int priority) {
        int rs = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("priority", priority);
            String[] value = {schedule.getCid() + ""};
            if(!(db instanceof SQLiteDatabase)){
                rs = db.update("ScheduleTable", values, "id=?", value);
            }else {
                rs = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "id=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Inserts a LabelTable row from the label's name, creation time, sid and account, and returns
     * the new row id as an int, or -1 when insert fails or an exception is caught. Unlike
     * insertSchedule, creattime comes from the object, and doType is left to the column default.
     */
    public int insertLabel(ScheduleLabelInfo label) {
        int id = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("labelname", label.getLabelname());
            values.put("creattime", label.getCreattime());
            values.put("sid", label.getSid());
            values.put("account", label.getAccount());


            Long aLong;
            if(!(db instanceof SQLiteDatabase)){
                aLong = db.insert("LabelTable", null, values);
            }else {
                aLong = NBSSQLiteInstrumentation.insert(db, "LabelTable", null, values);
            }
            id = new Long(aLong).intValue();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Two statements with no transaction around them: first every schedule of the account whose
     * lableId equals the label's sid is moved to the default label, then the label row is deleted
     * by its local id and account. The label's sid and its cid are different columns, so the
     * object must carry both. Returns the number of label rows deleted, 0 if none or on exception;
     * the schedule update count is discarded.
     */
    public int deleteLabel(ScheduleLabelInfo labelinfo, String account) {
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // 将与该标签相关联的日程置成默认标签
            ContentValues values = new ContentValues();
            values.put("lableId", 0);
            values.put("lable", "");
            // Schedules hold the label's sid, not its local id, in lableId, so the sid is what
            // links them here.
            String[] value = new String[]{labelinfo.getSid() + "", account};
            if(!(db instanceof SQLiteDatabase)){
                db.update("ScheduleTable", values, "lableId=? and account=?", value);
            }else {
                NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "lableId=? and account=?", value);
            }
            // 删除标签
            String where = "id = ? and account=? ";
            String[] whereValue = {String.valueOf(labelinfo.getCid()), account};
            if(!(db instanceof SQLiteDatabase)){
                ret = db.delete("LabelTable", where, whereValue);
            }else {
                ret = NBSSQLiteInstrumentation.delete(db, "LabelTable", where, whereValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlinks schedules from a label and marks the label row with doType 3 instead of deleting it.
     * Marked rows drop out of listVisibleLabels and are removed later by resetLabelsByAccount. The
     * doType argument is the value both statements match: lableId in ScheduleTable and sid in
     * LabelTable. Returns the LabelTable rows marked, or -1 if an exception was swallowed.
     */
    public int markLabelDeleted(int sid, int doType) {
        int result = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // 将与该标签相关联的日程置成默认标签
            ContentValues values = new ContentValues();
            values.put("lableId", 0);
            values.put("lable", "");
            // Schedules whose lableId equals the passed doType value have their label id reset to
            // 0. Their lable text column is cleared as well.
            String[] value2 = new String[]{doType + ""};
            if(!(db instanceof SQLiteDatabase)){
                db.update("ScheduleTable", values, "lableId=?", value2);
            }else {
                NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, "lableId=?", value2);
            }

            // doType 3 is the marker that every doType<3 filter skips.
            ContentValues values2 = new ContentValues();
            values2.put("doType", 3);
            String[] whereValues = {String.valueOf(doType)};
            if(!(db instanceof SQLiteDatabase)){
                result = db.update("LabelTable", values2, "sid=?", whereValues);
            }else {
                result = NBSSQLiteInstrumentation.update(db, "LabelTable", values2, "sid=?", whereValues);
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Deletes every LabelTable row with this sid across all accounts, without touching the
     * schedules that point at it; returns the count, or -1 when an exception was swallowed.
     */
    public int deleteLabelBySid(int sid) {
        int ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String where = "sid = ?";
            String[] whereValue = {sid + ""};
            if(!(db instanceof SQLiteDatabase)){
                ret = db.delete("LabelTable", where, whereValue);
            }else {
                ret = NBSSQLiteInstrumentation.delete(db, "LabelTable", where, whereValue);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Deletes the label row with this local id and leaves schedules that refer to it as they are,
     * unlike deleteLabel; returns the count, or -1 on exception.
     */
    public int deleteLabelById(int id) {
        int ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String where = "id = ?";
            String[] whereValue = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                ret = db.delete("LabelTable", where, whereValue);
            }else {
                ret = NBSSQLiteInstrumentation.delete(db, "LabelTable", where, whereValue);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads doType for the label with this local id. The loop walks all matching rows and keeps
     * the last one's value; no match or an exception gives 0. The close call has its own try so a
     * failure there cannot escape the finally block.
     */
    public int getLabelDoType(int id) {
        Cursor cursor = null;
        int doType = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "doType"};
            String[] values = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "id=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "id=?", values, null, null, null);
            }
            while (cursor != null && cursor.moveToNext()) {
                doType = cursor.getInt(cursor.getColumnIndex("doType"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return doType;
    }

    /**
     * Sets doType on the label with this local id; returns rows changed, or -1 on an exception.
     */
    public int updateLabelDoType(int id, int dotype) {
        int ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", dotype);
            String[] where = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                ret = db.update("LabelTable", values, "id=?", where);
            }else {
                ret = NBSSQLiteInstrumentation.update(db, "LabelTable", values, "id=?", where);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same change keyed by name and account, so every label row of the account with that exact
     * name is updated.
     */
    public int updateLabelDoTypeByName(String name, String account, int dotype) {
        int ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", dotype);
            String[] where = {name, account};
            if(!(db instanceof SQLiteDatabase)){
                ret = db.update("LabelTable", values, "labelname =? and account=?", where);
            }else {
                ret = NBSSQLiteInstrumentation.update(db, "LabelTable", values, "labelname =? and account=?", where);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Sets sid on the label with this local id. Schedules refer to labels by sid, but no
     * schedule's lableId is changed here; updateLabelIdByLabel rewrites those by name.
     */
    public int updateLabelSid(int id, int sid) {
        int updateLabelSid = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            String[] value2 = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                updateLabelSid = db.update("LabelTable", values, "id=?", value2);
            }else {
                updateLabelSid = NBSSQLiteInstrumentation.update(db, "LabelTable", values, "id=?", value2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateLabelSid;
    }

    /**
     * Same as updateLabelSid, keyed by label name and account, so every row of the account with
     * that name gets the sid; 0 on failure.
     */
    public int updateLabelSidByName(String name, String account, int sid) {
        int updateLabelSid = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            String[] value2 = {name, account};
            if(!(db instanceof SQLiteDatabase)){
                updateLabelSid = db.update("LabelTable", values, "labelname =? and account=?", value2);
            }else {
                updateLabelSid = NBSSQLiteInstrumentation.update(db, "LabelTable", values, "labelname =? and account=?", value2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateLabelSid;
    }

    /**
     * Label counterpart of resetDoTypeByAccount: it deletes every LabelTable row with doType 3 for
     * any account, then sets doType 0 on the account's remaining labels, and returns that update
     * count. The delete comes first so this account's marked labels are removed, not zeroed and
     * kept.
     */
    public int resetLabelsByAccount(String account) {
        int updateLabelSid = 0;
        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", 0);

            String where = "doType = ?";
            String[] whereValue = {"3"};
            if(!(db instanceof SQLiteDatabase)){
                db.delete("LabelTable", where, whereValue);
            }else {
                NBSSQLiteInstrumentation.delete(db, "LabelTable", where, whereValue);
            }

            String[] value = {account};
            if(!(db instanceof SQLiteDatabase)){
                updateLabelSid = db.update("LabelTable", values, "account=?", value);
            }else {
                updateLabelSid = NBSSQLiteInstrumentation.update(db, "LabelTable", values, "account=?", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateLabelSid;
    }

    /**
     * Builds a ScheduleLabelInfo for the label with this local id, or null if none or on error.
     * The loop replaces the object per row, so with several matches the last wins; cid comes from
     * the argument and doType is not read.
     */
    public ScheduleLabelInfo getLabelById(int id) {
        ScheduleLabelInfo labelinfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "account", "labelname", "creattime"};
            String[] values = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "id=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "id=?", values, null, null, null);
            }
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                labelinfo = new ScheduleLabelInfo();
                labelinfo.setCid(id);
                labelinfo.setLabelname(name);
                labelinfo.setCreattime(creattime);
                labelinfo.setAccount(account);
                labelinfo.setSid(sid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return labelinfo;
    }

    /**
     * Returns the account's labels with doType above 0, in no defined order, with doType copied
     * in; it applies to labels the same doType>0 filter getActiveSchedules applies to schedules.
     */
    public List<ScheduleLabelInfo> listLabelsByAccount(String account) {
        List<ScheduleLabelInfo> list = new ArrayList<ScheduleLabelInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "account", "labelname", "creattime", "doType"};
            String[] values = {account, "0"};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "account=? and doType>?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "account=? and doType>?", values, null, null, null);
            }
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                int doType = cursor.getInt(cursor.getColumnIndex("doType"));
                ScheduleLabelInfo labelinfo = new ScheduleLabelInfo();
                labelinfo.setCid(id);
                labelinfo.setLabelname(name);
                labelinfo.setCreattime(creattime);
                labelinfo.setAccount(accnt);
                labelinfo.setSid(sid);
                labelinfo.setDoType(doType);
                list.add(labelinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * First label row of the account with this exact name, or null. The account set on the result
     * is the argument, which equals the stored value because it was matched; doType is not read.
     */
    public ScheduleLabelInfo getLabelByNameAndAccount(String name, String account) {
        ScheduleLabelInfo labelinfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "labelname", "creattime", "account"};
            String[] values = {name, account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "labelname=? and account=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "labelname=? and account=?", values, null, null, null);
            }
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                labelinfo = new ScheduleLabelInfo();
                labelinfo.setCid(id);
                labelinfo.setLabelname(labelname);
                labelinfo.setCreattime(creattime);
                labelinfo.setAccount(account);
                labelinfo.setSid(sid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return labelinfo;
    }

    /**
     * True when any label row, of any account, has this sid; an exception is answered with false.
     */
    public boolean hasLabelWithSid(int sid) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"sid"};
            String[] values = {String.valueOf(sid)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "sid=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "sid=?", values, null, null, null);
            }
            if (cursor != null && cursor.getCount() >= 1) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * True when the account has a label row with this exact name, including rows marked with
     * doType 3 that listVisibleLabels hides; false on no match or exception.
     */
    public boolean hasLabel(String name, String account) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"labelname", "account"};
            // Arguments are bound in the placeholder order labelname then account, so the name
            // value goes to labelname and the account value to account.
            String[] values = {name, account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "labelname=? and account=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "labelname=? and account=?", values, null, null, null);
            }
            if (cursor != null && cursor.getCount() >= 1) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns the sid of the label with this local id, or 0 when none matches or the query throws.
     * 0 is also the lableId that marks a schedule as having no label, so a miss maps to the
     * default label.
     */
    public int getLabelSid(int id) {
        int sid = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid"};
            String[] values = {String.valueOf(id)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "id=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "id=?", values, null, null, null);
            }
            if (cursor != null && cursor.moveToNext()) {
                sid = cursor.getInt(cursor.getColumnIndex("sid"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sid;
    }

    /**
     * First label with this sid, including its doType; null when none matches and also on an
     * exception, which is swallowed without printing.
     */
    public ScheduleLabelInfo getLabelBySid(int sid) {
        ScheduleLabelInfo labelinfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "labelname", "account", "creattime", "sid", "doType"};
            String[] values = {String.valueOf(sid)};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "sid=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "sid=?", values, null, null, null);
            }
            if (cursor != null && cursor.moveToNext()) {
                labelinfo = new ScheduleLabelInfo();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                int doType = cursor.getInt(cursor.getColumnIndex("doType"));

                labelinfo.setCid(id);
                labelinfo.setLabelname(name);
                labelinfo.setCreattime(creattime);
                labelinfo.setAccount(account);
                labelinfo.setDoType(doType);
                labelinfo.setSid(sid);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return labelinfo;
    }

    /**
     * Returns the account's labels with doType below 3, newest creattime first, so labels marked
     * by markLabelDeleted are skipped. doType is selected but not copied, so each object keeps
     * ScheduleLabelInfo's default. This order sets the order of the label sections in both list
     * builders.
     */
    public List<ScheduleLabelInfo> listVisibleLabels(String account) {
        List<ScheduleLabelInfo> list = new ArrayList<ScheduleLabelInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id", "sid", "account", "labelname", "creattime", "doType"};
            String[] values = {account,};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("LabelTable", columns, "account=? and doType<3", values, null, null, "creattime desc");
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "LabelTable", columns, "account=? and doType<3", values, null, null, "creattime desc");
            }
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String accnt = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                ScheduleLabelInfo labelinfo = new ScheduleLabelInfo();
                labelinfo.setCid(id);
                labelinfo.setLabelname(name);
                labelinfo.setCreattime(creattime);
                labelinfo.setAccount(accnt);
                labelinfo.setSid(sid);
                list.add(labelinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds one flat list shown in sections. For each visible label it adds a header, a
     * ScheduleInfo with only the label name as title and flag 1, then the account's open schedules
     * whose lableId equals that label's sid. Next come a default-label header with the open
     * schedules of lableId 0 and a done header with the donestate 1 schedules. A section with no
     * schedules adds no header. Example: label A with 2 open schedules, label B with none, 1
     * unlabeled and 3 done give 8 entries: A, 2 rows, default, 1 row, done, 3 rows.
     */
    public List<ScheduleInfo> getScheduleListWithLabels(String account) {
        List<ScheduleLabelInfo> labelinfos = listVisibleLabels(account);
        List<ScheduleInfo> daoList = new ArrayList<ScheduleInfo>();
        for (ScheduleLabelInfo info : labelinfos) {
            ScheduleInfo se = new ScheduleInfo();
            se.setTitle(info.getLabelname());
            se.setFlag(1);
            // One query per visible label, so the number of queries grows with the number of
            // labels.
            List<ScheduleInfo> temp = listUndoneSchedulesByLabelId(info.getSid(), account);
            if (!CollectionUtils.isEmpty(temp)) {
                daoList.add(se);
                daoList.addAll(temp);
            }
        }

        ScheduleInfo se = new ScheduleInfo();
        // Header titles are read from string resources through the application context, so they
        // follow the device locale.
        se.setTitle(context.getResources().getString(R.string.schedule_default_label));
        se.setFlag(1);
        // Only lableId 0 lands here; a schedule whose lableId is the sid of a label that
        // listVisibleLabels does not return appears in no open section.
        List<ScheduleInfo> temp = listUndoneSchedulesByLabelId(0, account);
        if (!CollectionUtils.isEmpty(temp)) {
            daoList.add(se);
            daoList.addAll(temp);
        }

        se = new ScheduleInfo();
        se.setTitle(context.getResources().getString(R.string.schedule_has_done));
        se.setFlag(1);
        // The done section ignores labels: it holds every donestate 1 schedule of the account with
        // doType below 3, newest happentime first.
        temp = listSchedulesByStateAndOrder(1, "happentime", account);
        if (!CollectionUtils.isEmpty(temp)) {
            daoList.add(se);
            daoList.addAll(temp);
        }
        return daoList;
    }

    /**
     * Same sectioned layout, but open schedules are grouped by their stored lable text instead of
     * lableId, and the default section holds those whose lable is empty or null. A schedule whose
     * lable text names no visible label appears in no label section and, having non-empty text,
     * not in the default section either.
     */
    public List<ScheduleInfo> getScheduleListWithLabelNames(String account) {
        List<ScheduleLabelInfo> labelinfos = listVisibleLabels(account);
        List<ScheduleInfo> daoList = new ArrayList<ScheduleInfo>();
        for (ScheduleLabelInfo info : labelinfos) {
            ScheduleInfo se = new ScheduleInfo();
            se.setTitle(info.getLabelname());
            se.setFlag(1);
            // Each label section keeps SQLite's return order because listUndoneSchedulesByLabel
            // has no ORDER BY, while the default section below is sorted newest happentime first.
            List<ScheduleInfo> temp = listUndoneSchedulesByLabel(info.getLabelname(), account);
            if (!CollectionUtils.isEmpty(temp)) {
                daoList.add(se);
                daoList.addAll(temp);
            }
        }

        ScheduleInfo se = new ScheduleInfo();
        se.setTitle(context.getResources().getString(R.string.schedule_default_label));
        se.setFlag(1);
        List<ScheduleInfo> temp = listUndoneUnlabeledSchedules(account);
        if (!CollectionUtils.isEmpty(temp)) {
            daoList.add(se);
            daoList.addAll(temp);
        }

        se = new ScheduleInfo();
        se.setTitle(context.getResources().getString(R.string.schedule_has_done));
        se.setFlag(1);
        temp = listSchedulesByStateAndOrder(1, "happentime", account);
        if (!CollectionUtils.isEmpty(temp)) {
            daoList.add(se);
            daoList.addAll(temp);
        }
        return daoList;
    }

    /**
     * Counts the account's unread, open schedules whose happentime lies strictly between 0 and the
     * current time in milliseconds, so any positive happentime that has passed counts, not only
     * today's. The five arguments line up with the placeholders in order. A null cursor makes
     * getCount throw, which is caught and leaves 0.
     */
    public int countTodaySchedules(String account) {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            String[] columns = {"readstate", "happentime", "donestate", "account"};
            String[] values = new String[]{"0", "0", System.currentTimeMillis() + "", "0", account};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "readstate=? and  happentime>? and happentime<? and donestate=? and account=?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "readstate=? and  happentime>? and happentime<? and donestate=? and account=?", values, null, null, null);
            }
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Counts the account's unread, open schedules with remindState 1 whose remindtime is earlier
     * than now. The arguments follow the placeholder order: account, readstate 0, remindState 1,
     * donestate 0, then the current time. A remindtime of 0 counts once remindState is 1, since 0
     * is earlier than any current time.
     */
    public int countDueReminders(String account) {
        Cursor cursor = null;
        int count = 0;

        try {
            SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
            String[] columns = {"readstate", "donestate", "remindState", "remindtime", "account"};
            String[] values = new String[]{account, "0", "1", "0", System.currentTimeMillis() + ""};
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("ScheduleTable", columns, "account=? and readstate=? and remindState=? and donestate=? and remindtime<?", values, null, null, null);
            }else {
                cursor = NBSSQLiteInstrumentation.query(db, "ScheduleTable", columns, "account=? and readstate=? and remindState=? and donestate=? and remindtime<?", values, null, null, null);
            }
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * The account's unread, open to-dos with the given remind state whose remind time has passed,
     * as countDueReminders counts them, earliest first.
     */
    public List<ScheduleInfo> listRemindSchedules(int remindState, String account) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"id"};
            String[] values = new String[]{account, "0", String.valueOf(remindState), "0", String.valueOf(System.currentTimeMillis())};
            // Unlike every other database call here, this one calls db.query directly. Only ids
            // are fetched, in remindtime order, and each is then loaded in full by
            // getScheduleById, one more query per row while this cursor is still open; those
            // objects carry no doType.
            cursor = db.query("ScheduleTable", columns, "account=? and readstate=? and remindState=? and donestate=? and remindtime<?", values, null, null, "remindtime asc");
            while (cursor != null && cursor.moveToNext()) {
                ScheduleInfo info = getScheduleById(cursor.getInt(0));
                // A row that getScheduleById cannot load comes back as null and is skipped rather
                // than added.
                if (info != null) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Writes the given account into every ScheduleTable row, since the where clause is null, and
     * returns how many rows changed; afterwards every schedule belongs to that one account.
     */
    public int setAccountForSchedules(String account) {
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("account", account);
            if(!(db instanceof SQLiteDatabase)){
                ret = db.update("ScheduleTable", values, null, null);
            }else {
                ret = NBSSQLiteInstrumentation.update(db, "ScheduleTable", values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies priority into prioritynew for every ScheduleTable row in one statement. execSQL
     * returns nothing and exceptions are printed and swallowed, so the caller learns neither the
     * row count nor whether it ran.
     */
    public void syncPriorityNew() {
        try {
            String sql = "update ScheduleTable set prioritynew = priority";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql);
            }else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LabelTable counterpart of setAccountForSchedules: every label row gets this account, and the
     * row count is returned, or 0 on failure.
     */
    public int setAccountForLabels(String account) {
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("account", account);
            if(!(db instanceof SQLiteDatabase)){
                ret = db.update("LabelTable", values, null, null);
            }else {
                ret = NBSSQLiteInstrumentation.update(db, "LabelTable", values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
