/*
 * Reads and writes contact rows in the ContactPersonInfo table of the contacts database, and keeps
 * the shared ContactPersonCache in step with what it loads and stores. Lookups by uid, name or
 * puid try the cache first, then put whatever the database returns back into it. Searches turn a
 * keyword into LIKE patterns and mostly hand the filter to queryPersonsGrouped, which merges
 * matching rows and sums their cata. Cursors become ContactPersonInfo objects through FULL_MAPPER,
 * which reads every column, or SIMPLE_MAPPER, which reads eight; writes go the other way through
 * toContentValues or profileToContentValues. A row with cata 8 is handled as a stranger: saving an
 * unknown person inserts cata 8, and bulk writes delete cata 8 rows for the uids they store.
 */
package com.elnoren.study.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.dao.ContactDbManager;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.event.PersonSelectEvent;
import com.gartetor.task.TaskCallback;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**联系人表（ContactPersonInfo）操作类。
 */
@NBSInstrumented
public class ContactPersonInfoDao extends BaseDao {
	/**
	 * Log tag used by the timing messages in loadPersonsByUidsAsync and insertAllContacts.
	 */
	private static final String TAG = "ContactPersonInfoDao";

	/**
	 * Reads the same 25 columns that toContentValues writes, so an object read through it can be
	 * written back without dropping a field; use it when the cursor came from select * or from the
	 * full column list.
	 */
	public static final RowMapper<ContactPersonInfo> FULL_MAPPER = new AbstractRowMapper() {

		@Override
		public ContactPersonInfo mapRow(Cursor cursor) throws SQLiteException {
			// mapRow delegates to mapCursor so that both entry points build the object the same
			// way.
			return mapCursor(cursor);
		}

		public ContactPersonInfo mapCursor(Cursor cursor) throws SQLiteException {
			// Integer columns go through getInt and the two time columns through getLong; every
			// other column is read as text.
			ContactPersonInfo personInfo = new ContactPersonInfo();
			personInfo.setId(getInt(cursor, "id"));
			personInfo.setUid(getString(cursor, "uid"));
			personInfo.setPuid(getString(cursor, "puid"));
			personInfo.setFid(getString(cursor, "fid"));
			personInfo.setDxfid(getString(cursor, "dxfid"));
			personInfo.setPpfid(getString(cursor, "ppfid"));
			personInfo.setName(getString(cursor, "name"));
			personInfo.setNick(getString(cursor, "nick"));
			personInfo.setCata(getInt(cursor, "cata"));
			personInfo.setPhone(getString(cursor, "phone"));
			personInfo.setEmail(getString(cursor, "email"));
			personInfo.setFullpinyin(getString(cursor, "fullpinyin"));
			personInfo.setSimplepinyin(getString(cursor, "simplepinyin"));
			personInfo.setDept(getString(cursor, "dept"));
			personInfo.setDeptID(getString(cursor, "dept_id"));
			personInfo.setRights(getString(cursor, "rights"));
			personInfo.setPic(getString(cursor, "pic"));
			personInfo.setType(getInt(cursor, "type"));
			personInfo.setSex(getInt(cursor, "sex"));
			personInfo.setStatus(getInt(cursor, "status"));
			personInfo.setSchoolname(getString(cursor, "schoolname"));
			personInfo.setTopsign(getInt(cursor, "topsign"));
			personInfo.setInsertTime(getLong(cursor, "insertTime"));
			personInfo.setAttentionTime(getLong(cursor, "attentionTime"));
			personInfo.setAlias(getString(cursor, "alias"));

			return personInfo;
		}
	};

	/**
	 * Reads only uid, puid, name, nick, dept, pic, cata and schoolname; the other fields of the
	 * object stay as the constructor left them, so writing such an object back through
	 * toContentValues would store those unset values.
	 */
	public static final RowMapper<ContactPersonInfo> SIMPLE_MAPPER = new AbstractRowMapper() {

		@Override
		public ContactPersonInfo mapRow(Cursor cursor) throws SQLiteException {
			return mapCursor(cursor);
		}

		public ContactPersonInfo mapCursor(Cursor cursor) throws SQLiteException {
			ContactPersonInfo personInfo = new ContactPersonInfo();
			personInfo.setUid(getString(cursor, "uid"));
			personInfo.setPuid(getString(cursor, "puid"));
			personInfo.setName(getString(cursor, "name"));
			personInfo.setNick(getString(cursor, "nick"));
			personInfo.setDept(getString(cursor, "dept"));
			personInfo.setPic(getString(cursor, "pic"));
			personInfo.setCata(getInt(cursor, "cata"));
			personInfo.setSchoolname(getString(cursor, "schoolname"));

			return personInfo;
		}
	};


	/** The contacts database (elnoren_contact.db) that holds this table. */
	private final ContactDbManager ContactDatabase;

	/**
	 * Private, so instances come only from getInstance; the manager is looked up once here, and
	 * each method opens its readable or writable database from it per call.
	 */
	private ContactPersonInfoDao(Context context) {
		super(context);
		ContactDatabase = ContactDbManager.getContactDbManager(context);
	}

	/**
	 * Shared instance, created lazily under the class lock in getInstance.
	 */
	private static ContactPersonInfoDao instance;

