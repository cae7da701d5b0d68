/*
 * Stores OPDS login records in the login_info table, keyed by uuid, and maps the uuid, username,
 * password and main columns onto OpdsLoginInfo. As in the library DAO, one SQLiteDatabase is
 * opened at construction and shared by all methods. Every method guards on isOpen and returns
 * null, 0 or false as its fallback. save chooses between update and insert by calling exists.
 * getInstance adds a lazily created shared instance, but the public constructor can still create
 * others.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginInfoDao {

	/**
	 * getInstance caches this, and nothing resets it, close included.
	 */
	private static LoginInfoDao instance;
	private SQLiteDatabase db;
	private DatabaseHelper helper;

	/**
	 * Returns the instance built on the first call and ignores the context given on later calls.
	 */
	public static LoginInfoDao getInstance(Context context) {
		if (instance == null)
			instance = new LoginInfoDao(context);
		return instance;
	}

	public LoginInfoDao(Context context) {
		// The helper receives the application context instead of the caller's, which may be
		// short-lived.
		helper = new DatabaseHelper(context.getApplicationContext());
		try {
			db = helper.openDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<OpdsLoginInfo> getAllLoginInfo() {
		if (!db.isOpen())
			return null;
		List<OpdsLoginInfo> list = new ArrayList<OpdsLoginInfo>();
		// Rows are sorted by uuid text, descending. Null comes back only when the database is
		// closed, and an empty table gives an empty list.
		Cursor cursor = db.query("login_info", null, null, null, null, null, " uuid desc");
		if (cursor == null)
			return list;
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		while (cursor.moveToNext()) {
			OpdsLoginInfo loginInfo = new OpdsLoginInfo();
			loginInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			loginInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			loginInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			loginInfo.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
			list.add(loginInfo);
		}
		cursor.close();
		return list;
	}

	public OpdsLoginInfo getLoginInfo(String uuid) {
		if (!db.isOpen())
			return null;
		// String.valueOf turns a null uuid into the text "null". Only the first matching row is
		// used.
		Cursor cursor = db.query("login_info", null, "uuid = ?", new String[] { String.valueOf(
				uuid)},
				null, null, null);
		if (cursor == null)
			return null;
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		OpdsLoginInfo loginInfo = new OpdsLoginInfo();
		if (cursor.moveToFirst()) {
			loginInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			loginInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			loginInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			loginInfo.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
		}
		cursor.close();
		return loginInfo;
	}

	public int count() {
		if (!db.isOpen())
			return 0;
		Cursor cursor = db.query("login_info", null, null, null, null, null, null);
		if (cursor == null)
			return 0;
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public boolean exists(String uuid) {
		if (!db.isOpen())
			return false;
		// This is the same lookup as getLoginInfo, but only the number of matching rows is used.
		Cursor cursor = db.query("login_info", null, "uuid = ?", new String[] { String.valueOf(
				uuid)},
				null, null, null);
		if (cursor == null)
			return false;
		int count = cursor.getCount();
		cursor.close();
		return count > 0 ? true : false;
	}

	public boolean update(OpdsLoginInfo loginInfo) {
		if (!db.isOpen())
			return false;
		// All three value columns are rewritten for the uuid. This returns false when no row has
		// it.
		ContentValues values = new ContentValues();
		values.put("username", loginInfo.getUsername());
		values.put("password", loginInfo.getPassword());
		values.put("main", loginInfo.getMainUrl());
		int n = db.update("login_info", values, "uuid = ?", new String[] { String.valueOf(
				loginInfo.getUuid()) });
		return n > 0;
	}

	public boolean insert(OpdsLoginInfo subject) {
		if (!db.isOpen())
			return false;
		ContentValues values = new ContentValues();
		values.put("username", subject.getUsername());
		values.put("password", subject.getPassword());
		values.put("main", subject.getMainUrl());
		values.put("uuid", subject.getUuid());
		// insert returns -1 on failure, so only a positive row id counts as success.
		long rowId = db.insert("login_info", null, values);
		return rowId > 0;
	}

	public boolean deleteAll() {
		if (!db.isOpen())
			return false;
		// An already empty table returns false, even though nothing failed.
		int rows = db.delete("login_info", null, null);
		return rows > 0;
	}

	public void close() {
		if (!db.isOpen())
			return;
		helper.closeDatabase();
	}

	public boolean deleteByUuid(String uuid) {
		if (!db.isOpen())
			return false;
		// As in the lookups, a null uuid is matched as the text "null".
		int rows = db.delete("login_info", "uuid = ?", new String[] { String.valueOf(uuid) });
		return rows > 0;
	}

	// Updates the login info if its uuid is already stored, inserts it otherwise
	public boolean save(OpdsLoginInfo loginInfo) {
		// The uuid is the only key, so two records with the same uuid share one row.
		if (exists(loginInfo.getUuid()))
			return update(loginInfo);
		else
			return insert(loginInfo);
	}
}
