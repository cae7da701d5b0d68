/*
 * Reads and writes image attachment rows in imageAttTable, each row linking a local and a remote
 * URL and a position to a reminder by reminderId. Every public method gets a database from
 * RemindDbHelper, runs one insert, delete or query, and closes it before returning. Batch inserts
 * reuse the single insert, so each image opens and closes its own connection.
 */
package com.elnoren.reminder.attachment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.data.RemindDbHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImageAttDao {
	private RemindDbHelper dbHelper;
	private Context context;
	public ImageAttDao(Context context) {
		dbHelper=new RemindDbHelper(context);
		this.context=context;
	}
	/**
	 * 批量添加
	 * 
	 * @param imageList
	 */
	public void insertImages(List<AttImage> imageList) {
		// A null or empty list is skipped without touching the database.
		if (null != imageList && imageList.size() > 0) {
			for (AttImage attImage : imageList) {
				insertImage(attImage);
			}
		}
	}

	/**
	 * 添加
	 * 
	 * @param attImage
	 */
	public int insertImage(AttImage attImage) {
		// The column keys below must match the column names of imageAttTable, including the
		// spelling "romoteUrl".
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("reminderId", attImage.getReminderId());
		values.put("position", attImage.getPosition());
		values.put("localUrl", attImage.getLocalUrl());
		values.put("romoteUrl", attImage.getRomoteUrl());
		Long imageId=NBSSQLiteInstrumentation.insert(db, "imageAttTable", null, values);
		db.close();
		// The row id returned by the insert is a long and is narrowed to int here.
		return new Long(imageId).intValue();
	}
	/**
	 * 删除图片
	 * @param imageId
	 */
	public void deleteImage(int imageId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The int id is turned into a string selection argument, so id 7 deletes rows where
		// imageId = "7".
		NBSSQLiteInstrumentation.delete(db, "imageAttTable", "imageId = ?", new String[] { ""+imageId });
		db.close();
	}
	/**
	 * 删除图片
	 * @param reminderId
	 */
	public void deleteByReminderId(int reminderId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Removes every image row of one reminder at once, for example when the reminder itself is
		// removed.
		NBSSQLiteInstrumentation.delete(db, "imageAttTable", "reminderId = ?", new String[] { ""+reminderId });
		db.close();
	}

	/**
	 * 保存图片
	 * 
	 * @param attImage
	 */
	public int saveImage(AttImage attImage) {
		// Builds the same values and runs the same insert as insertImage, so saving always adds a
		// new row rather than updating one.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("reminderId", attImage.getReminderId());
		values.put("position", attImage.getPosition());
		values.put("localUrl", attImage.getLocalUrl());
		values.put("romoteUrl", attImage.getRomoteUrl());
		Long imageId=NBSSQLiteInstrumentation.insert(db, "imageAttTable", null, values);
		db.close();
		return new Long(imageId).intValue();
	}

	/**
	 * 根据remindId,获取图片
	 * 
	 * @param reminderId
	 */
	public List<AttImage> getImagesByReminderId(int reminderId) {
		List<AttImage> list = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = { "imageId", "reminderId", "position", "localUrl",
				"romoteUrl" };
		String[] selectionArgs = { "" + reminderId };
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "imageAttTable", columns, "reminderId = ?",
				selectionArgs, null, null, null);
		// The list is only created when the query found rows, so a reminder with no images yields
		// null, not an empty list, and callers must check for null.
		if (cursor.getCount() > 0) {
			list = new ArrayList<AttImage>();
		}
		while (cursor.moveToNext()) {
			int imageId1 = cursor.getInt(cursor.getColumnIndex("imageId"));
			int reminderId1 = cursor.getInt(cursor.getColumnIndex("reminderId"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));
			String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
			String romoteUrl = cursor.getString(cursor.getColumnIndex("romoteUrl"));
			AttImage attImage=new AttImage(imageId1, reminderId1, position, localUrl,
					romoteUrl);
			list.add(attImage);
		}
		// The cursor is closed before the database so that no open cursor outlives its connection.
		cursor.close();
		db.close();
		return list;
	}
}