	/**
	 * Synchronized so two threads making the first call at once cannot build two DAOs. The
	 * application context is stored instead of the caller's, so an activity passed here is not
	 * held by the singleton; later calls ignore their context argument.
	 */
	public synchronized static ContactPersonInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new ContactPersonInfoDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The filter 'id is not null' keeps every row whose id column holds a value, and results are
	 * ungrouped, so a uid stored under several cata values appears once per row.
	 */
	public List<ContactPersonInfo> getAllPersons() {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "id is not null ", null, null, null, null);
		return query(cursor, FULL_MAPPER);
	}

	/**
	 * Plain equality on cata; the int is bound as its decimal string, e.g. 16 becomes "16".
	 */
	public List<ContactPersonInfo> getPersonsByCata(int cata) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "cata=?", new String[]{cata + ""}, null, null, null);
		return query(cursor, FULL_MAPPER);
	}

	/**
	 * The two branches shape results differently: true returns raw cata 1 rows, one object per
	 * row, while false sends cata 2 or 4 through queryPersonsGrouped, so a person stored under
	 * both with matching grouped columns comes back once with cata 2+4=6.
	 */
	public List<ContactPersonInfo> getPersonsByFriendFlag(boolean isFriend) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		List<ContactPersonInfo> list;
		if (isFriend) {
            String selectionArgs[] = {"1"};
			Cursor cursor = mSQLiteDatabase.rawQuery("select *  from ContactPersonInfo where cata=?", selectionArgs);
			list = query(cursor, FULL_MAPPER);
		} else {
			String selection = "cata=? or cata=?";
			String[] selectionArgs = new String[]{"2", "4"};
			list = queryPersonsGrouped(selection, selectionArgs);
		}

		return list;
	}

	/**
	 * Exact match on both cata and dept_id with no grouping, so each matching row becomes one
	 * object.
	 */
	public List<ContactPersonInfo> getPersonsByCataAndDept(String cata, String deptid) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		String selection = "cata=? and dept_id=?";
		String[] selectionArgs = null;
		selectionArgs = new String[]{cata, deptid};
		Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, selection, selectionArgs, null, null, null);
		return query(cursor, FULL_MAPPER);
	}

	/**
	 * Uses the same cata filters as getPersonsByFriendFlag but counts raw rows, so a person stored
	 * with both a cata 2 and a cata 4 row counts as 2 here while that method lists them once.
	 */
	public int countPersons(boolean isFriend) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		Cursor cursor;
		if (isFriend) {
            String selectionArgs[] = {"1"};
			cursor = mSQLiteDatabase.rawQuery("select count(1) from ContactPersonInfo where cata=?", selectionArgs);
		} else {
			String cursorSql = "select count(1) from ContactPersonInfo where cata=? or cata=?";
			String[] strings = new String[]{"2", "4"};
			cursor = mSQLiteDatabase.rawQuery(cursorSql, strings);
		}

		// An aggregate without group by yields one row; the null check and the close on both
		// branches release the cursor and give 0 when no row can be read.
		if (cursor != null && cursor.moveToNext()) {
			int count = cursor.getInt(0);
			cursor.close();
			return count;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return 0;
		}

	}

	/**
	 * 获取cata小于8的联系人
	 */
	public List<ContactPersonInfo> getVisiblePersons() {
		// The cata<8 test applies to each stored row before grouping, and the returned cata is the
		// sum over the merged rows.
		return queryPersonsGrouped("cata<8", null);
	}

	/**
	 * 按条件查询联系人，按各字段分组并对cata求和
	 */
	public List<ContactPersonInfo> queryPersonsGrouped(String selection,
													   String[] selectionArgs) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		// The 15 grouped columns. Columns left out (dxfid, ppfid, dept_id, rights, type, topsign,
		// insertTime, attentionTime, alias) are not in the cursor that FULL_MAPPER reads, and rows
		// that differ only in those columns still merge.
		String[] inclds = new String[]{"uid", "name", "id", "fid", "puid", "nick", "phone", "email", "fullpinyin",
				"pic", "simplepinyin", "sex", "status", "dept","schoolname"};

		// Builds e.g. 'select uid,name,...,schoolname,sum(cata) as cata from ContactPersonInfo
		// where cata=? or cata=? group by uid,name,...,schoolname'; the select loop leaves a
		// trailing comma that the sum term follows, while the group-by loop puts commas only
		// between names.
		StringBuilder selectSql = new StringBuilder();
		selectSql.append("select ");
		for (int i = 0; i < inclds.length; i++) {
			selectSql.append(inclds[i]).append(",");
		}
		selectSql.append("sum(").append("cata").append(") as ").append("cata").append(" from ").append("ContactPersonInfo").append(" where ");
		// The selection is pasted in without parentheses, and its ? placeholders must match
		// selectionArgs in count and order; a top-level 'or' in it stays correct only because
		// nothing but group by follows.
		selectSql.append(selection);
		selectSql.append(" group by ");
		for (int i = 0; i < inclds.length; i++) {
			selectSql.append(inclds[i]);
			if (i < inclds.length - 1) {
				selectSql.append(",");
			}
		}
		String sql = selectSql.toString();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, selectionArgs);
		return query(cursor, FULL_MAPPER);
	}

	/**
	 * Unlike queryPersonsGrouped, this groups on uid alone and selects *, so each uid gives one
	 * row whose other columns SQLite takes from one of its rows; only the eight SIMPLE_MAPPER
	 * fields are read.
	 */
	public List<ContactPersonInfo> queryPersonsGroupedByUid(String selection,
															String[] selectionArgs) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		StringBuilder selectSql = new StringBuilder();
		selectSql.append("select * from ContactPersonInfo" + " where ").append(selection).append(" group by uid");
		String sql = selectSql.toString();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, selectionArgs);
		return query(cursor, SIMPLE_MAPPER);
	}

	/**
	 * 根据uid获取人员，优先从缓存取
	 */
	public ContactPersonInfo getPersonByUid(String uid) {
		// A null or empty uid returns null before the cache or database is touched.
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		//从内存取
		ContactPersonInfo personInfo = ContactPersonCache.getInstance().getPerson(uid);
		if (personInfo == null) {
			SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
			Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "uid=?",
					new String[]{uid}, null, null, null);
			// The result of get is put into the cache, so the next call for this uid is answered
			// from memory.
			personInfo = get(cursor, FULL_MAPPER);
			ContactPersonCache.getInstance().put(personInfo);
		}
		return personInfo;
	}

	/**
	 * Null or empty input returns a new empty list rather than null, so callers can iterate
	 * without a check.
	 */
	public List<ContactPersonInfo> getPersonsByUids(List<String> uids) {
		if (uids == null || uids.isEmpty()) {
			return new ArrayList<>();
		}
		// The ids are inlined as SQL literals rather than bound. Each is wrapped in single quotes
		// with inner quotes doubled, e.g. [a, o'b] gives ('a','o''b'); a null entry becomes 'null'
		// through String.valueOf.
		StringBuilder uidBuilder = new StringBuilder();
		uidBuilder.append("(");
		for (int i = 0; i < uids.size(); i++) {
			String uid = uids.get(i);
			uidBuilder.append("'");
			// 转义单引号，防止SQL注入
			uidBuilder.append(String.valueOf(uid).replace("'", "''"));
			uidBuilder.append("'");
			if (i < uids.size() - 1) {
				uidBuilder.append(",");
			}
		}
		uidBuilder.append(")");
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "uid in " + uidBuilder.toString(),
				null, null, null, null);
		return query(cursor, FULL_MAPPER);
	}

	/**
	 * Works in two phases. On the calling thread it edits the given list in place, walking from
	 * the end so removing index i never shifts an index still to visit: uids already cached or
	 * loading are dropped, the rest get a placeholder so a concurrent call skips them. If nothing
	 * is left it returns at once and the callback never runs; otherwise the remaining uids load on
	 * the executor and the callback receives null on the main thread.
	 */
	public void loadPersonsByUidsAsync(final List<String> uids, final TaskCallback callback, Executor executor) {
		for (int i = uids.size() - 1; i >= 0; i--) {
			String uid = uids.get(i);
			if (ContactPersonCache.getInstance().getPerson(uid) != null
					|| ContactPersonCache.getInstance().isLoading(uid)) {
				uids.remove(i);
			} else {
				ContactPersonCache.getInstance().putPlaceholder(uid);
			}
		}
		if (uids.isEmpty()) {
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return loadPersons(params);
			}

			@Override
			protected void onPostExecute(String s) {
				notifyCallback(s);
			}

			// Runs on the executor thread: one IN query for all remaining uids, each found person
			// put into the cache, and only after that removeIfEmpty for every requested uid, so
			// the check sees the persons just stored.
			protected String loadPersons(Void... params) {
				long t = System.currentTimeMillis();
				List<ContactPersonInfo> list = getPersonsByUids(uids);
				for (ContactPersonInfo personInfo : list) {
					ContactPersonCache.getInstance().put(personInfo);
				}
				for (String uid: uids) {
					ContactPersonCache.getInstance().removeIfEmpty(uid);
				}

				// Logs elapsed milliseconds followed by requested and found counts; 5 requested
				// and 3 found logs listSize:5;3.
				Log.d(TAG, "loadPersonListByUidsForConversation:" + (System.currentTimeMillis() - t) + ";   listSize:" + uids.size() + ";" + list.size());
				return null;
			}

			// The callback may be null; the string it receives is the null that loadPersons
			// returns.
			protected void notifyCallback(String s) {
				if (callback != null) {
					callback.onPostExecute(s);
				}
			}

		}.executeOnExecutor(executor);
	}

	/**
	 * Exact name match with no cache and no grouping, so a name shared by several people returns
	 * all their rows.
	 */
	public List<ContactPersonInfo> getPersonsByName(String name) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "name=?",
				new String[]{name}, null, null, null);
		return query(cursor, FULL_MAPPER);
	}

	/**
	 * Unlike getPersonByUid there is no empty check here; on a cache miss the row that get yields
	 * is queried by name and put into the cache.
	 */
	public ContactPersonInfo getPersonByName(String name) {
		//从内存取
		ContactPersonInfo personInfo = ContactPersonCache.getInstance().getByName(name);
		if (personInfo == null) {
			SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
			Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "name=?",
					new String[]{name}, null, null, null);
			personInfo = get(cursor, FULL_MAPPER);
			ContactPersonCache.getInstance().put(personInfo);
		}
		return personInfo;
	}

	/**
	 * Same cache-then-database path as getPersonByName, keyed on puid; the lookup uses getByPuid
	 * while the result is stored with the plain put.
	 */
	public ContactPersonInfo getPersonByPuid(String puid) {
		//从内存取
		ContactPersonInfo personInfo = ContactPersonCache.getInstance().getByPuid(puid);
		if (personInfo == null) {
			SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
			Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "puid=?",
					new String[]{puid}, null, null, null);
			personInfo = get(cursor, FULL_MAPPER);
			ContactPersonCache.getInstance().put(personInfo);
		}
		return personInfo;
	}

	/**
	 * Bypasses the cache; insertOrUpdatePersons uses it to find the stored row for a given uid and
	 * cata pair.
	 */
	public ContactPersonInfo getPersonByUidAndCata(String uid, final int cata) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "uid=? and cata=?",
				new String[]{uid, cata + ""}, null, null, null);
		return get(cursor, FULL_MAPPER);
	}

	/**
	 * Spaces become wildcards and the term is wrapped, so 'li ming' becomes '%li%ming%'. Name,
	 * short pinyin, full pinyin with spaces stripped and alias are always matched; phone and email
	 * are added only when the raw keyword is longer than 3 characters, so 'abc' binds 4 arguments
	 * and 'abcd' binds 6.
	 */
	public List<ContactPersonInfo> searchPersons(String keyword) {
		if (TextUtils.isEmpty(keyword))
			return null;
		// The untransformed keyword is kept because the length test must count the typed
		// characters, not the added % signs.
		String rawKeyword = keyword;
		keyword = "%" + keyword.replace(" ", "%") + "%";
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
		selection.append("(");

		// Each ? added here is paired with one selectionArgs.add in the same order; adding a
		// condition without its argument shifts every later binding.
		selection.append("name like ? or simplepinyin like ?"
				+ " or replace(fullpinyin,' ','') like ? or ");
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);

		if (rawKeyword.length() > 3) {
			selection.append("phone like ? or ");
			selectionArgs.add(keyword);
			selection.append("email like ?  or ");
			selectionArgs.add(keyword);
		}

		selection.append("alias like ?");
		selectionArgs.add(keyword);
		selection.append(")");
		// The match list is closed in parentheses before the cata filter, so its or-chain cannot
		// bypass the restriction to cata 1, 16 or 17.
		selection.append(" and  (").append("cata").append("=1 or ");
		selection.append("cata").append("=16 or ");
		selection.append("cata").append("=17)");
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
		StringBuilder selectSql = new StringBuilder();
		// With min() in a group by, SQLite takes the bare * columns from the row holding the
		// smallest cata, so each uid yields its lowest-cata row; a uid stored with cata 16 and 1
		// comes back as its cata 1 row.
		selectSql.append("select min(cata) as cata,*"
				+ " from ContactPersonInfo ");
		selectSql.append("where ").append(selection.toString());
		selectSql.append(" group by uid order by cata");
		String sql = selectSql.toString();
		String[] args = selectionArgs.toArray(new String[0]);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, args);

		return query(cursor, SIMPLE_MAPPER);
	}

	/**
	 * Same keyword matching as searchPersons, limited to stored rows with cata below 8 and grouped
	 * through queryPersonsGrouped rather than by uid; the parenthesis closed after alias balances
	 * the one opened after 'cata<8 and'.
	 */
	public List<ContactPersonInfo> searchVisiblePersons(String keyword) {
		if (TextUtils.isEmpty(keyword))
			return null;
		String rawKeyword = keyword;
		keyword = "%" + keyword.replace(" ", "%") + "%";
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();

		selection.append("cata<8 and (name like ? or simplepinyin like ?"
				+ " or replace(fullpinyin,' ','') like ? or ");
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);

		if (rawKeyword.length() > 3) {
			selection.append("phone like ? or ");
			selectionArgs.add(keyword);
			selection.append("email like ?  or ");
			selectionArgs.add(keyword);
		}

		selection.append("alias like ?)");
		selectionArgs.add(keyword);

		List<ContactPersonInfo> list = queryPersonsGrouped(
				selection.toString(),
				selectionArgs.toArray(new String[0]));
		return list;
	}

	/**
	 * isFriend picks the cata pair the matches must fall in, 1 or 16 versus 2 or 4; that filter is
	 * parenthesised so its or does not bind with the keyword conditions.
	 */
	public List<ContactPersonInfo> searchPersonsByFriendFlag(String keyword, boolean isFriend) {
		if (TextUtils.isEmpty(keyword))
			return null;
		String rawKeyword = keyword;
		keyword = "%" + keyword.replace(" ", "%") + "%";
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();

		if (isFriend) {
			selection.append("(cata =1 or cata =16) and (");
		} else {
			selection.append("(cata =2 or cata =4) and (");
		}

		selection.append("name like ? or simplepinyin like ?"
				+ " or replace(fullpinyin,' ','') like ? or ");
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);

		if (rawKeyword.length() > 3) {
			selection.append("phone like ? or ");
			selectionArgs.add(keyword);
			selection.append("email like ?  or ");
			selectionArgs.add(keyword);
		}

		selection.append("alias like ?)");
		selectionArgs.add(keyword);
		List<ContactPersonInfo> list = queryPersonsGrouped(
				selection.toString(),
				selectionArgs.toArray(new String[0]));
		return list;
	}

	/**
	 * The department argument is bound first because its ? comes before the keyword placeholders.
	 * For friends, deptType 1 compares it with fid and any other value with dept_id; non-friends
	 * always use dept_id and also admit cata 17.
	 */
	public List<ContactPersonInfo> searchPersonsInDept(String keyword, boolean isFriend, int deptType, String deptid) {
		if (TextUtils.isEmpty(keyword))
			return null;
		String rawKeyword = keyword;
		keyword = "%" + keyword.replace(" ", "%") + "%";
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();

		if (isFriend) {
			if (deptType == 1) {
				selection.append("(cata =1 or cata =16) and fid=? and (");
			} else {
				selection.append("(cata =1 or cata =16) and dept_id=? and (");
			}
		} else {
			selection.append("(cata =2 or cata =4 or cata =17) and dept_id=? and (");
		}
		// String.valueOf turns a null deptid into the text 'null', so the argument array holds no
		// null entry.
		selectionArgs.add(String.valueOf(deptid));

		selection.append("name like ? or simplepinyin like ?"
				+ " or replace(fullpinyin,' ','') like ? or ");
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);

		if (rawKeyword.length() > 3) {
			selection.append("phone like ? or ");
			selectionArgs.add(keyword);
			selection.append("email like ?  or ");
			selectionArgs.add(keyword);
		}

		selection.append("alias like ?)");
		selectionArgs.add(keyword);
		List<ContactPersonInfo> list = queryPersonsGrouped(
				selection.toString(),
				selectionArgs.toArray(new String[0]));
		return list;
	}

	/**
	 * No cata filter at all; results go through queryPersonsGroupedByUid, so each uid appears once
	 * with only the SIMPLE_MAPPER fields filled.
	 */
	public List<ContactPersonInfo> searchPersonsGrouped(String keyword) {
		if (TextUtils.isEmpty(keyword))
			return null;
		String rawKeyword = keyword;
		keyword = "%" + keyword.replace(" ", "%") + "%";
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();

		selection.append("name like ? or simplepinyin like ?"
				+ " or replace(fullpinyin,' ','') like ? or ");
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);
		selectionArgs.add(keyword);

		if (rawKeyword.length() > 3) {
			selection.append("phone like ? or ");
			selectionArgs.add(keyword);
			selection.append("email like ?  or ");
			selectionArgs.add(keyword);
		}

		selection.append("alias like ?");
		selectionArgs.add(keyword);
		List<ContactPersonInfo> list = queryPersonsGroupedByUid(
				selection.toString(),
				selectionArgs.toArray(new String[0]));
		return list;
	}

	/**
	 * The object enters the cache before the insert runs, whatever the outcome; insert returns the
	 * new row id or -1 on error, hence the > 0 test.
	 */
	public boolean insertPerson(ContactPersonInfo mContactPersonInfo) {
		ContactPersonCache.getInstance().put(mContactPersonInfo);
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		ContentValues values = toContentValues(mContactPersonInfo);
		long id = mSQLiteDatabase.insert("ContactPersonInfo", null, values);
		return id > 0;
	}

	/**
	 * Runs in one transaction. For each entry with a uid, any stranger row (cata 8) for that uid
	 * is deleted first; if a row with the same uid and cata then exists, its status and cata are
	 * kept, the merged object is cached and that row updated; otherwise a new row is inserted. A
	 * failed insert stops the loop and leaves the transaction unmarked, so endTransaction rolls
	 * back all of it; update counts are not checked.
	 */
	public boolean insertOrUpdatePersons(List<ContactPersonInfo> personInfos) {
		boolean isSuccess = false;
		if (personInfos == null || personInfos.isEmpty()) {
			return isSuccess;
		}
		ContactPersonInfo mContactPersonInfo;
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		isSuccess = true;
		Iterator<ContactPersonInfo> iterator = personInfos.iterator();
		while (iterator.hasNext()) {
			mContactPersonInfo = iterator.next();
			// Null entries and entries without a uid are skipped and do not change the result.
			if (mContactPersonInfo == null||TextUtils.isEmpty(mContactPersonInfo.getUid())) {
				continue;
			}
			ContentValues values = toContentValues(mContactPersonInfo);
			String[] inArgs = new String[]{mContactPersonInfo.getUid()};
			mSQLiteDatabase.delete("ContactPersonInfo", "uid=? and cata =8", inArgs);//如果是陌生人，删除
			//查询
			ContactPersonInfo temp = getPersonByUidAndCata(mContactPersonInfo.getUid(), mContactPersonInfo.getCata());
			if (temp != null) {
				// Only status and cata come from the stored row; every other field comes from the
				// incoming object.
				mContactPersonInfo.setStatus(temp.getStatus());
				mContactPersonInfo.setCata(temp.getCata());
				ContactPersonCache.getInstance().put(mContactPersonInfo);
				mSQLiteDatabase.update("ContactPersonInfo", toContentValues(mContactPersonInfo),
						"uid=? and cata=?", new String[]{mContactPersonInfo.getUid(), temp.getCata() + ""});
				continue;
			}
			long id = mSQLiteDatabase.insert("ContactPersonInfo", null, values);
			if (id <= 0) {
				isSuccess = false;
				break;
			}
		}
		// Marking success only when no insert failed makes the batch all-or-nothing.
		if (isSuccess) {
			mSQLiteDatabase.setTransactionSuccessful();
		}
		mSQLiteDatabase.endTransaction();
		return isSuccess;
	}

	/**
	 * Replaces department rows: for each uid the row matching the given dept_id and cata is
	 * deleted, then the object is inserted with its own field values, which are not set to the
	 * deptid and cata passed in. Null entries and empty uids are skipped; a failed insert stops
	 * the loop and rolls the batch back.
	 */
	public boolean insertPersonsInDept(List<ContactPersonInfo> personInfos, String cata, String deptid) {
		boolean isSuccess = false;
		if (personInfos == null || personInfos.isEmpty()) {
			return isSuccess;
		}
		ContactPersonInfo personInfo;
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		isSuccess = true;
		Iterator<ContactPersonInfo> iterator = personInfos.iterator();
		while (iterator.hasNext()) {
			personInfo = iterator.next();
			if (personInfo == null||TextUtils.isEmpty(personInfo.getUid())) {
				continue;
			}
			ContentValues values = toContentValues(personInfo);
			String[] inArgs = new String[]{personInfo.getUid(), deptid, cata};
			mSQLiteDatabase.delete("ContactPersonInfo", "uid=? and dept_id=? and cata =?", inArgs);//已存在则先删除
			long id = mSQLiteDatabase.insert("ContactPersonInfo", null, values);
			if (id <= 0) {
				isSuccess = false;
				break;
			}
		}
		if (isSuccess) {
			mSQLiteDatabase.setTransactionSuccessful();
		}
		mSQLiteDatabase.endTransaction();
		return isSuccess;
	}

	/**
	 * The list and its entries are dereferenced directly, so they must be non-null. Each delete
	 * runs on its own, outside a transaction, so an exception partway leaves earlier deletes
	 * applied.
	 */
	public void deletePersonsInDept(List<ContactPersonInfo> personInfos, String cata, String deptid) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		Iterator<ContactPersonInfo> iterator = personInfos.iterator();
		while (iterator.hasNext()) {
			ContactPersonInfo personInfo = iterator.next();
			String[] inArgs = new String[]{personInfo.getUid(), deptid, cata};
			mSQLiteDatabase.delete("ContactPersonInfo", "uid=? and dept_id=? and cata =?", inArgs);
		}
	}

	/**
	 * Inserts the list in one transaction, then deletes stranger rows (cata 8) for the uids just
	 * inserted. Nothing is deleted before inserting, so this method does not replace rows already
	 * present.
	 */
	public boolean insertAllContacts(List<ContactPersonInfo> mContactPersonInfo) {
		long t = System.currentTimeMillis();
		boolean bo = false;
		if (mContactPersonInfo == null || mContactPersonInfo.isEmpty()) {
			return bo;
		}
		StringBuilder uidBuilder = new StringBuilder();
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		bo = true;
		for (int i = 0; i < mContactPersonInfo.size(); i++) {
			ContactPersonInfo info = mContactPersonInfo.get(i);
            if(info == null||TextUtils.isEmpty(info.getUid())){
                continue;
            }
			// Uids are quoted with double quotes and inner double quotes are doubled, e.g. ab"c
			// becomes "ab""c".
			uidBuilder.append("\"");
			// 转义双引号，防止SQL注入
			uidBuilder.append(info.getUid().replace("\"", "\"\""));
			uidBuilder.append("\"");
			// The comma depends on list position, not on whether a later entry is kept, so a
			// skipped last entry leaves a trailing comma that the check below strips.
			if (i < mContactPersonInfo.size() - 1) {
				uidBuilder.append(",");
			}

			ContentValues values = toContentValues(info);
			long id = mSQLiteDatabase.insert("ContactPersonInfo", null, values);
			if (id <= 0) {
				bo = false;
				break;
			}
		}

		//删除已在列表中的陌生人记录
		if (uidBuilder.length() > 0) {
			// Example: entries a, b and a null last entry build "a","b", ; the trailing comma is
			// removed and the list wrapped as ("a","b").
			String nullId = uidBuilder.substring(uidBuilder.length() - 1, uidBuilder.length());
			if (nullId.equals(",")) {
				uidBuilder.deleteCharAt(uidBuilder.length() - 1);
			}
			uidBuilder.insert(0, "(").append(")");
			// Runs even after a failed insert, but still inside the unmarked transaction, so it is
			// rolled back along with the inserts.
			mSQLiteDatabase.delete("ContactPersonInfo", "cata =8 and uid in " + uidBuilder.toString(), null);
		}

		if (bo) {
			mSQLiteDatabase.setTransactionSuccessful();
		}
		mSQLiteDatabase.endTransaction();
		long s = System.currentTimeMillis();
		// Logs the input size, skipped entries included, and the elapsed milliseconds.
		Log.d(TAG, "insertAllContactOrFriends:size=" + mContactPersonInfo.size() + " ; time=" + (s - t));
		return bo;
	}

	/**
	 * Removes only the cata 2 row for the uid; rows under other cata values stay, and the cache is
	 * not touched. Returns whether any row was deleted.
	 */
	public boolean deleteFriend(String uid) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		int n = mSQLiteDatabase.delete("ContactPersonInfo", "uid=? and cata=2", new String[]{uid});
		return n > 0;
	}

	/**
	 * Matches on puid, not uid, and removes only the cata 17 row in the given department.
	 */
	public boolean deleteDeptPerson(String puid, String deptid) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		int n = mSQLiteDatabase.delete("ContactPersonInfo", "puid=? and dept_id=? and cata=17", new String[]{puid, deptid});
		return n > 0;
	}

	/**
	 * Updates every row with this uid, whatever its cata, writing all 25 columns including id and
	 * cata from the object; the cache is updated before the write.
	 */
	public boolean updatePerson(ContactPersonInfo mContactPersonInfo) {
		ContactPersonCache.getInstance().put(mContactPersonInfo);
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		ContentValues values = toContentValues(mContactPersonInfo);
		int n = mSQLiteDatabase.update("ContactPersonInfo", values,
				"uid=?", new String[]{mContactPersonInfo.getUid()});
		return n > 0;
	}

	/**
	 * Existence is checked through getPersonByUid, which consults the cache before the database
	 * and caches what it finds; an empty uid finds nothing and leads to an insert.
	 */
	public boolean saveOrUpdatePerson(ContactPersonInfo mContactPersonInfo) {
		if (mContactPersonInfo == null)
			return false;

		ContactPersonInfo tmp = getPersonByUid(mContactPersonInfo.getUid());
		if (tmp != null) {
			return updatePerson(mContactPersonInfo);
		} else {
			return insertPerson(mContactPersonInfo);
		}
	}

	/**
	 * Writes name and pic for a uid: if any row exists for it, all its rows get the new name and
	 * pic with cata unchanged; otherwise a row is inserted with cata 8. Returns whether a row
	 * changed or was added.
	 */
	public boolean saveStrangerInfo(String name, String uid, String pic) {
		boolean bo = false;
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor cursor = null;
		ContentValues values = null;
		try {
			mSQLiteDatabase = ContactDatabase.getWritableDatabase();
			cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "uid=?",
					new String[] { uid }, null, null, null);
			values = new ContentValues();
			values.put("uid", uid);
			values.put("name", name);
			values.put("pic", pic);
			// Returning here still runs the finally block; with a null cursor that block skips
			// everything and false is returned.
			if (cursor == null) {
				return bo;
			}
		} catch (Exception e) {
			bo = false;
		} finally {
			// 已取得游标时，存在则更新，否则作为陌生人插入
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					int n = 0;
                    // The database was assigned before the cursor, so whenever a cursor exists
                    // this test holds and the instrumented wrapper performs the update.
                    if (mSQLiteDatabase instanceof SQLiteDatabase) {
                        n = NBSSQLiteInstrumentation.update(mSQLiteDatabase, "ContactPersonInfo", values,
                                "uid=?", new String[] { uid });
                    } else {
						n = mSQLiteDatabase.update("ContactPersonInfo", values,
								"uid=?", new String[] { uid });
                    }
					if (n <= 0) {
						bo = false;
					} else {
						bo = true;
					}
				} else {
					// cata 8 is added only on the insert path, so an existing row's category is
					// never changed by this method.
					values.put("cata", 8);
					long id = 0 ;
                    if (mSQLiteDatabase instanceof SQLiteDatabase) {
                        id = NBSSQLiteInstrumentation.insert(mSQLiteDatabase, "ContactPersonInfo", null,
                                values);
                    } else {
						id = mSQLiteDatabase.insert("ContactPersonInfo", null,
								values);
                    }
					if (id <= 0) {
						bo = false;
					} else {
						bo = true;
					}
				}
				cursor.close();
				// A return inside finally replaces the try block's own return, so this is the
				// value the caller receives whenever a cursor was obtained.
				return bo;
			}
		}

		return bo;
	}

	/**
	 * mUserProfile must be non-null. If any row has the uid, those rows are updated from the
	 * profile without touching cata (-1); otherwise a row is inserted with cata 8. On success the
	 * row is read back, cached and posted as a PersonSelectEvent on the default EventBus.
	 */
	public boolean saveUserProfile(UserProfile mUserProfile) {
		if (TextUtils.isEmpty(mUserProfile.getUid())) {
			return false;
		}
		boolean bo = false;
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		Cursor cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "uid=?",
				new String[] { mUserProfile.getUid() }, null, null, null);
		// The cursor is used only for its row count and is closed once the write is done.
		if (cursor.getCount() > 0) {//修改
			ContentValues values = profileToContentValues(mUserProfile, -1);
			int n = 0;
            if (mSQLiteDatabase instanceof SQLiteDatabase) {
                n = NBSSQLiteInstrumentation.update(mSQLiteDatabase, "ContactPersonInfo", values,
                        "uid=?", new String[] { mUserProfile.getUid() });
            } else {
				n = mSQLiteDatabase.update("ContactPersonInfo", values,
						"uid=?", new String[] { mUserProfile.getUid() });
            }

			if (n <= 0) {
				bo = false;
			} else {
				bo = true;
			}
		} else {
			ContentValues values = profileToContentValues(mUserProfile, 8);
			long id = 0 ;
            if (mSQLiteDatabase instanceof SQLiteDatabase) {
                id = NBSSQLiteInstrumentation.insert(mSQLiteDatabase, "ContactPersonInfo", null, values);
            } else {
				id = mSQLiteDatabase.insert("ContactPersonInfo", null, values);
            }
			if (id <= 0) {
				bo = false;
			} else {
				bo = true;
			}
		}

		cursor.close();

		// Re-reading rather than caching the profile means the cached object and the event also
		// carry columns the profile does not supply, such as alias and pinyin.
		if (bo) {
			if (mSQLiteDatabase instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(mSQLiteDatabase, "ContactPersonInfo", null, "uid=?",
                        new String[] { mUserProfile.getUid() }, null, null, null);
            } else {
				cursor = mSQLiteDatabase.query("ContactPersonInfo", null, "uid=?",
						new String[] { mUserProfile.getUid() }, null, null, null);
            }
			ContactPersonInfo result = get(cursor, FULL_MAPPER);
			ContactPersonCache.getInstance().put(result);
			EventBus.getDefault().post(new PersonSelectEvent(result));
			cursor.close();
		}

		return bo;
	}

	/**
	 * Empties the whole table and removes the preference keys sp_key_friend_md5 and
	 * sp_key_dept_md5; returns true whether or not any rows existed.
	 */
	public boolean clearAll() {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
        if (mSQLiteDatabase instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(mSQLiteDatabase,"ContactPersonInfo", null, null);
        }
        else {
			mSQLiteDatabase.delete("ContactPersonInfo", null, null);
        }

        //清除好友和组织机构md5
		PreferenceUtils.remove(ContactDatabase.getContext(), "sp_key_friend_md5");
		PreferenceUtils.remove(ContactDatabase.getContext(), "sp_key_dept_md5");
		return true;
	}

	/**
	 * Returns true whatever was deleted; the deleted-row count is discarded and the cache is not
	 * touched.
	 */
	public boolean deleteByCata(int cata) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
        if (mSQLiteDatabase instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(mSQLiteDatabase,"ContactPersonInfo", "cata =?",   new String[] { cata + "" });
        }
        else {
			mSQLiteDatabase.delete("ContactPersonInfo", "cata =?",   new String[] { cata + "" });
        }
		return true;
	}

	/**
	 * Deletes cata 1, 2 and 4 rows in one statement; rows under other cata values, strangers (8)
	 * included, stay.
	 */
	public boolean deleteCata124Persons() {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
        if (mSQLiteDatabase instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(mSQLiteDatabase,"ContactPersonInfo", "cata =1 or cata =2 or cata =4",   null);
        }
        else {
			mSQLiteDatabase.delete("ContactPersonInfo", "cata =1 or cata =2 or cata =4",   null);
        }
		return true;
	}

	/**
	 * fid + "" turns a null fid into the text 'null', so the argument array holds no null.
	 */
	public boolean deleteByFid(String fid) {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
        if (mSQLiteDatabase instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(mSQLiteDatabase,"ContactPersonInfo", "fid =?",   new String[] { fid + "" });
        }
        else {
			mSQLiteDatabase.delete("ContactPersonInfo", "fid =?",   new String[] { fid + "" });
        }
		return true;
	}

	/**
	 * Removes only cata 1 rows and returns true regardless of the count.
	 */
	public boolean deleteCata1Persons() {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
        if (mSQLiteDatabase instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(mSQLiteDatabase,"ContactPersonInfo", "cata =1",   null);
        }
        else {
			mSQLiteDatabase.delete("ContactPersonInfo", "cata =1",   null);
        }
		return true;
	}

	/**
	 * Removes cata 2 and 4 rows together and returns true regardless of the count.
	 */
	public boolean deleteCata24Persons() {
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
        if (mSQLiteDatabase instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(mSQLiteDatabase,"ContactPersonInfo", "cata =2 or cata =4",   null);
        }
        else {
			mSQLiteDatabase.delete("ContactPersonInfo", "cata =2 or cata =4",   null);
        }
		return true;
	}

	/**
	 * Sets alias on every row with this uid; when at least one row changed, a row is read back and
	 * cached, so cached lookups such as getAliasByUid see the new alias.
	 */
	public boolean updateAlias(String uid, String alias) {
		int n;
		ContentValues cv = new ContentValues();
		cv.put("alias", alias);
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();
		if (mSQLiteDatabase instanceof SQLiteDatabase) {
            n = NBSSQLiteInstrumentation.update(mSQLiteDatabase, "ContactPersonInfo", cv,
                    "uid=?",
                    new String[] { uid });
        } else {
			n = mSQLiteDatabase.update("ContactPersonInfo", cv, "uid=?",
					new String[] { uid });
        }
		boolean bo = n > 0;
		if (bo) {
			Cursor cursor = null;
            if (mSQLiteDatabase instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(mSQLiteDatabase, "ContactPersonInfo", null,
                        "uid=?",
                        new String[] { uid }, null, null, null);
            } else {
				cursor = mSQLiteDatabase.query("ContactPersonInfo", null,
						"uid=?", new String[] { uid }, null, null, null);
            }
			ContactPersonInfo result = get(cursor, FULL_MAPPER);
			ContactPersonCache.getInstance().put(result);
		}
		return bo;
	}

	/**
	 * The cache answers only when the cached person has a non-empty alias; an empty one counts as
	 * a miss. The database pass walks all rows for the uid, returns the first non-empty alias and
	 * caches that row; rows with aliases '' then 'Boss' return 'Boss'. If none has one, the last
	 * row read is cached and null returned.
	 */
	public String getAliasByUid(String uid) {
		ContactPersonInfo personInfo = ContactPersonCache.getInstance().getPerson(uid);
		if (personInfo != null) {
			if (!TextUtils.isEmpty(personInfo.getAlias())) {
				return personInfo.getAlias();
			} else {
				personInfo = null;
			}
		}
		if (personInfo == null) {
			SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
			Cursor cursor = null;
            if (mSQLiteDatabase instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(mSQLiteDatabase, "ContactPersonInfo", null, "uid=?",
                        new String[]{uid}, null, null, null);
            } else {
				cursor = mSQLiteDatabase.query("ContactPersonInfo", null,
						"uid=?", new String[] { uid }, null, null, null);
            }
			List<ContactPersonInfo> tempList = query(cursor, FULL_MAPPER);
			if (tempList != null) {
				for (ContactPersonInfo contactPersonInfo : tempList) {
					personInfo = contactPersonInfo;
					if (!TextUtils.isEmpty(personInfo.getAlias())) {
						ContactPersonCache.getInstance().put(personInfo);
						return personInfo.getAlias();
					}
				}
			}
			if (personInfo != null) {
				ContactPersonCache.getInstance().put(personInfo);
			}
		}
		return null;
	}

	/**
	 * 根据puid修改备注名，同时更新PersonInGroup表
	 */
	public boolean updateAliasByPuid(String puid, String alias) {
		int n;
		ContentValues cv = new ContentValues();
		cv.put("alias", alias);
		SQLiteDatabase mSQLiteDatabase = ContactDatabase.getWritableDatabase();

		if (mSQLiteDatabase instanceof SQLiteDatabase) {
            n = NBSSQLiteInstrumentation.update(mSQLiteDatabase, "ContactPersonInfo", cv,
                    "puid=?",
                    new String[] { puid });
        } else {
			n = mSQLiteDatabase.update("ContactPersonInfo", cv, "puid=?",
					new String[] { puid });
        }

		// The result reflects only the ContactPersonInfo update; the PersonInGroup update below
		// runs regardless and its count is ignored.
		boolean bo = n > 0;
		if (mSQLiteDatabase instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(mSQLiteDatabase, "PersonInGroup", cv, "puid=?",
                    new String[]{puid});
        } else {
			mSQLiteDatabase.update("PersonInGroup", cv, "puid=?",
					new String[]{puid});
        }
		if (bo) {
			Cursor cursor = null;
            if (mSQLiteDatabase instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(mSQLiteDatabase, "ContactPersonInfo", null,
                        "puid=?",
                        new String[]{puid}, null, null, null);
            } else {
				cursor = mSQLiteDatabase.query("ContactPersonInfo", null,
						"puid=?", new String[]{puid}, null, null, null);
            }

			// The cache is refreshed only when a ContactPersonInfo row changed.
			ContactPersonInfo result = get(cursor, FULL_MAPPER);
			ContactPersonCache.getInstance().put(result);
		}
		return bo;
	}

	/**
	 * Same shape as getAliasByUid, keyed on puid, with an empty-puid guard and two sources:
	 * PersonInGroup rows are tried first, then ContactPersonInfo rows; the first non-empty alias
	 * wins and its row is cached.
	 */
	public String getAliasByPuid(String puid) {
		if (TextUtils.isEmpty(puid)) {
			return null;
		}
		ContactPersonInfo personInfo = ContactPersonCache.getInstance().getByPuid(puid);
		if (personInfo != null) {
			if (!TextUtils.isEmpty(personInfo.getAlias())) {
				return personInfo.getAlias();
			} else {
				personInfo = null;
			}
		}
		if (personInfo == null) {
			SQLiteDatabase mSQLiteDatabase = ContactDatabase.getReadableDatabase();
			Cursor cursor = null;
            if (mSQLiteDatabase instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(mSQLiteDatabase, "PersonInGroup", null, "puid=?",
                        new String[]{puid}, null, null, null);
            } else {
				cursor = mSQLiteDatabase.query("PersonInGroup", null,
						"puid=?", new String[]{puid}, null, null, null);
            }
			List<ContactPersonInfo> tempList = query(cursor, FULL_MAPPER);
			//单独取PersonInGroup表中的Alias
			if (tempList != null) {
				for (ContactPersonInfo contactPersonInfo : tempList) {
					personInfo = contactPersonInfo;
					if (!TextUtils.isEmpty(personInfo.getAlias())) {
						ContactPersonCache.getInstance().put(personInfo);
						return personInfo.getAlias();
					}
				}
			}
			//单独取ContactPersonInfo表中的Alias
            if (mSQLiteDatabase instanceof SQLiteDatabase) {
                // Reached only when no PersonInGroup row had an alias; personInfo may still hold
                // the last PersonInGroup row and is overwritten if this query returns rows.
                cursor = NBSSQLiteInstrumentation.query(mSQLiteDatabase, "ContactPersonInfo", null,
                        "puid=?",
                        new String[]{puid}, null, null, null);
            } else {
				cursor = mSQLiteDatabase.query("ContactPersonInfo", null,
						"puid=?", new String[]{puid}, null, null, null);
            }
			tempList = query(cursor, FULL_MAPPER);
			if (tempList != null) {
				for (ContactPersonInfo contactPersonInfo : tempList) {
					personInfo = contactPersonInfo;
					if (!TextUtils.isEmpty(personInfo.getAlias())) {
						ContactPersonCache.getInstance().put(personInfo);
						return personInfo.getAlias();
					}
				}
			}
			// When no alias was found in either table, the last row examined is cached and null
			// returned.
			if (personInfo != null) {
				ContactPersonCache.getInstance().put(personInfo);
			}
		}
		return null;
	}

	/**
	 * Writes the same 25 columns FULL_MAPPER reads; id is written explicitly, so inserts and
	 * updates store the object's own id value.
	 */
	private ContentValues toContentValues(
			ContactPersonInfo mContactPersonInfo) {
		ContentValues values = new ContentValues();
		values.put("id", mContactPersonInfo.getId());
		values.put("uid", mContactPersonInfo.getUid());
		values.put("puid", mContactPersonInfo.getPuid());
		values.put("fid", mContactPersonInfo.getFid());
		values.put("dxfid", mContactPersonInfo.getDxfid());
		values.put("ppfid", mContactPersonInfo.getPpfid());
		values.put("name", mContactPersonInfo.getName());
		values.put("nick", mContactPersonInfo.getNick());
		values.put("cata", mContactPersonInfo.getCata());
		values.put("phone", mContactPersonInfo.getPhone());
		values.put("email", mContactPersonInfo.getEmail());
		values.put("fullpinyin", mContactPersonInfo.getFullpinyin());
		values.put("simplepinyin", mContactPersonInfo.getSimplepinyin());
		values.put("dept", mContactPersonInfo.getDept());
		values.put("dept_id", mContactPersonInfo.getDeptID());
		values.put("rights", mContactPersonInfo.getRights());
		values.put("pic", mContactPersonInfo.getPic());
		values.put("type", mContactPersonInfo.getType());
		values.put("sex", mContactPersonInfo.getSex());
		values.put("status", mContactPersonInfo.getStatus());
		values.put("schoolname", mContactPersonInfo.getSchoolname());
		values.put("topsign", mContactPersonInfo.getTopsign());
		values.put("insertTime",mContactPersonInfo.getInsertTime());
		values.put("attentionTime",mContactPersonInfo.getAttentionTime());
		values.put("alias", mContactPersonInfo.getAlias());
		return values;
	}

	/**
	 * @param cata 联系人类型，-1表示不修改联系人类型
	 */
	private ContentValues profileToContentValues(UserProfile mUserProfile, int cata) {
		ContentValues values = new ContentValues();
		values.put("uid", mUserProfile.getUid());
		values.put("puid", mUserProfile.getPuid());
		values.put("fid", mUserProfile.getFid());
		values.put("name", mUserProfile.getName());
		values.put("nick", mUserProfile.getNick());
		// Only a positive cata is written: -1 from the update path leaves the column out so the
		// stored category survives, while 8 from the insert path marks a new stranger row. Columns
		// the profile lacks, such as pinyin, dept_id and alias, are never written here.
		if(cata>0){
			values.put("cata", cata);
		}
		values.put("phone", mUserProfile.getPhone());
		values.put("email", mUserProfile.getEmail());
		values.put("dept", mUserProfile.getDept());
		values.put("rights", mUserProfile.getRights());
		values.put("pic", mUserProfile.getPic());
		values.put("sex", mUserProfile.getSex());
		values.put("schoolname", mUserProfile.getSchoolname());

		return values;
	}

}
