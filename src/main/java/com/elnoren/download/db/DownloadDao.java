/*
 * Stores and reads per-id download records (url, bytes written, total length) in the downloading
 * table. One process-wide instance wraps the DownloadDbHelper singleton, and every method that
 * touches the database is synchronized on it, so those calls run one at a time. Each of them gets
 * a database from the helper, returns false or null when it is not open, and sends the query
 * through NBSSQLiteInstrumentation. toContentValues and fromCursor convert between
 * DownloadFileInfo and rows, and saveOrUpdate combines existsById with insert or update.
 */
package com.elnoren.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.download.db.DownloadDbContract.DownloadingTable;
import com.elnoren.download.entity.DownloadFileInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class DownloadDao {
	
	private static DownloadDao instance;

	private DownloadDbHelper dbHelper;
	
	private DownloadDao(Context context) {
		dbHelper = DownloadDbHelper.getInstance(context);
	}

	/**
	 * Creates the instance lazily under the class lock from the application context, so the
	 * singleton does not hold a caller's shorter-lived context; the context passed to later calls
	 * is ignored.
	 */
	public static synchronized DownloadDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDao(
					context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the first matching row, or null when the database is closed, the cursor is null or
	 * nothing matches; the table puts no unique constraint on id, so later duplicates are ignored.
	 */
	public synchronized DownloadFileInfo queryById(String id){
		SQLiteDatabase sd = dbHelper.getReadableDatabase();
		DownloadFileInfo value = null;
		
		if (!sd.isOpen()) {
			return value;
		}
		Cursor cursor = null;
		String selection = DownloadingTable.COLUMN_ID + " = ?";
		String[] selectionArgs = new String[]{id};
		if(!(sd instanceof SQLiteDatabase)){
			cursor = sd.query(
					DownloadingTable.TABLE_NAME, 
					null, 
					selection, 
					selectionArgs, 
					null, 
					null, 
					null);
		}else{
			cursor = NBSSQLiteInstrumentation.query(sd, DownloadingTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		}
		
		if (cursor == null) {
			return value;
		}

		while (cursor.moveToNext()) {
			value = fromCursor(cursor);
			break;
		}

		cursor.close();
		return value;
	}
	
	
	/**
	 * The cursor must already sit on a row that holds all four columns; this reads that row and
	 * neither moves nor closes the cursor.
	 */
	public DownloadFileInfo fromCursor(Cursor cursor){
		DownloadFileInfo value = new DownloadFileInfo();
		value.setId(cursor.getString(cursor
                .getColumnIndex(DownloadingTable.COLUMN_ID)));
		value.setUrl(cursor.getString(cursor
                .getColumnIndex(DownloadingTable.COLUMN_URL)));
		value.setExistLen(cursor.getLong(cursor
                .getColumnIndex(DownloadingTable.COLUMN_EXIST_LEN)));
		value.setTotalLen(cursor.getLong(cursor
                .getColumnIndex(DownloadingTable.COLUMN_TOTAL_LEN)));
		return value;
	}
	
	/**
	 * Lengths of zero or less are left out, so an update keeps the stored value; existLen 0 and
	 * totalLen 2048 produce values for id, url and totalLen only.
	 */
	public ContentValues toContentValues(DownloadFileInfo value){
		ContentValues contentValues = new ContentValues();
		contentValues.put(DownloadingTable.COLUMN_ID,
				value.getId());
		contentValues.put(DownloadingTable.COLUMN_URL,
				value.getUrl());
		if (value.getExistLen() > 0) {
			contentValues.put(DownloadingTable.COLUMN_EXIST_LEN,
					value.getExistLen());
		}
		if (value.getTotalLen() > 0) {
			contentValues.put(DownloadingTable.COLUMN_TOTAL_LEN,
					value.getTotalLen());
		}
		return contentValues;
	}
	
	/**
	 * SQLite returns -1 on failure, which r > 0 turns into false; inserting an id that already
	 * exists adds a second row.
	 */
	public synchronized boolean insert(DownloadFileInfo value){
		SQLiteDatabase sd = dbHelper.getWritableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		ContentValues contentValues = toContentValues(value);
		long r;
		if(!(sd instanceof SQLiteDatabase)){
			r = sd.insert(DownloadingTable.TABLE_NAME, null,
					contentValues);
		}else{
			r = NBSSQLiteInstrumentation.insert(sd, DownloadingTable.TABLE_NAME, null, contentValues);
		}
		return r > 0;
	}
	
	/**
	 * Rewrites url and any positive lengths on every row with this id; returns false when no row
	 * matched and never creates one.
	 */
	public synchronized boolean update(DownloadFileInfo value){
		SQLiteDatabase sd = dbHelper.getWritableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		ContentValues contentValues = toContentValues(value);
		String whereClause = DownloadingTable.COLUMN_ID + " = ?";
		String[] whereArgs = new String[]{value.getId()};
		int r;
		if(!(sd instanceof SQLiteDatabase)){
			r = sd.update(DownloadingTable.TABLE_NAME,contentValues, whereClause,  whereArgs);
		}else{
			r = NBSSQLiteInstrumentation.update(sd, DownloadingTable.TABLE_NAME,contentValues, whereClause,  whereArgs);
		}
		return r > 0;
	}

	/**
	 * Check and write run under one lock, so two threads cannot both insert the same id.
	 */
	public synchronized boolean saveOrUpdate(DownloadFileInfo value) {
		if (existsById(value.getId())) {
			return update(value);
		} else {
			return insert(value);
		}
	}
	
	/**
	 * Unlike update, writes both lengths even when they are zero; returns false when no row has
	 * the id.
	 */
	public synchronized boolean updateProgress(String id, long existLen, long totalLen){
		SQLiteDatabase sd = dbHelper.getWritableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(DownloadingTable.COLUMN_EXIST_LEN, existLen);
		contentValues.put(DownloadingTable.COLUMN_TOTAL_LEN, totalLen);
		String whereClause = DownloadingTable.COLUMN_ID + " = ?";
		String[] whereArgs = new String[]{id};
		int r;
		if(!(sd instanceof SQLiteDatabase)){
			r = sd.update(DownloadingTable.TABLE_NAME,contentValues, whereClause,  whereArgs);
		}else{
			r = NBSSQLiteInstrumentation.update(sd, DownloadingTable.TABLE_NAME,contentValues, whereClause,  whereArgs);
		}
		return r > 0;
	}

	/**
	 * A closed database or a null cursor counts as absent, which makes saveOrUpdate choose insert.
	 */
	public synchronized boolean existsById(String id) {
		SQLiteDatabase sd = dbHelper.getWritableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		String selection = DownloadingTable.COLUMN_ID + " = ? ";
		String[] selectionArgs = new String[]{ id };
		Cursor cursor = null;
		if(!(sd instanceof SQLiteDatabase)){
			cursor = sd.query(DownloadingTable.TABLE_NAME,
					null, selection, selectionArgs, null, null, null);
		}else{
			cursor = NBSSQLiteInstrumentation.query(sd, DownloadingTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		}
		
		if (cursor == null) {
			return false;
		}
		int r = cursor.getCount();
		cursor.close();
		return r > 0;
	}
	
	/**
	 * A null where clause removes every row; the result is false both on a closed database and
	 * when the table was already empty.
	 */
	public synchronized boolean deleteAll() {
		SQLiteDatabase sd = dbHelper.getWritableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		String whereClause = null;
		int r;
		if(!(sd instanceof SQLiteDatabase)){
			r = sd.delete(DownloadingTable.TABLE_NAME,whereClause,null);
		}else{
			r = NBSSQLiteInstrumentation.delete(sd, DownloadingTable.TABLE_NAME,whereClause,null);
		}
		return r > 0;
	}

	public synchronized boolean deleteById(String id){
		SQLiteDatabase sd = dbHelper.getWritableDatabase();
		if (!sd.isOpen()) {
			return false;
		}
		String whereClause = DownloadingTable.COLUMN_ID + " = ?";
		String[] whereArgs = new String[]{ id };
		int r;
		if(!(sd instanceof SQLiteDatabase)){
			r = sd.delete(DownloadingTable.TABLE_NAME,whereClause,whereArgs);
		}else{
			r = NBSSQLiteInstrumentation.delete(sd, DownloadingTable.TABLE_NAME, whereClause, whereArgs);
		}
		return r > 0;
	}

}
