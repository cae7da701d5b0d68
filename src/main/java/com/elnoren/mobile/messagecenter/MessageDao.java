/*
 * Reads and writes message categories, message profiles and message bodies in a local SQLite
 * database, using the table and column names from the contract. Each method gets a database from
 * the single helper made in the constructor, builds ContentValues or a parameterized where clause,
 * runs one statement and maps cursor rows back to model objects by column name. Each data method
 * catches any exception, prints it and falls back to a default: 0 for row ids and counts, null for
 * single lookups and an empty list for list lookups. Categories are matched on id plus unit id,
 * profiles on id plus uid, and bodies on message id.
 */
package com.elnoren.mobile.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * This marks the class for the monitoring library whose wrapper also runs the raw query in
 * countProfiles.
 */
@NBSInstrumented
public class MessageDao {

    /**
     * One helper is created per DAO and shared by every method; each call asks it for a readable
     * or writable database rather than keeping one in a field.
     */
    private DatabaseHelper databaseHelper;

    public MessageDao(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Null input returns 0 without touching the database. Otherwise the result is the row id from
     * insert, which is -1 when SQLite rejects the row and 0 if an exception is thrown. It never
     * looks for an existing row; updateCategory is the method that matches on id and unit.
     */
    public long insertCategory(MessageCategory category) {
        if (category == null) {
            return 0;
        }
        long rowId = 0;
        try {
            ContentValues values = new ContentValues();
            // Values are keyed by contract names, so the stored row layout follows the
            // CategoryColumns constants.
            values.put(MessageCenterContract.CategoryColumns.COLUMN_ID, category.getId());
            values.put(MessageCenterContract.CategoryColumns.COLUMN_NAME, category.getName());
            values.put(MessageCenterContract.CategoryColumns.COLUMN_NEED_LOGIN, category.getNeedLogin());
            values.put(MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID, category.getUnitId());
            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            // The third argument names COLUMN_ID as the column set to NULL if values were empty,
            // which cannot happen here because four values are always put.
            rowId = database.insert(MessageCenterContract.CategoryColumns.TABLE_NAME, MessageCenterContract.CategoryColumns.COLUMN_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Looks up one category by id within one unit. Only the first cursor row is mapped, and null
     * comes back when nothing matches or the query throws.
     */
    public MessageCategory getCategory(int categoryID, String unitSchoolId) {
        MessageCategory category = null;
        Cursor resultSet = null;
        try {
            SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
            String[] columns = MessageCenterContract.CategoryColumns.PROJECTION;
            String whereClause = MessageCenterContract.CategoryColumns.COLUMN_ID + " = ? AND " +
                    MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID + " = ? ";
            // Bind arguments are strings, so the int id is turned into text; for example, 7
            // becomes "7".
            String[] whereArgs = {categoryID + "", unitSchoolId};
            String sortOrder = null;
            String limitClause = null;
            String groupBy = null;
            // The three null arguments add no grouping, filtering or ordering, so when several
            // rows match, which one comes first is not fixed.
            resultSet = database.query(MessageCenterContract.CategoryColumns.TABLE_NAME, columns, whereClause, whereArgs, groupBy, limitClause, sortOrder);
            // On a fresh cursor, moveToNext moves to the first row and returns false when the
            // result is empty, which leaves category null.
            if (resultSet.moveToNext()) {
                category = new MessageCategory();
                category.setId(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_ID)));
                category.setName(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_NAME)));
                category.setNeedLogin(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_NEED_LOGIN)));
                category.setUnitId(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether mapping finished or threw. It is still null only if
            // getting the database or running the query failed.
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return category;
    }

    /**
     * Returns every category stored for the unit in the order SQLite yields them. The list is
     * empty, never null, when nothing matches. After an exception it keeps the rows that were
     * mapped before the failure.
     */
    public List<MessageCategory> getCategoriesByUnit(String unitSchoolId) {
        List<MessageCategory> categories = new ArrayList<MessageCategory>();
        MessageCategory category;
        Cursor resultSet = null;

        try {
            SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
            String[] columns = MessageCenterContract.CategoryColumns.PROJECTION;
            String whereClause = MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID + " = ? ";
            String[] whereArgs = {unitSchoolId};
            String sortOrder = null;
            String limitClause = null;
            String groupBy = null;
            resultSet = database.query(MessageCenterContract.CategoryColumns.TABLE_NAME, columns, whereClause, whereArgs, groupBy, limitClause, sortOrder);
            while (resultSet.moveToNext()) {
                category = new MessageCategory();
                category.setId(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_ID)));
                category.setName(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_NAME)));
                category.setNeedLogin(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_NEED_LOGIN)));
                category.setUnitId(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID)));
                // A new object is made for each row before it is added, so list entries never
                // share state.
                categories.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        return categories;
    }

    /**
     * Rewrites all four columns of the rows that match the category's own id and unit id, and
     * returns how many rows changed. A result of 0 means no such row existed or a failure
     * occurred; a null category also gives 0, because its first getter call throws inside the try.
     */
    public int updateCategory(MessageCategory category) {
        int rowsAffected = 0;

        try {
            ContentValues values = new ContentValues();
            values.put(MessageCenterContract.CategoryColumns.COLUMN_ID, category.getId());
            values.put(MessageCenterContract.CategoryColumns.COLUMN_NAME, category.getName());
            values.put(MessageCenterContract.CategoryColumns.COLUMN_NEED_LOGIN, category.getNeedLogin());
            values.put(MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID, category.getUnitId());

            String whereClause = MessageCenterContract.CategoryColumns.COLUMN_ID + " = ? AND " +
                    MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID + " = ? ";

            // The where arguments come from the same object as the new values, so id and unit id
            // are written back unchanged; this call cannot move a category to another unit.
            String[] whereArgs = {category.getId() + "", category.getUnitId()};

            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            rowsAffected = database.update(MessageCenterContract.CategoryColumns.TABLE_NAME, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowsAffected;
    }

    /**
     * Removes every category row of the unit and returns the count. Profiles and bodies live in
     * their own tables and are removed only by their own delete methods.
     */
    public int deleteCategoriesByUnit(String unitId) {
        int recordsDeleted = 0;

        try {
            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

            String whereClause = MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID + " = ? ";
            String[] whereArgs = {unitId};

            recordsDeleted = database.delete(MessageCenterContract.CategoryColumns.TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordsDeleted;
    }

    /**
     * Copies all sixteen profile fields into one new row. It returns 0 for null input or an
     * exception, and otherwise the insert's row id, which is -1 when the row is rejected.
     */
    public long insertProfile(MessageProfile profile) {
        if (profile == null) {
            return 0;
        }
        long recordId = 0;

        try {
            ContentValues values = new ContentValues();
            values.put(MessageCenterContract.ProfileColumns.COLUMN_ID, profile.getId());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_UID, profile.getUid());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_CATA_ID, profile.getCataid());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_TYPE_ID, profile.getTypeid());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_TYPE_NAME, profile.getTypename());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_TITLE, profile.getTitle());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_SENDER, profile.getSender());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_SENDER_NAME, profile.getSendername());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_SEND_TIME, profile.getSendtime());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_END_TIME, profile.getEndtime());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_UPDATE_TIME, profile.getUpdatetime());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_DESCRIPTION, profile.getDescription());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_BODY, profile.getBody());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_LOGO_IMG, profile.getLogoimg());
            // The getter keeps its own spelling, getInvaild, while the column is named invalid.
            values.put(MessageCenterContract.ProfileColumns.COLUMN_INVALID, profile.getInvaild());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_UNREAD, profile.getUnread());

            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            // COLUMN_ID is passed as the null-column argument; it is not used because values
            // always holds sixteen entries.
            recordId = database.insert(MessageCenterContract.ProfileColumns.TABLE_NAME, MessageCenterContract.ProfileColumns.COLUMN_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordId;
    }

    /**
     * Finds one profile by id for one user by mapping the first matching row. It returns null when
     * nothing matches or the query fails.
     */
    public MessageProfile getProfile(String profileId, String uid) {
        MessageProfile profile = null;
        Cursor resultSet = null;
        try {
            SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
            String[] columns = MessageCenterContract.ProfileColumns.PROJECTION;
            String whereClause = MessageCenterContract.ProfileColumns.COLUMN_ID + " = ? AND " +
                    MessageCenterContract.ProfileColumns.COLUMN_UID + " = ? ";
            // profileId + "" turns a null id into the text "null", which is then compared as that
            // text rather than as SQL NULL.
            String[] whereArgs = {profileId + "", uid};
            String sortOrder = null;
            String limitClause = null;
            String groupBy = null;
            resultSet = database.query(MessageCenterContract.ProfileColumns.TABLE_NAME, columns, whereClause, whereArgs, groupBy, limitClause, sortOrder);
            if (resultSet.moveToNext()) {
                profile = new MessageProfile();
                profile.setId(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_ID)));
                profile.setUid(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_UID)));
                profile.setCataid(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_CATA_ID)));
                profile.setTypeid(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_TYPE_ID)));
                profile.setTypename(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_TYPE_NAME)));
                profile.setTitle(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_TITLE)));
                profile.setSender(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_SENDER)));
                profile.setSendername(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_SENDER_NAME)));
                // The three time columns are read with getLong, matching the long setters, so
                // large timestamps keep their full value.
                profile.setSendtime(resultSet.getLong(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_SEND_TIME)));
                profile.setEndtime(resultSet.getLong(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_END_TIME)));
                profile.setUpdatetime(resultSet.getLong(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_UPDATE_TIME)));
                profile.setDescription(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_DESCRIPTION)));
                profile.setBody(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_BODY)));
                profile.setLogoimg(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_LOGO_IMG)));
                profile.setInvaild(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_INVALID)));
                profile.setUnread(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_UNREAD)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        return profile;
    }

    /**
     * Lists one user's profiles in one category, ordered by send time. The list is empty, never
     * null, when nothing matches or the query fails before any row is read.
     */
    public List<MessageProfile> getProfilesByCataId(int categoryId, String uid) {
        List<MessageProfile> profiles = new ArrayList<MessageProfile>();
        MessageProfile profile;
        Cursor resultSet = null;
        try {
            SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
            String[] columns = MessageCenterContract.ProfileColumns.PROJECTION;
            String whereClause = MessageCenterContract.ProfileColumns.COLUMN_CATA_ID + " = ? AND " +
                    MessageCenterContract.ProfileColumns.COLUMN_UID + " = ? ";

            String[] whereArgs = {categoryId + "", uid};
            String groupBy = null;
            String limitClause = null;
            // Descending order puts the largest send_time first; for example, stored values 100,
            // 300 and 200 come back as 300, 200, 100. Rows with equal times have no fixed order
            // between them.
            String sortOrder = MessageCenterContract.ProfileColumns.COLUMN_SEND_TIME + " DESC";

            // Here the last argument carries the ordering, unlike the other queries in this class,
            // where it is null.
            resultSet = database.query(MessageCenterContract.ProfileColumns.TABLE_NAME, columns, whereClause, whereArgs, groupBy, limitClause, sortOrder);
            while (resultSet.moveToNext()) {
                profile = new MessageProfile();
                profile.setId(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_ID)));
                profile.setUid(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_UID)));
                profile.setCataid(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_CATA_ID)));
                profile.setTypeid(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_TYPE_ID)));
                profile.setTypename(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_TYPE_NAME)));
                profile.setTitle(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_TITLE)));
                profile.setSender(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_SENDER)));
                profile.setSendername(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_SENDER_NAME)));
                profile.setSendtime(resultSet.getLong(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_SEND_TIME)));
                profile.setEndtime(resultSet.getLong(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_END_TIME)));
                profile.setUpdatetime(resultSet.getLong(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_UPDATE_TIME)));
                profile.setDescription(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_DESCRIPTION)));
                profile.setBody(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_BODY)));
                profile.setLogoimg(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_LOGO_IMG)));
                profile.setInvaild(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_INVALID)));
                profile.setUnread(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.ProfileColumns.COLUMN_UNREAD)));

                profiles.add(profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return profiles;
    }

    /**
     * Matches on the profile id and the uid, so a row with the same id stored for another user is
     * not touched.
     */
    public int updateProfile(MessageProfile profile) {
        // Returns the number of rows rewritten. It is 0 when nothing matched or when an exception,
        // such as one from a null profile, was caught.
        int rowsAffected = 0;

        try {
            ContentValues values = new ContentValues();
            values.put(MessageCenterContract.ProfileColumns.COLUMN_ID, profile.getId());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_UID, profile.getUid());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_CATA_ID, profile.getCataid());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_TYPE_ID, profile.getTypeid());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_TYPE_NAME, profile.getTypename());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_TITLE, profile.getTitle());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_SENDER, profile.getSender());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_SENDER_NAME, profile.getSendername());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_SEND_TIME, profile.getSendtime());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_END_TIME, profile.getEndtime());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_UPDATE_TIME, profile.getUpdatetime());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_DESCRIPTION, profile.getDescription());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_BODY, profile.getBody());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_LOGO_IMG, profile.getLogoimg());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_INVALID, profile.getInvaild());
            values.put(MessageCenterContract.ProfileColumns.COLUMN_UNREAD, profile.getUnread());

            String whereClause = MessageCenterContract.ProfileColumns.COLUMN_ID + " = ? AND " +
                    MessageCenterContract.ProfileColumns.COLUMN_UID + " = ? ";

            // A null id becomes the text "null" here, so such a profile matches a stored row only
            // if that row's id is literally that text.
            String[] whereArgs = {profile.getId() + "", profile.getUid()};

            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            rowsAffected = database.update(MessageCenterContract.ProfileColumns.TABLE_NAME, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowsAffected;
    }

    /**
     * Deletes a category's profiles for every user, because unlike the readers it does not filter
     * on uid.
     */
    public int deleteProfilesByCataId(int categoryId) {
        int recordsDeleted = 0;

        try {
            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

            String whereClause = MessageCenterContract.ProfileColumns.COLUMN_CATA_ID + " = ? ";
            String[] whereArgs = {categoryId + ""};

            recordsDeleted = database.delete(MessageCenterContract.ProfileColumns.TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordsDeleted;
    }

    public int deleteAllProfiles() {
        int recordsDeleted = 0;

        try {
            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            // A null where clause with null arguments removes every profile row of every user and
            // category; categories and bodies are kept.
            recordsDeleted = database.delete(MessageCenterContract.ProfileColumns.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordsDeleted;
    }

    /**
     * Counts rows with a non-null id across all users and categories, since COUNT on a column
     * skips NULLs. It returns 0 when the table is empty or the query fails.
     */
    public long countProfiles() {
        long rowCount = 0;
        Cursor resultSet = null;
        try {
            SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
            // The alias c gives the count column a known name, so getColumnIndex can find it
            // below.
            String query = "SELECT COUNT(" + MessageCenterContract.ProfileColumns.COLUMN_ID + ") c FROM " + MessageCenterContract.ProfileColumns.TABLE_NAME;
            // The raw query goes through the monitoring wrapper and passes no bind arguments, as
            // the statement has no placeholders.
            resultSet = NBSSQLiteInstrumentation.rawQuery(database, query, null);
            if (resultSet.moveToNext()) {
                // The count is read as an int and widened to the long return value.
                rowCount = resultSet.getInt(resultSet.getColumnIndex("c"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return rowCount;
    }

    /**
     * Stores one body row keyed by message id and category. It returns 0 for null input or an
     * exception, and otherwise the insert's row id.
     */
    public long insertBody(MessageBody messageBody) {
        if (messageBody == null) {
            return 0;
        }
        long recordId = 0;

        try {
            ContentValues values = new ContentValues();
            values.put(MessageCenterContract.BodyColumns.COLUMN_CATE_ID, messageBody.getCateId());
            values.put(MessageCenterContract.BodyColumns.COLUMN_MSG_ID, messageBody.getMsgId());
            values.put(MessageCenterContract.BodyColumns.COLUMN_TYPE_ID, messageBody.getTypeId());
            values.put(MessageCenterContract.BodyColumns.COLUMN_BODY, messageBody.getBody());

            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            // COLUMN_MSG_ID is the null-column argument, unused here because four values are
            // always put.
            recordId = database.insert(MessageCenterContract.BodyColumns.TABLE_NAME, MessageCenterContract.BodyColumns.COLUMN_MSG_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordId;
    }

    /**
     * Returns the first body stored for the message id, or null when none matches or the query
     * fails. A null msgId becomes the text "null" through msgId + "".
     */
    public MessageBody getBody(String msgId) {
        MessageBody body = null;
        Cursor resultSet = null;
        try {
            SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
            String[] columns = MessageCenterContract.BodyColumns.PROJECTION;
            String whereClause = MessageCenterContract.BodyColumns.COLUMN_MSG_ID + " = ? ";
            String[] whereArgs = {msgId + ""};
            String sortOrder = null;
            String limitClause = null;
            String groupBy = null;
            resultSet = database.query(MessageCenterContract.BodyColumns.TABLE_NAME, columns, whereClause, whereArgs, groupBy, limitClause, sortOrder);
            // Only the first row is mapped, so if a message id was inserted more than once, which
            // copy is returned is not fixed.
            if (resultSet.moveToNext()) {
                body = new MessageBody();
                body.setCateId(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.BodyColumns.COLUMN_CATE_ID)));
                body.setMsgId(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.BodyColumns.COLUMN_MSG_ID)));
                body.setTypeId(resultSet.getInt(resultSet.getColumnIndex(MessageCenterContract.BodyColumns.COLUMN_TYPE_ID)));
                body.setBody(resultSet.getString(resultSet.getColumnIndex(MessageCenterContract.BodyColumns.COLUMN_BODY)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        return body;
    }

    /**
     * Deletes every body whose cate_id equals the given id, across all messages, and returns the
     * number removed; the result is 0 on failure.
     */
    public int deleteBodiesByCateId(int cateId) {
        int recordsDeleted = 0;

        try {
            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

            String whereClause = MessageCenterContract.BodyColumns.COLUMN_CATE_ID + " = ? ";
            String[] whereArgs = {cateId + ""};

            recordsDeleted = database.delete(MessageCenterContract.BodyColumns.TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordsDeleted;
    }
}
