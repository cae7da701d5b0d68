/*
 * Reads and writes notebook rows in the note_book2 table for the current account, plus note counts
 * and status changes in note2. Reads send a query through the instrumentation wrapper and turn the
 * cursor into NoteBook objects with MAPPER and the base class's query, get and exist helpers.
 * Writes turn a NoteBook back into columns with toContentValues. Notebooks form a tree: a row's
 * p_cid holds its parent's local_id, and a null or empty p_cid marks a root, so several methods
 * recurse over that tree. Local edits set edit_status to 1 on update, 3 on insert and 2 for
 * deletion, while server-driven saves set it to 0.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.CrashHandler;
import com.elnoren.mobile.dao.BaseNoteDao;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.EmojiUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@NBSInstrumented
public class NoteBookDao extends BaseNoteDao {

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep a screen's context alive.
     */
    private Context context;
    /**
     * Supplies the smallest sort value among a parent's children, from which insertNoteBook
     * derives a new notebook's sort.
     */
    private NoteSortHelper sortCalculator;
    /**
     * Created on first use by getInstance and then shared by every caller.
     */
    private static NoteBookDao instance;

    /**
     * Shared by every read in this class to turn one cursor row into a NoteBook. The
     * subFolderCount column it reads is computed only by the raw queries in queryChildNoteBooks
     * and searchNoteBooks.
     */
    public static final RowMapper<NoteBook> MAPPER = new AbstractRowMapper() {

        @Override
        public Object mapRow(Cursor c) throws SQLiteException {
            return toNoteBook(c);
        }

        public NoteBook toNoteBook(Cursor cursor) throws SQLiteException {
            NoteBook noteBook = new NoteBook();
            noteBook.setCid(getString(cursor, "local_id"));
            noteBook.setName(getString(cursor, "name"));
            noteBook.setIntroduce(getString(cursor, "introduce"));
            noteBook.setVersion(getInt(cursor, "version_code"));
            noteBook.setEditStatus(getInt(cursor, "edit_status"));
            noteBook.setOpenedState(getInt(cursor, "open"));
            noteBook.setTop(getInt(cursor, "stick"));
            noteBook.setFriendsGroupIds(getString(cursor, "friends_groupid"));
            noteBook.setCircleGroupIds(getString(cursor, "circle_groupids"));
            noteBook.setGroupInfos(getString(cursor, "group_infos"));

            noteBook.setPcid(getString(cursor, "p_cid"));
            // sort is stored as text, because toContentValues writes String.valueOf of a double,
            // so it is parsed back here. A null or malformed value is caught and leaves sort at 0
            // instead of failing the whole row.
            double sort = 0;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            noteBook.setSort(sort);

            // Level is clamped to at least 1, so a stored 0 or a negative value reads back as 1.
            noteBook.setLevel(getInt(cursor, "level"));
            if (noteBook.getLevel() < 1) {
                noteBook.setLevel(1);
            }
            noteBook.setSubNoteBookCount(getInt(cursor, "subFolderCount"));
            noteBook.setCreateTime(getLong(cursor, "create_time"));
            noteBook.setUpdateTime(getLong(cursor, "update_time"));
            noteBook.setUsersGroupId(getString(cursor, "usersGroupId"));
            noteBook.setDeptIds(getString(cursor, "deptIds"));
            noteBook.setTag(getString(cursor, "tag"));
            noteBook.setCanSync(getInt(cursor, "canSync"));
            noteBook.setOperable(getInt(cursor, "operable"));
            noteBook.setDisplayable(getInt(cursor, "displayable"));
            return noteBook;
        }
    };

    /**
     * Private so instances come only from getInstance. The sort helper is also built on the
     * application context.
     */
    private NoteBookDao(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        sortCalculator = new NoteSortHelper(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads racing on first use cannot each create an instance. Later calls
     * return the same object whatever context they pass.
     */
    public synchronized static NoteBookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookDao(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns every notebook row of the current account at any depth and in any edit_status,
     * including 2, newest update first.
     */
    public List<NoteBook> getAllNoteBooks() {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection = String.format("%s=?", "user_id");
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getUid()};
        String orderBy = "update_time desc";

        Cursor c = NBSSQLiteInstrumentation.query(
                db,
                "note_book2",
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);
        return query(c, MAPPER);
    }

    /**
     * Same as getAllNoteBooks but also filters on canSync. The int is bound as its decimal text,
     * so 1 is passed as "1".
     */
    public List<NoteBook> getNoteBooksByCanSync(int canSync) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection = String.format("%s=? and %s=?", "user_id", "canSync");
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), canSync + ""};
        String orderBy = "update_time desc";

        Cursor c = NBSSQLiteInstrumentation.query(
                db,
                "note_book2",
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);
        return query(c, MAPPER);
    }

    /**
     * The plain root listing, which leaves out notebooks in edit_status 2.
     */
    public List<NoteBook> getRootNoteBooks() {
        return queryRootNoteBooks(false);
    }

    /**
     * With hasDeleted true, rows in edit_status 2 are kept; with false they are filtered out. Both
     * branches accept either null or the empty string in p_cid as the root marker, binding "" for
     * the second form.
     */
    public List<NoteBook> queryRootNoteBooks(boolean hasDeleted) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection;
        String[] selectionArgs;
        Cursor c = null;
        if (hasDeleted) {
            selection = String.format("%s=? and (%s is null or %s=?)",
                    "user_id",
                    "p_cid",
                    "p_cid");
            selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), ""};
            String orderBy = "update_time desc";

            c = NBSSQLiteInstrumentation.query(
                    db,
                    "note_book2",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy);

        } else {
            selection = String.format("%s=? and %s!=? and (%s is null or %s=?)",
                    "user_id",
                    "edit_status",
                    "p_cid",
                    "p_cid");
            selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), "2", ""};
            String orderBy = "update_time desc";
            c = NBSSQLiteInstrumentation.query(
                    db,
                    "note_book2",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy);
        }

        return query(c, MAPPER);
    }

    /**
     * 获取文件夹下的笔记的计数
     */
    public List<NoteBook> getRootNoteBooksWithCount() {
        return getNoteBooksWithCount(null);
    }

    /**
     * 获取笔记本中的笔记数
     */
    public int getNoteCount(String cid) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String sql = String.format("select count(1),max(%s) from %s where %s = ? and %s != ? and %s != ? and %s = ?",
                "update_time",
                "note2",
                "notebook_local_id",
                "edit_status",
                "edit_status",
                "user_id");
        String[] args = {cid, "2", "5", AccountManager.getInstance().getCurrentAccount().getUid()};

        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 递归计算笔记本，包括子笔记本中笔记数量
     */
    public int countNotesRecursive(NoteBook noteBook) {
        if (noteBook == null) {
            return 0;
        }

        int totalCount = 0;
        List<NoteBook> descendants = getAllDescendants(noteBook.getCid());
        if (descendants == null)
            descendants = new ArrayList<>();
        // Appended after the null guard, so the notebook's own notes are always counted.
        descendants.add(noteBook);
        if (descendants == null || descendants.isEmpty())
            return totalCount;
        for (NoteBook noteBookTemp : descendants) {
            int count = getNoteCount(noteBookTemp.getCid());
            totalCount += count;
        }
        return totalCount;
    }

    /**
     * 获取文件夹下的笔记的计数
     */
    public List<NoteBook> getNoteBooksWithCount(String pcid) {
        List<NoteBook> notebooks = getChildNoteBooks(pcid);
        if (notebooks != null && !notebooks.isEmpty()) {
            for (NoteBook notebook : notebooks) {
                int count = getNoteCount(notebook.getCid());
                //获取子笔记本数量
                List<NoteBook> subNoteBooks = getNoteBooksWithCount(notebook.getCid());
                if (subNoteBooks != null && !subNoteBooks.isEmpty()) {
                    for (NoteBook subNoteBook : subNoteBooks) {
                        count += subNoteBook.getNumCount();
                    }
                }
                notebook.setNumCount(count);
            }
        }
        return notebooks;
    }

    /**
     * Uses a raw query so it can add subFolderCount through a correlated subquery. That subquery
     * counts rows whose p_cid equals this local_id in any status and for any user. Results are
     * ordered by sort ascending, unlike getChildNoteBooks, which orders by update_time.
     */
    public List<NoteBook> queryChildNoteBooks(String pcid) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        String sql = "select t1.*,(select count(1) from note_book2 t2 where t2.p_cid = t1.local_id) as subFolderCount"
                + " from note_book2 t1 where t1.edit_status!='2'"
                + " and t1.user_id=?";
        String[] args = null;
        String orderBy = " order by t1.sort";
        // An empty or null pcid selects roots, matching either a null p_cid or an empty p_cid
        // bound as "".
        if (TextUtils.isEmpty(pcid)) {
            sql = sql + " and (t1.p_cid is null or t1.p_cid=?)";
            args = new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), ""};
        } else {
            sql = sql + " and t1.p_cid=?";
            args = new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), pcid};
        }

        sql = sql + orderBy;
        Cursor c = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        return query(c, MAPPER);
    }

    /**
     * 搜索
     */
    public List<NoteBook> searchNoteBooks(String condition) {
        return searchNoteBooks(condition, null);
    }

    /**
     * 搜索
     */
    public List<NoteBook> searchNoteBooks(String condition, NoteBook noteBook) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        List<String> argList = new ArrayList<String>();
        String sql = "select t1.*,(select count(1) from note_book2 t2 where t2.p_cid = t1.local_id) as subFolderCount"
                + " from note_book2 t1 where t1.edit_status!='2'"
                + " and t1.user_id=?";
        argList.add(AccountManager.getInstance().getCurrentAccount().getUid());
        if (noteBook != null) {
            sql = sql + " and t1.p_cid =?";
            argList.add(noteBook.getCid());
        }
        if (!TextUtils.isEmpty(condition)) {
            sql = sql + " and t1.name like ?";
            argList.add("%" + condition + "%");
        }
        sql = sql + " order by t1.sort";
        String[] args = argList.toArray(new String[0]);
        Cursor c = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        return query(c, MAPPER);
    }

    /**
     * Matches in memory over every descendant of cid using case-sensitive contains. Notebooks with
     * an empty name are skipped. When there are no descendants, the empty list from
     * getAllDescendants is returned as is.
     */
    public List<NoteBook> filterNoteBooksByName(String cid, String name) {
        List<NoteBook> all = getAllDescendants(cid);
        if (all.isEmpty())
            return all;

        List<NoteBook> result = new ArrayList<NoteBook>();
        for (NoteBook noteBook : all) {
            if (TextUtils.isEmpty(noteBook.getName()))
                continue;

            if (noteBook.getName().contains(name))
                result.add(noteBook);
        }

        return result;
    }

    /**
     * Returns direct children first, then each child's own descendant list in turn, with one query
     * per notebook visited. Rows are not filtered by user or edit_status. It relies on the p_cid
     * links forming a tree, since it recurses into every row it finds.
     */
    public List<NoteBook> getAllDescendants(String cid) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection = "p_cid=?";
        String[] selectionArgs = new String[]{cid};
        Cursor c = NBSSQLiteInstrumentation.query(
                db,
                "note_book2",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        List<NoteBook> noteBooks = query(c, MAPPER);
        // A notebook with no children ends the recursion and returns its empty list.
        if (!noteBooks.isEmpty()) {
            List<NoteBook> allSubNotebooks = new ArrayList<NoteBook>();
            for (NoteBook noteBook : noteBooks) {
                allSubNotebooks.addAll(getAllDescendants(noteBook.getCid()));
            }

            noteBooks.addAll(allSubNotebooks);
        }

        return noteBooks;
    }

    /**
     * An empty or null cid delegates to getRootNoteBooks, so callers pass null for the top level.
     * Otherwise it lists the current user's children of cid that are not in edit_status 2, newest
     * first.
     */
    public List<NoteBook> getChildNoteBooks(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return getRootNoteBooks();
        }

        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection = "edit_status!=? and user_id=? and p_cid=?";
        String[] selectionArgs = new String[]{"2", AccountManager.getInstance().getCurrentAccount().getUid(), cid};
        String orderBy = "update_time desc";
        Cursor c = NBSSQLiteInstrumentation.query(
                db,
                "note_book2",
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);

        return query(c, MAPPER);
    }

    /**
     * Looks for an exact name among one parent's children, or among roots when cid is empty. It
     * ignores edit_status 2 and 4 and is scoped to the current user. No order is given, so when
     * several rows share the name, the one returned depends on the row order the database yields.
     */
    public NoteBook findNoteBookByName(String cid, String name) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection;
        String[] selectionArgs;
        Cursor c;
        if (TextUtils.isEmpty(cid)) {
            selection = String.format("%s=? and %s!=? and %s!=? and %s=? and (%s is null or %s=?)",
                    "name",
                    "edit_status",
                    "edit_status",
                    "user_id",
                    "p_cid",
                    "p_cid");
            selectionArgs = new String[]{name, "2", "4", AccountManager.getInstance().getCurrentAccount().getUid(), ""};

            c = NBSSQLiteInstrumentation.query(
                    db,
                    "note_book2",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
        } else {
            selection = String.format("%s=? and %s!=? and %s!=? and %s=? and  %s=?",
                    "name",
                    "edit_status",
                    "edit_status",
                    "user_id",
                    "p_cid");
            selectionArgs = new String[]{name, "2", "4", AccountManager.getInstance().getCurrentAccount().getUid(), cid};

            c = NBSSQLiteInstrumentation.query(
                    db,
                    "note_book2",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
        }


        return get(c, MAPPER);
    }

    /**
     * The parameter is compared for equality with friends_groupid, not with local_id. Rows in
     * edit_status 2 or 4 are skipped.
     */
    public NoteBook findNoteBookByFriendsGroupId(String cid) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection = "friends_groupid=? and edit_status!=? and edit_status!=? and user_id=?";
        String[] selectionArgs = new String[]{cid, "2", "4", AccountManager.getInstance().getCurrentAccount().getUid()};
        Cursor c = NBSSQLiteInstrumentation.query(
                db,
                "note_book2",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        return get(c, MAPPER);
    }

    /** The note screens' name for getNoteBookByCid. */
    public NoteBook getNoteBook(String cid) {
        return getNoteBookByCid(cid);
    }

    /**
     * An empty cid returns null without querying. The lookup is scoped to the current user, unlike
     * existsByCid, which matches local_id for any user.
     */
    public NoteBook getNoteBookByCid(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection = getLocalIdWhereClause() + " and user_id=?";
        String[] selectionArgs = new String[]{cid, AccountManager.getInstance().getCurrentAccount().getUid()};

        Cursor c = NBSSQLiteInstrumentation.query(
                db,
                "note_book2",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        return get(c, MAPPER);
    }

    /**
     * Runs the recursive marking in one transaction. It commits only when the top notebook's own
     * row changed. Otherwise endTransaction rolls back all work, including changes to children and
     * notes.
     */
    public boolean markDeleted(NoteBook noteBook) {
        SQLiteDatabase db = NoteBookDatabase.getWritableDb();
        db.beginTransaction();

        boolean changed = markDeleted(db, noteBook);
        if (changed) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return changed;
    }

    /**
     * Soft delete. It marks this notebook's notes as edit_status 2 (notes in status 5 are left
     * alone), logs the notebook as JSON through the crash handler, recurses into live children and
     * then updates its own row. It opens no transaction itself, so it joins the caller's. The
     * return value reflects only this notebook's row.
     */
    public boolean markDeleted(SQLiteDatabase db, NoteBook noteBook) {
        ContentValues values = new ContentValues();
        values.put("edit_status", 2);
        String whereClause = "notebook_local_id=? and edit_status!=?";
        String[] whereArgs = {noteBook.getCid(), "5"};
        NBSSQLiteInstrumentation.update(db, "note2", values, whereClause, whereArgs);
        CrashHandler.getInstance().saveRecordLog(new Throwable("remove noteBook:" + EmojiUtil.getGson().toJson(noteBook)));
        // Must come before editStatusValues, so the row update below writes 2 and the caller's
        // object shows the new status.
        noteBook.setEditStatus(2);
        ContentValues values2 = editStatusValues(noteBook);
        // Children already in status 2 are skipped by getChildNoteBooks, so the recursion reaches
        // only live rows.
        List<NoteBook> children = getChildNoteBooks(noteBook.getCid());
        if (children != null && !children.isEmpty())
            for (NoteBook child : children) {
                markDeleted(db, child);
            }
        String whereClause2 = getLocalIdWhereClause();
        String[] whereArgs2 = {noteBook.getCid()};
        int changeCount = NBSSQLiteInstrumentation.update(db, "note_book2", values2, whereClause2, whereArgs2);
        return changeCount > 0;
    }

    private ContentValues editStatusValues(NoteBook noteBook) {
        ContentValues values = new ContentValues();
        values.put("edit_status", noteBook.getEditStatus());
        return values;
    }

    /**
     * Hard-deletes just this row by local_id, whatever its user. Its child notebooks and notes are
     * not touched.
     */
    public boolean deleteNoteBook(NoteBook noteBook) {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();

            String whereClause = getLocalIdWhereClause();
            String[] whereArgs = {noteBook.getCid()};
            int count = NBSSQLiteInstrumentation.delete(db, "note_book2", whereClause, whereArgs);
            return count > 0;
        }
    }

    /**
     * Removes every notebook row for every account and reports true regardless of how many rows
     * went.
     */
    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();

            NBSSQLiteInstrumentation.delete(db, "note_book2", null, null);
            return true;
        }
    }

    /**
     * Returns false without writing when the new object equals the stored copy. Otherwise it marks
     * the notebook status 1, stamps the update time and writes all columns. These setters change
     * the caller's object even if no row is later matched.
     */
    public boolean updateNoteBook(NoteBook newNoteBook) {
        synchronized (this) {
            NoteBook oldNoteBook = getNoteBookByCid(newNoteBook.getCid());
            if (newNoteBook.equals(oldNoteBook)) {
                return false;
            }

            SQLiteDatabase db = NoteBookDatabase.getWritableDb();
            db.beginTransaction();

            newNoteBook.setEditStatus(1);
            newNoteBook.setUpdateTime(System.currentTimeMillis());
            ContentValues values = toContentValues(newNoteBook);
            String whereClause = getLocalIdWhereClause();
            String[] whereArgs = {newNoteBook.getCid()};
            int count = NBSSQLiteInstrumentation.update(db, "note_book2", values, whereClause, whereArgs);

            boolean result = true;
            // The assignment inside the condition stores count > 0 in result. Only then are the
            // children updated and the transaction marked successful. With 0 rows matched,
            // endTransaction rolls back.
            if (result = count > 0) {
                // Changes reach the subtree only when isChangedOpenedState reports a difference
                // from the stored copy. The child updates share this transaction.
                if (newNoteBook.isChangedOpenedState(oldNoteBook)) {
                    updateChildren(db, newNoteBook);
                }

                db.setTransactionSuccessful();
            }
            db.endTransaction();
            return result;
        }
    }

    /**
     * Writes every column exactly as it is on nb. It does not change edit_status or update_time,
     * opens no transaction and takes no lock.
     */
    public boolean updateValues(NoteBook nb) {
        SQLiteDatabase db = NoteBookDatabase.getWritableDb();
        ContentValues values = toContentValues(nb);
        String whereClause = getLocalIdWhereClause();
        String[] whereArgs = {nb.getCid()};
        int count = NBSSQLiteInstrumentation.update(db, "note_book2", values, whereClause, whereArgs);
        return count > 0;
    }

    /**
     * For each live child it copies from the parent the opened state, friend and circle group ids,
     * users group id, dept ids, group infos and introduce. It then marks the child status 1 with a
     * fresh time and writes it, and recurses with that child as the new parent, so the values
     * cascade to every depth. Each child's own name, sort and p_cid are written back as read.
     * Writes go through the caller's db, so they join its transaction.
     */
    public void updateChildren(SQLiteDatabase db, NoteBook parentNoteBook) {
        List<NoteBook> list = getChildNoteBooks(parentNoteBook.getCid());
        if (list != null && !list.isEmpty()) {
            for (NoteBook nb : list) {
                nb.setOpenedState(parentNoteBook.getOpenedState());
                nb.setFriendsGroupIds(parentNoteBook.getFriendsGroupIds());
                nb.setCircleGroupIds(parentNoteBook.getCircleGroupIds());
                nb.setUsersGroupId(parentNoteBook.getUsersGroupId());
                nb.setDeptIds(parentNoteBook.getDeptIds());
                nb.setGroupInfos(parentNoteBook.getGroupInfos());
                nb.setEditStatus(1);
                nb.setIntroduce(parentNoteBook.getIntroduce());
                nb.setUpdateTime(System.currentTimeMillis());

                ContentValues values = toContentValues(nb);
                String whereClause = getLocalIdWhereClause();
                String[] whereArgs = {nb.getCid()};
                NBSSQLiteInstrumentation.update(db, "note_book2", values, whereClause, whereArgs);
                updateChildren(db, nb);
            }
        }
    }

    /**
     * Writes the object's fields over the existing row with edit_status 0. The update time is kept
     * as the caller provided it.
     */
    private boolean resetEditStatus(NoteBook noteBook) {
        synchronized (this) {
            boolean result = false;
            noteBook.setEditStatus(0);
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();

            ContentValues values = toContentValues(noteBook);
            String whereClause = getLocalIdWhereClause();
            String[] whereArgs = {noteBook.getCid()};
            int row = NBSSQLiteInstrumentation.update(db, "note_book2", values, whereClause, whereArgs);
            if (row > 0) {
                result = true;
            }
            return result;
        }
    }

    /**
     * Fills in a random UUID cid when none is given and a creation time when it is unset. The sort
     * comes from the smallest sibling sort: 0 stays 0, otherwise it is (min+1)/2. For example, a
     * min of 0.5 gives 0.75, a min of 1 gives 1 and a min of -1 gives 0.
     */
    public boolean insertNoteBook(NoteBook noteBook) {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();

            if (TextUtils.isEmpty(noteBook.getCid())) {
                noteBook.setCid(UUID.randomUUID().toString());
            }

            if (noteBook.getCreateTime() <= 0) {
                noteBook.setCreateTime(System.currentTimeMillis());
            }

            double minSort = sortCalculator.getMinSort(noteBook.getPcid(), false);
            if (minSort == 0) {
                noteBook.setSort(0d);
            } else {
                noteBook.setSort((minSort + 1) / 2);
            }
            noteBook.setUpdateTime(System.currentTimeMillis());
            noteBook.setEditStatus(3);//增加的笔记未与服务器同步
            ContentValues values = toContentValues(noteBook);
            long id = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
            return id > 0;
        }
    }

    /**
     * Requires the cid to be already set. An empty cid returns false without writing. Sort and
     * update time are kept as given, and status is set to 0.
     */
    private boolean insertSyncedNoteBook(NoteBook noteBook) {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();

            if (TextUtils.isEmpty(noteBook.getCid())) {
                return false;
            }

            if (noteBook.getCreateTime() <= 0) {
                noteBook.setCreateTime(System.currentTimeMillis());
            }

            noteBook.setEditStatus(0);
            ContentValues values = toContentValues(noteBook);
            long id = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
            return id > 0;
        }
    }

    /**
     * All-or-nothing batch. It stops at the first insert that yields a non-positive row id, and
     * endTransaction then discards every row inserted so far. An empty list commits nothing and
     * returns true. Rows are written as given, with no defaults filled in and no lock taken.
     */
    public boolean insertNoteBooks(List<NoteBook> list) {
        SQLiteDatabase db = NoteBookDatabase.getWritableDb();
        db.beginTransaction();
        boolean result = true;
        for (NoteBook nb : list) {
            ContentValues values = toContentValues(nb);
            long count = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
            if (result = count > 0) {
            } else {
                break;
            }
        }

        if (result) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return result;
    }

    /**
     * 处理服务器端发送的笔记本变更请求
     */
    public boolean saveFromServer(NoteBook noteBook) {
        // Existence is checked by local_id alone. Either branch leaves the row at edit_status 0.
        if (existsByCid(noteBook.getCid())) {
            return resetEditStatus(noteBook);
        } else {
            return insertSyncedNoteBook(noteBook);
        }
    }

    /**
     * The local-edit counterpart of saveFromServer. Existing rows go through updateNoteBook and
     * end in status 1. New rows go through insertNoteBook and end in status 3.
     */
    public boolean saveOrUpdate(NoteBook noteBook) {
        if (existsByCid(noteBook.getCid())) {
            return updateNoteBook(noteBook);
        } else {
            return insertNoteBook(noteBook);
        }
    }

    /**
     * Assigns rows stored with an empty user_id to the logged-in account. It does nothing when
     * there is no uid. Rows whose user_id is null are not matched, because = '' is never true for
     * null in SQL.
     */
    public void replaceEmptyUserId() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.isEmpty(uid))
            return;

        SQLiteDatabase db = NoteBookDatabase.getWritableDb();
        String sql = "update note_book2 set user_id=? where user_id=?";
        NBSSQLiteInstrumentation.execSQL(db, sql, new String[]{uid, ""});
    }

    /**
     * Treats friends_groupid as a list of ids each followed by a comma. Both the LIKE pattern and
     * the replace use "id,", so "12,34," with groupId 34 becomes "12,". Each match is saved
     * through updateNoteBook and so is marked status 1 with a new update time. Returns the matched
     * notebooks, or null when none match.
     */
    public List<NoteBook> removeFriendsGroup(String groupId) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();

        String selection = "user_id=? and friends_groupid like ?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), "%" + groupId + ",%"};

        Cursor cursor = NBSSQLiteInstrumentation.query(
                db,
                "note_book2",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        List<NoteBook> noteBooks = query(cursor, MAPPER);
        if (noteBooks != null && !noteBooks.isEmpty()) {
            for (NoteBook noteBook : noteBooks) {
                String groupIds = noteBook.getFriendsGroupIds();
                if (!TextUtils.isEmpty(groupIds)) {
                    groupIds = groupIds.replace(groupId + ",", "");
                    noteBook.setFriendsGroupIds(groupIds);
                    updateNoteBook(noteBook);
                }
            }
            return noteBooks;
        }

        return null;
    }

    /**
     * Maps every persisted field. user_id always comes from the current account, not from the
     * object, so any write binds the row to whoever is logged in. sort is saved as text to match
     * the parse in MAPPER. level and subFolderCount are not written.
     */
    private ContentValues toContentValues(NoteBook noteBook) {
        ContentValues values = new ContentValues();

        values.put("name", noteBook.getName());
        values.put("introduce", noteBook.getIntroduce());
        values.put("local_id", noteBook.getCid());
        values.put("version_code", noteBook.getVersion());
        values.put("edit_status", noteBook.getEditStatus());
        values.put("open", noteBook.getOpenedState());
        values.put("friends_groupid", noteBook.getFriendsGroupIds());
        values.put("circle_groupids", noteBook.getCircleGroupIds());
        values.put("group_infos", noteBook.getGroupInfos());
        values.put("stick", noteBook.getTop());
        values.put("user_id", AccountManager.getInstance().getCurrentAccount().getUid());
        values.put("sort", String.valueOf(noteBook.getSort()));
        values.put("create_time", noteBook.getCreateTime());
        values.put("update_time", noteBook.getUpdateTime());
        values.put("usersGroupId", noteBook.getUsersGroupId());
        values.put("deptIds", noteBook.getDeptIds());
        values.put("p_cid", noteBook.getPcid());
        values.put("tag", noteBook.getTag());
        values.put("canSync", noteBook.getCanSync());
        values.put("operable", noteBook.getOperable());
        values.put("displayable", noteBook.getDisplayable());
        return values;
    }

    /**
     * Matches local_id regardless of user or edit_status, so a soft-deleted row still counts as
     * existing. An empty cid returns false without querying.
     */
    public boolean existsByCid(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }

        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        String tableName = getTableName();
        String selection = getLocalIdWhereClause();
        String[] selectionArgs = {cid};
        Cursor cursor = NBSSQLiteInstrumentation.query(
                db,
                tableName,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        return exist(cursor);
    }

    /**
     * Used by the inserts and existsByCid. The other queries spell out note_book2 directly.
     */
    private String getTableName() {
        return "note_book2";
    }

    /**
     * Single-placeholder filter on local_id. The first bound argument must be the cid.
     */
    private String getLocalIdWhereClause() {
        return "local_id = ?";
    }
}
