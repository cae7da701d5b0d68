/*
 * Reads and writes rows of the call_log table in a separate SQLite database for each account.
 * openDatabase must be called first: while the database field is null, the query returns an empty
 * list and every write returns false. Each operation catches database exceptions, logs a warning
 * and reports failure through its return value instead of throwing.
 */
package com.calvodor.av.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calvodor.av.RKCloudAVCallLog;
import com.calvodor.sdkbase.RKCloudLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类介绍：通话记录的增、删、查方法
 */
public class CallLogDao {
	private static final String TAG = "a";

	private Context context;
	private CallLogDbHelper dbHelper;
	/**
	 * Set by openDatabase; null means no account database is open yet.
	 */
	private SQLiteDatabase database;

	public CallLogDao(Context context) {
		this.context = context;
	}

	/**
	 * The open database and its helper are released only here, when the DAO is garbage collected;
	 * the database is closed before its helper.
	 */
	@Override
	protected void finalize() throws Throwable {
		RKCloudLog.d(TAG, "-----------------start finalize---------------------------");

		if (database != null) {
			database.close();
			database = null;
		}

		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}

		super.finalize();
		RKCloudLog.d(TAG, "-----------------end finalize---------------------------");
	}

	/**
	 * 打开与某账号对应的数据库
	 * @param userId
	 */
	public final void openDatabase(String userId) {
		// CallLogDbHelper uses userId as the database file name, so each account has its own file,
		// and calling this again switches the DAO to another account's file.
		dbHelper = new CallLogDbHelper(context, userId);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * 查询数据库表中所有通话记录，由新到旧排列
	 * @return 所有通话记录内容
	 */
	public final List<RKCloudAVCallLog> queryAllCallLogs() {
		if (database == null) {
			return new ArrayList<RKCloudAVCallLog>();
		}

		List<RKCloudAVCallLog> callLogs = null;

		Cursor cursor = null;
		try {
			// Newest-first order comes from sorting by call_id descending, which relies on call_id
			// growing with each insert.
			cursor = database.query("call_log", null, null, null, null, null, "call_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				callLogs = new ArrayList<RKCloudAVCallLog>(cursor.getCount());

				Map<String, Integer> indexs = new HashMap<String, Integer>();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					// Column indexes are looked up once, on the first row, and reused for every
					// later row.
					if (indexs.isEmpty()) {
						indexs.put("call_id", cursor.getColumnIndex("call_id"));
						indexs.put("real_callid", cursor.getColumnIndex("real_callid"));
						indexs.put("account", cursor.getColumnIndex("account"));
						indexs.put("call_type", cursor.getColumnIndex("call_type"));
						indexs.put("is_video_call", cursor.getColumnIndex("is_video_call"));
						indexs.put("start", cursor.getColumnIndex("start"));
						indexs.put("real_start", cursor.getColumnIndex("real_start"));
						indexs.put("duration", cursor.getColumnIndex("duration"));
					}

					RKCloudAVCallLog callLog = new RKCloudAVCallLog();
					callLog.calllogId = cursor.getLong(indexs.get("call_id"));
					callLog.realCallId = cursor.getString(indexs.get("real_callid"));
					callLog.number = cursor.getString(indexs.get("account"));
					callLog.callType = cursor.getInt(indexs.get("call_type"));
					// Only a stored 1 counts as a video call; 0 or any other value reads as false.
					callLog.isVideoCall = (1 == cursor.getInt(indexs.get("is_video_call")));
					callLog.start = cursor.getLong(indexs.get("start"));
					callLog.realStart = cursor.getLong(indexs.get("real_start"));
					callLog.duration = cursor.getInt(indexs.get("duration"));

					callLogs.add(callLog);
				}
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "queryAllCallLog -- db execute error, info=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// An empty table or a failed query gives an empty list, never null; if an exception stops
		// the loop partway, the rows already read are returned.
		return callLogs != null ? callLogs : new ArrayList<RKCloudAVCallLog>();
	}

	/**
	 * 添加通话记录
	 * @param callLog 通话记录内容
	 * @return true为添加成功，false为添加失败
	 */
	public final boolean addCallLog(RKCloudAVCallLog callLog) {
		// For example, a log with start = 0 or callType = 0 is rejected here without touching the
		// database, while duration = 0 passes this check.
		if (database == null || callLog == null || TextUtils.isEmpty(callLog.number) || callLog.callType <= 0
				|| callLog.start <= 0 || callLog.duration < 0) {
			return false;
		}

		boolean isOk = false;

		ContentValues values = new ContentValues();
		values.put("account", callLog.number);
		// Optional values are only put when set, so real_callid, real_start and duration keep
		// their column defaults otherwise; a zero duration is accepted but not written.
		if (!TextUtils.isEmpty(callLog.realCallId)) {
			values.put("real_callid", callLog.realCallId);
		}
		values.put("call_type", callLog.callType);
		values.put("is_video_call", callLog.isVideoCall ? 1 : 0);
		values.put("start", callLog.start);
		if (callLog.realStart > 0) {
			values.put("real_start", callLog.realStart);
		}
		if (callLog.duration > 0) {
			values.put("duration", callLog.duration);
		}
		try {
			long ret = database.insert("call_log", null, values);
			// insert returns the new row id, or -1 on failure, so any positive id counts as
			// success.
			if (ret > 0) {
				isOk = true;
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "addCallLog -- db execute error, info=" + e.getMessage());
		}

		return isOk;
	}

	/**
	 * 根据通话记录的id删除对应通话记录
	 * @param callLogId 通话记录id
	 * @return true为删除成功，false为删除失败
	 */
	public final boolean deleteCallLogById(long callLogId) {
		boolean isOk = false;

		// Ids of 0 or below are rejected without running a query.
		if (database == null || callLogId <= 0) {
			return false;
		}

		String whereClause = String.format("%s=?", "call_id");
		String[] whereArgs = new String[] { String.valueOf(callLogId) };

		try {
			int ret = database.delete("call_log", whereClause, whereArgs);
			// Also false when no row has that id, not only on an error.
			if (ret > 0) {
				isOk = true;
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "deleteCallLog -- db execute error, info=" + e.getMessage());
		}
		return isOk;
	}
	
	/**
	 * 根据对方账号删除对应的通话记录
	 * @param number 对方账号
	 * @return true为删除成功，false为删除失败
	 */
	public final boolean deleteCallLogsByAccount(String number) {
		boolean isOk = false;

		if (database == null || TextUtils.isEmpty(number)) {
			return false;
		}

		String whereClause = String.format("%s=?", "account");
		// Every row with that account is removed, not just one; the result is true if at least one
		// row was deleted.
		String[] whereArgs = new String[] { number };

		try {
			int ret = database.delete("call_log", whereClause, whereArgs);
			if (ret > 0) {
				isOk = true;
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "deleteCallLog -- db execute error, info=" + e.getMessage());
		}
		return isOk;
	}
	
	/**
	 * 清空该账号对应的数据库中所有通话记录
	 * @return true为清空成功，false为清空失败
	 */
	public final boolean deleteAllCallLogs() {
		if (database == null) {
			return false;
		}

		boolean isOk = false;

		// The row delete and the sequence reset run in one transaction, so they take effect
		// together or not at all; isOk is set only after setTransactionSuccessful.
		database.beginTransaction();
		try {
			database.delete("call_log", null, null);

			// 将自增长id重置为1
			database.execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name='call_log';");

			database.setTransactionSuccessful();

			isOk = true;
		} catch (Exception e) {
			RKCloudLog.w(TAG, "deleteAllCallLog -- db execute error, info=" + e.getMessage());
		} finally {
			database.endTransaction();
		}

		return isOk;
	}
	
}
