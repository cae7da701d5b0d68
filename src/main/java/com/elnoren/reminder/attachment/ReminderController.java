/*
 * Holds a database helper and a context for reminders; its four lifecycle hooks take a context but
 * do nothing yet.
 */
package com.elnoren.reminder.attachment;

import android.content.Context;

import com.elnoren.reminder.data.RemindDbHelper;

public class ReminderController {
	private RemindDbHelper dbHelper;
	private Context context;
	public ReminderController(Context context){
		dbHelper=new RemindDbHelper(context);
		this.context=context;
	}
	public void onStart(Context context) {}

	public void onStop(Context context) {}

	public void onResume(Context context) {}

	public void onPause(Context context) {}

}
